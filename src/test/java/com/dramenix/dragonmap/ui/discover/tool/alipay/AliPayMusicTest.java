/*
 * Walks the amount-to-voice tool opened from the hub. An invalid amount only fails with a toast. A
 * whole amount writes alipay.mp3 under the MapDownload files directory, and the screen's player
 * plays it. Saving asks a non-VIP to try the feature, while a signed-in VIP saves a copy named
 * after the amount. setVip(false) after each test leaves no one signed in.
 */
package com.dramenix.dragonmap.ui.discover.tool.alipay;

import android.Manifest;
import android.media.MediaPlayer;
import android.widget.EditText;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.model.tool.Tool;
import com.dramenix.dragonmap.ui.discover.tool.ToolRun;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import app.util.file.StorageDirs;
import server.DragonServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AliPayMusicTest {

    @BeforeClass
    public static void startServer() throws Exception {
        DragonServer.startShared();
    }

    @After
    public void signOut() {
        ToolRun.setVip(false);
    }

    @Test
    public void anAmountGivesTheVoiceWhichPlaysAndIsSaved() throws Exception {
        // Syncs the app to server time and dates the first open one day back.
        ToolRun.serverAndClock();
        File voice = new File(StorageDirs.getFilesDirFile(App.getInstance(), "MapDownload"), "alipay.mp3");
        // ShadowMediaPlayer can only prepare a path that has registered media info. Here that is
        // 3000 ms long with no preparation delay, registered for the path the screen will write.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        AliPayMusicActivity screen = ToolRun.open(Tool.TOOL_ZFB_MUSIC, AliPayMusicActivity.class);
        EditText amount = screen.findViewById(R.id.input_name);

        amount.setText("12x");
        screen.findViewById(R.id.generate_btn).performClick();
        ToolRun.waitFor(() -> "生成失败，建议金额设置为整百、千、万".equals(ShadowToast.getTextOfLatestToast()));
        // The amount 12x is rejected: only the failure toast appears, and save_btn stays disabled.
        assertTrue(!screen.findViewById(R.id.save_btn).isEnabled());

        amount.setText("1200");
        screen.findViewById(R.id.generate_btn).performClick();
        // With 1200, save_btn is enabled once the voice has been generated. The file, read as
        // UTF-8, must begin with an ID3 tag and contain the spoken text for that amount.
        ToolRun.waitFor(() -> screen.findViewById(R.id.save_btn).isEnabled());
        String mp3 = new String(Files.readAllBytes(voice.toPath()), StandardCharsets.UTF_8);
        assertTrue(mp3.startsWith("ID3") && mp3.contains("支付宝到账一千二百元"));
        // The screen's private mediaPlayer field is read by reflection so the test can wait until
        // it is playing.
        MediaPlayer player = ReflectionHelpers.getField(screen, "mediaPlayer");
        ToolRun.waitFor(() -> player.isPlaying());

        // Saving: a trial for others, straight on for a VIP.
        screen.findViewById(R.id.save_btn).performClick();
        // A non-VIP tap only brings up the trial dialog, identified by its title.
        assertEquals("功能试用", ((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString());
        ToolRun.setVip(true);
        shadowOf(App.getInstance()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        screen.findViewById(R.id.save_btn).performClick();
        ToolRun.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("已保存至"));
        // After VIP sign-in and storage permissions, the second tap saves. The toast ends with the
        // folder path and a file name carrying the amount, 1200.
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("中国地图/支付宝到账_1200.mp3"));
    }
}
