/*
 * Plays one looping Spine animation near the bottom of the screen. show queues the actor, render
 * clears the frame and draws it, and dispose frees its batch and atlas. The actor loads its assets
 * on its first render and is marked unloaded again on dispose, so a later render reloads them.
 */
package com.dramenix.dragonmap.ui.skin.screen;

import android.content.Context;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.BoneData;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.esotericsoftware.spine.SkeletonRenderer;

import java.util.ArrayList;
import java.util.List;

public class BeijingScreen extends BaseScreen {

    private List<Actor> skinSpriteList = new ArrayList<>();

    public BeijingScreen(Context context) {
        super(context);
    }

    @Override
    public void show() {
        // x is half the screen width, for example 540 on a 1080-wide screen. y 42 is measured up
        // from the bottom edge, which is libGDX's y origin.
        skinSpriteList.add(new Actor("m001_b.atlas", "m001_b.json", maxWidth / 2, 42, "animation"));
    }

    @Override
    public void render(float delta) {
        // 清除整个页面
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        for (Actor actor : skinSpriteList) {
            actor.render();
        }
    }

    @Override
    public void resize(int width, int height) {

    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void hide() {

    }

    @Override
    public void dispose() {
        for (Actor actor : skinSpriteList) {
            actor.dispose();
        }
    }

    private class Actor {
        private String atlasName, jsonName;

        private PolygonSpriteBatch polygonBatch;
        private TextureAtlas atlas;
        private SkeletonRenderer render;
        private SkeletonData sData;
        private AnimationState state;

        private Skeleton skeleton;
        private int x, y;
        private String animName;

        public Actor(String atlasName, String jsonName, int x, int y, String animName) {
            this.atlasName = atlasName;
            this.jsonName = jsonName;
            this.x = x;
            this.y = y;
            this.animName = animName;
        }

        private void init() {
            render = new SkeletonRenderer();
            atlas = new TextureAtlas(Gdx.files.internal(atlasName));

            SkeletonJson json = new SkeletonJson(atlas);
            sData = json.readSkeletonData(Gdx.files.internal(jsonName));

            // This scale makes the skeleton's height match the screen height, for example 1920 /
            // 960 = 2.0.
            float scaleY = (float) (maxHeight * 1.0 / sData.getHeight());
            BoneData boneData = sData.findBone("root");
            // It is set on the bone data before the Skeleton is built, because the skeleton's
            // bones take their setup values from it.
            boneData.setScale(scaleY, scaleY);
            AnimationStateData stateData = new AnimationStateData(sData);
            state = new AnimationState(stateData);

            skeleton = new Skeleton(sData);
            polygonBatch = new PolygonSpriteBatch();

            state.setAnimation(0, animName, true);
            skeleton.setPosition(x, y);
        }

        public void render() {
            // state doubles as the loaded flag: it is null before init and again after dispose.
            if (state == null) {
                init();
            }

            float delta = Gdx.graphics.getDeltaTime();
            // Each frame advances by the real frame time, applies the pose and then computes world
            // transforms. Drawing before updateWorldTransform would use stale bone positions.
            state.update(delta);

            state.apply(skeleton);
            skeleton.updateWorldTransform();

            polygonBatch.begin();
            render.draw(polygonBatch, skeleton);
            polygonBatch.end();
        }

        public void dispose() {
            polygonBatch.dispose();
            atlas.dispose();
            state = null;
        }
    }

}
