/*
 * Draws a side-scrolling scene in which a background strip with occasional houses moves left under
 * two looping Spine characters. render clears the frame, draws the background layer first and then
 * the actors in list order, so the dragon, added last, is drawn over the hero. Background and each
 * Actor load their textures on their first render, with a null batch or state marking the unloaded
 * case. dispose frees them and clears the actor list, so a later show starts from an empty list.
 */
package com.dramenix.dragonmap.ui.skin.screen;

import android.content.Context;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.esotericsoftware.spine.SkeletonRenderer;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class DragonScreen extends BaseScreen {

    private Background bgLayer;
    private List<Actor> skinSpriteList = new ArrayList<>();

    public DragonScreen(Context context) {
        super(context);
    }

    @Override
    public void show() {
        bgLayer = new Background();
        // Positions are fixed pixels that do not depend on maxWidth or maxHeight. The last
        // argument scales the skeleton as it is read.
        skinSpriteList.add(new Actor("hero.atlas", "hero.json", 300, 610, "walk", 0.35f));
        skinSpriteList.add(new Actor("dragon.atlas", "dragon.json", 800, 1200, "flying", 0.44f));
    }

    @Override
    public void render(float delta) {
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        bgLayer.render();
        for (Actor actor : skinSpriteList) {
            actor.render();
        }
    }

    @Override
    public void resize(int width, int height) {

    }

    @Override
    public void pause() {
        System.out.println("pause");
    }

    @Override
    public void resume() {
        System.out.println("resume");
    }

    @Override
    public void hide() {
        System.out.println("hide");
    }

    @Override
    public void dispose() {
        bgLayer.dispose();
        bgLayer = null;
        for (Actor actor : skinSpriteList) {
            actor.dispose();
        }
        skinSpriteList.clear();
    }

    /**
     * Two panels sit side by side: currentX is the offset of first, and second always starts one
     * screen width to its right.
     */
    private class Background {
        private Texture[] houseArray;
        private int houseIndex;
        private SpriteBatch batch;
        private float currentX;     // 开始位置

        private Screen first, second;

        /**
         * A panel is a background texture plus an optional house; a null house means only the
         * background is drawn.
         */
        private class Screen {
            private Texture bg, hourse;

            public Screen(Texture bg, Texture hourse) {
                this.bg = bg;
                this.hourse = hourse;
            }
        }

        private void init() {
            batch = new SpriteBatch();

            // 背景
            Texture bg = new Texture("dragon_bg.jpg");

            // 房子
            houseArray = new Texture[]{
                    new Texture("dragon_house1.png"),
                    new Texture("dragon_house2.png"),
                    new Texture("dragon_house3.png")};

            first = new Screen(bg, houseArray[0]);
            second = new Screen(bg, null);
        }

        public void render() {
            if (batch == null) {
                // 初始化
                init();
            }

            batch.begin();
            {
                // 绘制背景
                {
                    // Each background is stretched to full screen, so while currentX is between
                    // -maxWidth and 0 the pair always covers the visible area.
                    batch.draw(first.bg, currentX, 0, maxWidth, maxHeight);
                    batch.draw(second.bg, currentX + maxWidth, 0, maxWidth, maxHeight);
                }

                // 绘制房子
                float houseX = maxWidth - 700 + currentX;
                {

                    if (first.hourse != null) {
                        // 房子
                        batch.draw(first.hourse, houseX, 722, 700, 560);
                    }

                    if (second.hourse != null) {
                        // 房子
                        batch.draw(second.hourse, houseX + maxWidth, 722, 700, 560);
                    }
                }

                // 刷新背景
                currentX -= 1.8;

                // 判断是否需要切换图片
                if (Math.abs(currentX) >= maxWidth) {
                    currentX = 0;

                    first = second;
                    Texture bg = first.bg;

                    Texture hourse = null;
                    // About half of the new panels get a house. The index is incremented before
                    // the modulo, so after the initial house 0 the picks run 1, 2, 0, 1 and so on.
                    if (new Random().nextBoolean()) {
                        hourse = houseArray[++houseIndex % houseArray.length];
                    }

                    second = new Screen(bg, hourse);
                }
            }
            batch.end();
        }

        public void dispose() {
            batch.dispose();
            first.bg.dispose();
            second.bg.dispose();
            for (Texture house : houseArray) {
                house.dispose();
            }
            batch = null;
        }
    }

    private class Actor {
        private String atlasName, jsonName;
        private float scale;

        private PolygonSpriteBatch polygonBatch;
        private SkeletonRenderer render;
        private SkeletonData sData;
        private AnimationState state;
        private TextureAtlas atlas;

        private Skeleton skeleton;
        private int x, y;
        private String animName;

        public Actor(String atlasName, String jsonName, int x, int y, String animName, float scale) {
            this.atlasName = atlasName;
            this.jsonName = jsonName;
            this.x = x;
            this.y = y;
            this.animName = animName;
            this.scale = scale;
        }

        private void init() {
            render = new SkeletonRenderer();
            atlas = new TextureAtlas(Gdx.files.internal(atlasName));

            SkeletonJson json = new SkeletonJson(atlas);
            // The scale must be set before readSkeletonData so it is applied as the data loads;
            // 0.35, for example, shrinks the hero to about a third of its size.
            json.setScale(scale);
            sData = json.readSkeletonData(Gdx.files.internal(jsonName));

            AnimationStateData stateData = new AnimationStateData(sData);
            state = new AnimationState(stateData);

            skeleton = new Skeleton(sData);
            polygonBatch = new PolygonSpriteBatch();

            // 播放动画
            state.setAnimation(0, animName, true);

            skeleton.setPosition(x, y);
        }

        public void render() {
            // As in the background layer, a null state means assets are not loaded yet, or were
            // freed by dispose.
            if (state == null) {
                init();
            }

            float delta = Gdx.graphics.getDeltaTime();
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
