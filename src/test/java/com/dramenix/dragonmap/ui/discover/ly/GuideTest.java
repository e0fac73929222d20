/*
 * Runs the travel-guide screens of MainActivity's Discover tab against the shared server.
 * openBeijing waits for the catalogue list to fill, then taps its row 1 to reach a guide summary;
 * pressDownload taps the download button and confirms the dialog. The tests check the catalogue
 * counts, that a 20-gold unlock downloads the PDF and opens FullScreenActivity's reader, and that
 * without gold the guide stays locked. The last test checks that the reader's save-and-share
 * button works only for a VIP who holds the storage permission.
 */
package com.dramenix.dragonmap.ui.discover.ly;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.common.ui.CommonActivity;
import com.dramenix.dragonmap.common.ui.FullScreenActivity;
import com.dramenix.dragonmap.model.user.UserProxy;
import com.dramenix.dragonmap.ui.discover.Background;
import com.dramenix.dragonmap.ui.main.MainActivity;
import com.github.barteksc.pdfviewer.PDFView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import server.DragonServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Travel guides (Discover's second page): the catalogue, unlock and download, and the PDF reader. */
@RunWith(RobolectricTestRunner.class)
public class GuideTest {

    /**
     * Both storage permissions, granted to the reader before a VIP saves the guide.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @BeforeClass
    public static void startServer() throws Exception {
        DragonServer.startShared();
    }

    @Before
    public void setUp() {
        Background.freshProcess();
    }

    /** Opens the Beijing guides from the catalogue on the Discover tab. */
    private static CommonActivity openBeijing() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        RecyclerView guides = main.findViewById(R.id.rv_left);
        // The catalogue loads from the server, so nothing is tapped until the list has rows.
        Background.until(() -> guides.getAdapter().getItemCount() > 0);
        // Row 1 is the first guide under the 国内攻略 heading, 北京, given the heading-then-guides
        // layout counted in the catalogue test.
        Background.item(guides, 1).performClick();
        return Background.follow(main, CommonActivity.class);
    }

    private static MaterialDialog pressDownload(CommonActivity summary) {
        summary.findViewById(R.id.btn_down).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The positive button confirms the unlock; the dialog is returned so callers can wait for
        // it to close or check that it stays open.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        return dialog;
    }

    @Test
    public void theCatalogueListsGuidesByGroup() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        RecyclerView guides = main.findViewById(R.id.rv_left);
        Background.until(() -> guides.getAdapter().getItemCount() > 0);
        // 国内攻略: 北京 西安 杭州, 海外攻略: 东京 新加坡
        assertEquals(7, guides.getAdapter().getItemCount());
        assertEquals(2, ((RecyclerView) main.findViewById(R.id.rv_right)).getAdapter().getItemCount());
    }

    @Test
    public void aGuideIsUnlockedWithGoldDownloadedAndRead() {
        // The user is logged in without VIP and with exactly 20 gold, so the unlock leaves 0, as
        // checked below.
        Background.logIn(false, 20);
        CommonActivity summary = openBeijing();
        assertEquals("北京旅游攻略", ((Toolbar) summary.findViewById(R.id.toolbar)).getTitle().toString());
        // the guides of Beijing and the ad row
        assertEquals(3, ((RecyclerView) summary.findViewById(R.id.rv_content)).getAdapter().getItemCount());
        MaterialDialog dialog = pressDownload(summary);
        assertTrue(dialog.getContentView().getText().toString().contains("版权所有：马蜂窝"));
        // The dialog closes only after the unlock and the download finish in the background.
        Background.until(() -> !dialog.isShowing());
        assertEquals(0, UserProxy.getInstance().getUser().getGold());

        FullScreenActivity reader = Background.follow(summary, FullScreenActivity.class);
        // The reader receives the downloaded file's path and the guide's title as extras.
        File pdf = new File(reader.getIntent().getStringExtra("filePath"));
        assertTrue(pdf.length() > 0);
        assertEquals("北京旅游攻略", reader.getIntent().getStringExtra("title"));
        assertTrue(reader.findViewById(R.id.pdf_view) instanceof PDFView);

        // a second tap on the downloaded guide opens it at once
        summary.findViewById(R.id.btn_down).performClick();
        assertEquals(FullScreenActivity.class.getName(),
                shadowOf(summary).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutGoldTheGuideStaysLocked() {
        // No login is made, so the unlock has no gold to spend.
        CommonActivity summary = openBeijing();
        MaterialDialog dialog = pressDownload(summary);
        assertEquals("金币不足", ShadowToast.getTextOfLatestToast());
        // After the refusal the dialog stays open.
        assertTrue(dialog.isShowing());
        // The first entry at each of three levels of the locally stored guide tree is the Beijing
        // guide, and it must still be undownloaded.
        assertFalse(LyGuideFragment.loadLocalGuideItem().getFileList().get(0).getFileList().get(0)
                .getFileList().get(0).isDownloaded());
    }

    @Test
    public void theReaderSharesAndSavesTheGuideForAVipOnly() throws Exception {
        // A guide PDF from the server's files is written into the app's files dir, so the reader
        // opens it without the download flow.
        File pdf = new File(org.robolectric.RuntimeEnvironment.getApplication().getFilesDir(), "guide.pdf");
        java.nio.file.Files.write(pdf.toPath(), DragonServer.startShared().getFile("ly/xian_1.pdf"));
        android.app.Activity from = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        FullScreenActivity.openPdfDetails(from, pdf.getAbsolutePath(), "西安旅游攻略");
        FullScreenActivity reader = Background.follow(from, FullScreenActivity.class);
        // Without VIP the button shows only the VIP-only dialog.
        reader.findViewById(R.id.btn_vip).performClick();
        MaterialDialog vipOnly = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(vipOnly.getContentView().getText().toString().startsWith("此功能仅对VIP用户开放"));

        Background.logIn(true, 0);
        // Storage is granted before the second press, so confirming goes straight to sharing.
        shadowOf(reader).grantPermissions(STORAGE);
        reader.findViewById(R.id.btn_vip).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("您是VIP用户，可以免费保存此攻略", dialog.getContentView().getText().toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // Saving shares the file: a chooser wrapping an ACTION_SEND of type application/pdf.
        Intent share = shadowOf(reader).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("application/pdf", send.getType());
    }
}
