/*
 * Robolectric test of the profile editor opened by clicking the avatar on the Me page. It logs a
 * phone user in, checks that an empty nickname is refused with a toast, then runs the face-change
 * path: the gallery GET_CONTENT request, then the system crop request. The test answers each
 * request itself with PNGs written by writePng. After a new name and signature are submitted, it
 * checks that the server's user record, the uploaded face file, the local user, the editor's
 * finishing state and the Me page's labels all agree.
 */
package com.dramenix.dragonmap.ui.me.setting;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.model.user.UserProxy;
import com.dramenix.dragonmap.ui.main.MainActivity;
import com.dramenix.dragonmap.ui.me.MeFragmentTest;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import login.Accounts;
import server.DragonServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpdateUserInfoActivityTest {

    /**
     * Obtained once per class and used to read back the user record and the uploaded face file.
     */
    private static DragonServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = Accounts.server();
    }

    @Before
    public void setUp() throws Exception {
        Accounts.freshStart();
    }

    /**
     * Creates parent directories as needed and writes a 40×40 PNG filled with one colour; PNG is
     * lossless, so the quality argument of 100 has no effect.
     */
    private static File writePng(File file, int color) throws Exception {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void nameSignatureAndFaceGoToTheServerAndShowOnMe() throws Exception {
        // Any built activity serves as the context for logging in; the Me page is opened
        // afterwards.
        Accounts.logInByPhone(Robolectric.buildActivity(Activity.class).setup().get(), "13800000002");
        MainActivity main = MeFragmentTest.openMe();
        main.findViewById(R.id.avatar).performClick();
        UpdateUserInfoActivity editor = Robolectric.buildActivity(UpdateUserInfoActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();

        // An empty name is refused before anything is sent.
        ((EditText) editor.findViewById(R.id.et_nickname)).setText("");
        editor.findViewById(R.id.btn_submit).performClick();
        // The toast says the nickname cannot be empty.
        assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());

        // The face: gallery, then the system crop, whose output file this test writes.
        Application app = RuntimeEnvironment.getApplication();
        // Storage-write permission is granted before the change-avatar button is clicked.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        editor.findViewById(R.id.btn_change_avatar).performClick();
        MaterialDialog pick = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The dialog's list has no child views until it is measured and laid out.
        pick.getRecyclerView().measure(0, 0);
        pick.getRecyclerView().layout(0, 0, 500, 500);
        // Child 1 is the entry that starts a GET_CONTENT request, which the next assertion
        // confirms.
        pick.getRecyclerView().getChildAt(1).performClick();
        Intent gallery = shadowOf(editor).getNextStartedActivity();
        assertEquals("android.intent.action.GET_CONTENT", gallery.getAction());
        File picked = writePng(new File(app.getCacheDir(), "picked.png"), Color.RED);
        // Delivers a red image as the gallery's result, as a file Uri the editor then passes to
        // the crop step.
        shadowOf(editor).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = shadowOf(editor).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop request names the file it should write in EXTRA_OUTPUT; the test writes a blue
        // PNG there in place of a crop app.
        Uri cropOut = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        writePng(new File(cropOut.getPath()), Color.BLUE);
        shadowOf(editor).receiveResult(crop, Activity.RESULT_OK, new Intent());
        // Waits until the latest dialog has closed before editing the text fields.
        Accounts.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());

        ((EditText) editor.findViewById(R.id.et_nickname)).setText("地图迷");
        ((EditText) editor.findViewById(R.id.et_signature)).setText("走遍中国");
        editor.findViewById(R.id.btn_submit).performClick();
        // The save is asynchronous; the local user's name changing to "地图迷" marks when the server
        // has been updated.
        Accounts.waitFor(() -> "地图迷".equals(UserProxy.getInstance().getUser().getName()));

        JsonObject user = server.getUser(UserProxy.getInstance().getUser().getUid());
        assertEquals("地图迷", user.get("name").getAsString());
        assertEquals("走遍中国", user.get("signature").getAsString());
        // The server stores the face as a full URL, and the local user must hold the same string.
        String img = user.get("img").getAsString();
        assertEquals(img, UserProxy.getInstance().getUser().getImg());
        // Cutting the server's base URL off the front leaves the stored file's path: for getUrl()
        // + "x/y.png" the lookup is "x/y.png".
        byte[] face = server.getFile(img.substring(server.getUrl().length()));
        assertNotNull(face);
        assertTrue(face.length > 0);
        // A successful save finishes the editor and updates the Me page's name and signature
        // labels.
        assertTrue(editor.isFinishing());
        assertEquals("地图迷", ((TextView) main.findViewById(R.id.user_name)).getText().toString());
        assertEquals("走遍中国", ((TextView) main.findViewById(R.id.user_signature)).getText().toString());
    }
}
