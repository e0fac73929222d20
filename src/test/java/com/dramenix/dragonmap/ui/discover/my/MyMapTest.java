/*
 * Drives the my-maps album through its real screens under Robolectric. open() launches the album
 * from a bare activity, and helpers tap buttons, fill MaterialDialog inputs and feed gallery
 * results. They then wait on toasts or list counts through Background. To check what persists, a
 * test calls Background.freshProcess(), reopens the album, and reads the list or MyMapRepository.
 * The shared DragonServer supplies the sample PNG behind every import and receives the cloud
 * uploads.
 */
package com.dramenix.dragonmap.ui.discover.my;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.common.ui.CommonActivity;
import com.dramenix.dragonmap.common.ui.FullScreenActivity;
import com.dramenix.dragonmap.model.my.MyMap;
import com.dramenix.dragonmap.ui.discover.Background;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import app.util.file.StorageDirs;
import server.DragonServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My maps: gallery images in folders, rename, move, reorder, delete, the album limits and the cloud sync. */
@RunWith(RobolectricTestRunner.class)
public class MyMapTest {

    /**
     * Starts the shared server once for the class; image() and the cloud test call startShared()
     * again later only to get hold of it.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        DragonServer.startShared();
    }

    @Before
    public void setUp() {
        // Every test begins from the same reset that the tests themselves use to simulate an app
        // restart, so nothing carries over between tests.
        Background.freshProcess();
    }

    /** Opens the album as the tool 我的地图 does. */
    private static CommonActivity open() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // The album is opened as a started activity, so Background.follow has to pick it up from
        // the launching activity before any views exist.
        CommonActivity.openMyMap(from);
        CommonActivity album = Background.follow(from, CommonActivity.class);
        shadowOf(album).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The map_count label gains its prefix only once the album has loaded, so the helpers
        // after open() can rely on a filled list.
        Background.until(() -> text(album, R.id.map_count).startsWith("地图数量"));
        return album;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static RecyclerView list(Activity album) {
        return album.findViewById(R.id.my_map_list);
    }

    private static String title(Activity album, int position) {
        return ((TextView) Background.item(list(album), position).findViewById(R.id.text)).getText().toString();
    }

    /** Taps on the album's items and its new/edit buttons within a second of the last are ignored: the last one is moved back. */
    private static void aSecondLater(Activity album) throws Exception {
        Field last = MyMapFragment.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        // Reflection reaches the first fragment of the album, which must be a MyMapFragment.
        // Zeroing its lastClickTime makes the next tap count as more than a second after the
        // previous one.
        last.setLong(((CommonActivity) album).getSupportFragmentManager().getFragments().get(0), 0);
    }

    private static MaterialDialog newItem(Activity album, String kind) throws Exception {
        aSecondLater(album);
        album.findViewById(R.id.new_bt).performClick();
        MaterialDialog menu = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The entry is found by the index of its label in the menu's items, so a missing label
        // gives index -1 and fails here.
        Background.item(menu.getRecyclerView(), menu.getItems().indexOf(kind)).performClick();
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    private static void newFolder(Activity album, String name) throws Exception {
        MaterialDialog input = newItem(album, "文件夹");
        input.getInputEditText().setText(name);
        input.getActionButton(DialogAction.POSITIVE).performClick();
        // The wait keys on the success toast. The reset afterwards clears it so that a later wait
        // for the same text cannot match this stale toast.
        Background.until(() -> "新建成功".equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
    }

    /** Picks an image of this size from the gallery; null when the album refused it. */
    private static MaterialDialog pick(Activity album, File image) throws Exception {
        MaterialDialog dialog = newItem(album, "地图");
        dialog.getCustomView().findViewById(R.id.cover_container).performClick();
        ShadowActivity.IntentForResult gallery = shadowOf(album).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
        // Delivers the gallery pick as a file Uri, just as the cover tap's ACTION_GET_CONTENT
        // request would get back.
        shadowOf(album).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        return dialog;
    }

    private static File image(String name, int extraBytes) throws Exception {
        File file = new File(App.getInstance().getCacheDir(), name);
        // Every image starts from the same PNG held by the server, so imports are valid pictures
        // of a known size.
        byte[] png = DragonServer.startShared().getFile("map/world_terrain.png");
        Files.write(file.toPath(), png);
        if (extraBytes > 0) {
            // Zero bytes appended after the PNG data raise the file size without touching its
            // header. For example, 9 * 1024 * 1024 extra bytes push the file over the 8M limit.
            Files.write(file.toPath(), new byte[extraBytes], java.nio.file.StandardOpenOption.APPEND);
        }
        return file;
    }

    private static void importImage(Activity album, String title) throws Exception {
        MaterialDialog dialog = pick(album, image(title + ".png", 0));
        ((TextView) dialog.getCustomView().findViewById(R.id.map_name)).setText(title);
        dialog.getCustomView().findViewById(R.id.save).performClick();
        Background.until(() -> "新建成功".equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
    }

    private static void select(Activity album, int... positions) throws Exception {
        aSecondLater(album);
        // download_bt switches the album into its selection mode; the taps after it select rows
        // instead of opening them. With no positions given, it only enters that mode.
        album.findViewById(R.id.download_bt).performClick();
        for (int position : positions) {
            Background.item(list(album), position).performClick();
        }
    }

    @Test
    public void twoGalleryImagesInAFolderSurviveARestart() throws Exception {
        CommonActivity album = open();
        newFolder(album, "旅行");
        aSecondLater(album);
        // Tapping the folder at position 0 enters it, so both imports below land inside 旅行.
        Background.item(list(album), 0).performClick();
        importImage(album, "长城");
        importImage(album, "故宫");
        assertEquals(2, list(album).getAdapter().getItemCount());

        Background.freshProcess();
        album = open();
        // After the restart the root shows only the folder, while map_count still ends in 2,
        // because it counts the maps inside folders too.
        assertEquals(1, list(album).getAdapter().getItemCount());
        assertTrue(text(album, R.id.map_count).endsWith("2"));
        aSecondLater(album);
        Background.item(list(album), 0).performClick();
        // Inside the folder the import order is kept: 故宫, the second import, is at position 1.
        assertEquals("故宫", title(album, 1));
        aSecondLater(album);
        Background.item(list(album), 0).performClick();
        Intent viewer = shadowOf(album).getNextStartedActivity();
        assertEquals(FullScreenActivity.class.getName(), viewer.getComponent().getClassName());
        // Tapping a downloaded map opens FullScreenActivity with a non-empty file path in its
        // mapPath extra.
        assertTrue(new File(viewer.getStringExtra("mapPath")).length() > 0);
    }

    @Test
    public void mapsAreRenamedMovedReorderedAndDeleted() throws Exception {
        CommonActivity album = open();
        newFolder(album, "旅行");
        importImage(album, "长城");
        importImage(album, "故宫");

        // At the root, position 0 is the folder, so 1 and 2 are 长城 and 故宫. With 长城 selected,
        // delete_bt opens a name input, and its positive button renames the map.
        select(album, 1);
        album.findViewById(R.id.delete_bt).performClick();
        MaterialDialog rename = (MaterialDialog) ShadowDialog.getLatestDialog();
        rename.getInputEditText().setText("八达岭");
        rename.getActionButton(DialogAction.POSITIVE).performClick();
        Background.until(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("八达岭", title(album, 1));

        // Tapping the renamed map and then move_bt lists the folders. Picking the only one moves
        // the map, leaving the folder and 故宫 at the root.
        Background.item(list(album), 1).performClick();
        album.findViewById(R.id.move_bt).performClick();
        MaterialDialog folders = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("旅行", folders.getItems().get(0).toString());
        Background.item(folders.getRecyclerView(), 0).performClick();
        Background.until(() -> "移动完成".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, list(album).getAdapter().getItemCount());

        // a drag in edit mode puts 故宫 before the folder; leaving edit mode keeps the order
        select(album);
        RecyclerView maps = list(album);
        // The drag callback is built by hand and bound to the list's adapter, so onMove can be
        // called directly without simulating touch events.
        ItemTouchCallBack drag = new ItemTouchCallBack();
        drag.setListener((MyMapItemAdapter) maps.getAdapter());
        // Asked for its side effect, so the rows exist before findViewHolderForAdapterPosition is
        // asked for them.
        Background.item(maps, 0);
        drag.onMove(maps, maps.findViewHolderForAdapterPosition(1), maps.findViewHolderForAdapterPosition(0));
        // Tapping the mask leaves edit mode. The wait then runs until the dialog shown while
        // leaving has closed, so the new order is saved before the restart.
        album.findViewById(R.id.bottom_bar_mask).performClick();
        Background.until(() -> !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());

        Background.freshProcess();
        album = open();
        assertEquals("故宫", title(album, 0));
        assertEquals("旅行", title(album, 1));
        // The move is stored by path: the folder's path under the root holds exactly one map after
        // the restart.
        assertEquals(1, MyMapRepository.getInstance().getMapsInPath("我的地图/旅行").size());

        // The map is kept before deleting it, because afterwards only this reference can reach its
        // local file.
        MyMap gugong = MyMapRepository.getInstance().getCurrentMaps().get(0);
        select(album, 0);
        album.findViewById(R.id.upload_bt).performClick();
        MaterialDialog confirm = (MaterialDialog) ShadowDialog.getLatestDialog();
        // upload_bt asks for confirmation, and the message counts the selected maps; one was
        // selected here.
        assertEquals("您本次选择了1张地图，确定要删除它们吗？", confirm.getContentView().getText().toString());
        confirm.getActionButton(DialogAction.POSITIVE).performClick();
        Background.until(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, list(album).getAdapter().getItemCount());
        assertFalse(gugong.getLocalStorageFile().exists());
    }

    @Test
    public void aSelectedMapDraggedToANewPlaceIsTheOneDeleted() throws Exception {
        CommonActivity album = open();
        importImage(album, "长城");
        importImage(album, "故宫");

        // 长城 is selected at position 0 and then dragged to position 1. The delete must still
        // remove 长城, so the selection follows the map rather than the position, and 故宫 is left at
        // 0.
        select(album, 0);
        RecyclerView maps = list(album);
        ItemTouchCallBack drag = new ItemTouchCallBack();
        drag.setListener((MyMapItemAdapter) maps.getAdapter());
        Background.item(maps, 0);
        drag.onMove(maps, maps.findViewHolderForAdapterPosition(0), maps.findViewHolderForAdapterPosition(1));
        album.findViewById(R.id.upload_bt).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        Background.until(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, list(album).getAdapter().getItemCount());
        assertEquals("故宫", title(album, 0));
    }

    @Test
    public void anImageOver8MbOrOverTheAlbumsRoomIsRefused() throws Exception {
        CommonActivity album = open();
        pick(album, image("big.png", 9 * 1024 * 1024));
        assertEquals("单张图片不能大于8M", ShadowToast.getTextOfLatestToast());

        // an album of 199.5 MB has no room for another megabyte
        Files.write(MyMapRepository.getLocalMapsFile().toPath(), ("[{\"id\":\"a1\",\"title\":\"大图\",\"size\":209190912,"
                + "\"path\":\"我的地图\",\"updateDate\":1}]").getBytes(StandardCharsets.UTF_8));
        Background.freshProcess();
        album = open();
        assertTrue(text(album, R.id.free_space).contains("199.5M/200M"));
        // One more megabyte would make 200.5M, over the 200M room, so the pick is refused even
        // though the image is under 8M.
        MaterialDialog dialog = pick(album, image("one.png", 1024 * 1024));
        assertEquals("剩余空间不足，无法导入该图片", ShadowToast.getTextOfLatestToast());
        dialog.getCustomView().findViewById(R.id.save).performClick();
        ((TextView) dialog.getCustomView().findViewById(R.id.map_name)).setText("一张");
        // Even once a name is given, saving reports that no file was chosen, because the refused
        // image was not kept by the dialog.
        dialog.getCustomView().findViewById(R.id.save).performClick();
        assertEquals("请选择文件", ShadowToast.getTextOfLatestToast());
    }

    private static void sync(Activity album, boolean upload) {
        // The sync choice lives in the action_more menu's custom dialog. Its tv_bmob/box_bmob
        // views are the upload choice and firebase/box_firebase the download choice, as the label
        // asserted next checks.
        shadowOf(album).clickMenuItem(R.id.action_more);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        TextView choice = dialog.getCustomView().findViewById(upload ? R.id.tv_bmob : R.id.firebase);
        assertEquals(upload ? "上传到云端" : "下载到本机", choice.getText().toString());
        dialog.getCustomView().findViewById(upload ? R.id.box_bmob : R.id.box_firebase).performClick();
        dialog.getCustomView().findViewById(R.id.tv_sync_ok).performClick();
    }

    @Test
    public void aVipAlbumGoesToTheCloudAndComesBackOnAFreshInstall() throws Exception {
        // Logs in with the first argument true; the VIP-only test passes false and is then turned
        // away.
        Background.logIn(true, 0);
        CommonActivity album = open();
        importImage(album, "长城");
        MyMap map = MyMapRepository.getInstance().getCurrentMaps().get(0);
        sync(album, true);
        // Uploading asks for confirmation; the wait runs until the latest dialog is a
        // MaterialDialog whose positive button reads 上传.
        Background.until(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).getText().toString().equals("上传"));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        Background.until(() -> "上传完成".equals(ShadowToast.getTextOfLatestToast()));
        DragonServer server = DragonServer.startShared();
        assertNotNull(server.getFile("user/7001/" + map.getId()));
        assertNotNull(server.getFile("user/7001/" + map.getThumbName()));
        // The server receives the map file, its thumbnail and an online list naming the map, all
        // under user/7001/.
        assertTrue(new String(server.getFile("user/7001/mymap_online"), StandardCharsets.UTF_8).contains("长城"));
        assertFalse(text(album, R.id.map_sync_time).endsWith("无"));

        // a new install: no album on the phone
        deleteAll(StorageDirs.getFilesDirFile(App.getInstance(), "MapDownload"));
        deleteAll(StorageDirs.getFilesDirFile(App.getInstance(), "mymap2"));
        Background.freshProcess();
        album = open();
        assertEquals(0, list(album).getAdapter().getItemCount());
        sync(album, false);
        CommonActivity restored = album;
        // Downloading to the device restores the list entry first; its image file is fetched only
        // when the map is tapped.
        Background.until(() -> list(restored).getAdapter().getItemCount() == 1);
        assertEquals("长城", title(album, 0));
        aSecondLater(album);
        // Cancelling a started download stops it and leaves no file.
        Background.item(list(album), 0).performClick();
        MaterialDialog cancelled = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The positive button starts the download and the negative one cancels it at once.
        cancelled.getActionButton(DialogAction.POSITIVE).performClick();
        cancelled.getActionButton(DialogAction.NEGATIVE).performClick();
        // The sleep lets the background download stop, and idling the main looper runs whatever it
        // posted back, before the file is checked.
        Thread.sleep(3000);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Cancelling leaves no local file for the map, so the next tap offers the download again.
        assertFalse(MyMapRepository.getInstance().getCurrentMaps().get(0).getLocalStorageFile().exists());
        Background.item(list(album), 0).performClick();
        MaterialDialog download = (MaterialDialog) ShadowDialog.getLatestDialog();
        download.getActionButton(DialogAction.POSITIVE).performClick();
        // Once this download runs to the end its dialog closes, and the map opens in the viewer
        // from the fetched file.
        Background.until(() -> !download.isShowing());
        Intent viewer = shadowOf(album).getNextStartedActivity();
        assertEquals(FullScreenActivity.class.getName(), viewer.getComponent().getClassName());
        assertTrue(new File(viewer.getStringExtra("mapPath")).length() > 0);
    }

    @Test
    public void theCloudIsForALoggedInVipOnly() throws Exception {
        CommonActivity album = open();
        sync(album, true);
        // Without a login the upload is turned away with a toast before any dialog opens.
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        Background.logIn(false, 0);
        sync(album, true);
        // A logged-in user without VIP gets a dialog whose text starts with the VIP-only notice.
        MaterialDialog vipOnly = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(vipOnly.getContentView().getText().toString().startsWith("此功能仅对VIP用户开放"));
    }

    private static void deleteAll(File file) {
        // listFiles gives null for a plain file or a missing path, so recursion stops there. Each
        // entry is deleted after its children, and the result of delete is not checked.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteAll(child);
            }
        }
        file.delete();
    }
}
