/*
 * Shows compass images in a three-column grid and lets the user add new ones from the camera or
 * the photo album. A plus tap in the adapter arrives here over EventBus and opens a chooser. The
 * camera path asks for permission (code 18) and then starts the capture (code 16); the album path
 * starts a picker (code 101). onActivityResult puts the chosen or captured picture into the
 * preview, and importGossipImage saves that preview on an IO thread, adds it to GossipManager and
 * refreshes the adapter. Any GossipImageHolder event, whether from a selection or a deletion,
 * finishes the activity.
 */
package com.dramenix.dragonmap.ui.home.source.tool.gossip;

import gossip.GossipManager;

import android.Manifest;
import android.content.ClipData;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.dialog2.LoadingDialog;
import app.event.GossipImageHolder;
import app.event.GossipPlusClickedEvent;
import app.map.ToastHelper;
import app.support.AppUtils;
import app.util.file.MediaPathResolver;
import app.util.file.StorageDirs;

import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.common.ui.BaseActivity;
import com.dramenix.dragonmap.model.common.SimpleObserver;
import com.dramenix.dragonmap.util.base.BitmapUtils;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;

import java.io.File;
import java.util.ArrayList;
import java.util.List;


import org.greenrobot.eventbus.ThreadMode;

import pub.devrel.easypermissions.EasyPermissions;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 更换Gossip
 */
public class GossipSwitchActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks {

    protected RecyclerView recyclerView;

    private ImageView previewImage;

    /**
     * Request code for the album picker. This field shadows the parameter of the same name in
     * onActivityResult, which is why that method compares against this.requestCode.
     */
    public final int requestCode = 101;

    private GossipListAdapter adapter;

    /**
     * On Android 10 and later, the capture target is a new MediaStore entry. On earlier versions,
     * it is a file in the cache directory.
     */
    private boolean useMediaStore = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;

    /**
     * Set only on the pre-Android-10 path. imageUri is set on both paths.
     */
    private String imagePath;
    private Uri imageUri;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration here is paired with unregister in onDestroy, so the subscribers below
        // receive events only while the activity exists.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_gossip_switch);
        initToolbar();
        initRecyclerView();
        previewImage = (ImageView) findViewById(R.id.preview_image);
        // The camera app may cause this activity to be recreated. Without restoring these values,
        // onActivityResult would find no path or URI for the captured photo.
        if (savedInstanceState != null) {
            imagePath = savedInstanceState.getString("imagePath");
            imageUri = savedInstanceState.getParcelable("imageUri");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("imagePath", imagePath);
        outState.putParcelable("imageUri", imageUri);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false));
        adapter = new GossipListAdapter();
        adapter.setImages(GossipManager.getInstance().getImages());
        recyclerView.setAdapter(adapter);
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("切换罗盘");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_close);
        AppUtils.setLightStatusBar(true, getWindow());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGossipChangedEvent(GossipImageHolder event) {
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGossipPlusClickedEvent(GossipPlusClickedEvent event) {
        List<String> list = new ArrayList<>();
        // The order of these items must match the indices in onPlusChoice: 0 for the camera and 1
        // for the album.
        list.add("拍照");
        list.add("相册");
        MaterialDialog dialog = new MaterialDialog.Builder(this)
                .theme(Theme.LIGHT)
                .title("选择操作")
                .items(list)
                .itemsCallback((d, view, which, text) -> onPlusChoice(d, view, which, text)).build();

        GradientDrawable gd = new GradientDrawable();
        gd.setCornerRadius(AppUtils.dp2px(App.getInstance(), 6));
        gd.setColor(Color.WHITE);
        dialog.getWindow().setBackgroundDrawable(gd);
        dialog.show();
    }

    private void onPlusChoice(MaterialDialog dialog, View view, int which, CharSequence text) {
        switch (which) {
            case 0:
                // 查看获取相机权限,并拍照
                requestCameraPermission();
                break;
            case 1:
                // 访问本地相册
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                // Only one image is requested, but onActivityResult still accepts a ClipData
                // result with several items.
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
                startActivityForResult(intent, requestCode);
                break;
            default:
                break;
        }
    }

    private void requestCameraPermission() {
        // Before Android 6.0, the camera permission is granted at install time, so the camera is
        // launched directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] perms = {Manifest.permission.CAMERA};
            if (EasyPermissions.hasPermissions(App.getInstance(), perms)) {
                launchCamera();
            } else {
                // Request code 18 is the value onPermissionsGranted checks before launching the
                // camera.
                EasyPermissions.requestPermissions(
                        this,
                        "需要您授予相机权限后才可以进行拍照",
                        18,
                        perms
                );
            }
        } else {
            launchCamera();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // A toast appears only when the permission is permanently denied. An ordinary denial is
        // silent.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            ToastHelper.makeText(App.getInstance(), "权限被拒绝", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        if (requestCode == 18) {
            launchCamera();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] per, int[] grant) {
        super.onRequestPermissionsResult(requestCode, per, grant);
        // Forwarding the result to EasyPermissions is what triggers onPermissionsGranted and
        // onPermissionsDenied.
        EasyPermissions.onRequestPermissionsResult(requestCode, per, grant, this);
    }

    private void launchCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // If no app can handle image capture, the method returns without any message.
        if (intent.resolveActivity(getPackageManager()) == null) {
            return;
        }
        Uri uri = null;
        if (useMediaStore) {
            // The new entry goes into the external image collection when storage is mounted, and
            // into the internal collection otherwise.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
            } else {
                uri = getContentResolver().insert(MediaStore.Images.Media.INTERNAL_CONTENT_URI, new ContentValues());
            }
        } else {
            // The file is named after the current time in milliseconds, so each capture gets a new
            // file.
            File file = StorageDirs.getCacheFile(this, String.valueOf(System.currentTimeMillis()));
            imagePath = file.getAbsolutePath();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // From Android 7.0 on, a content URI is required here. The authority is the
                // package name plus ".fileprovider".
                uri = FileProvider.getUriForFile(this, App.getInstance().getPackageName() + ".fileprovider", file);
            } else {
                uri = Uri.fromFile(file);
            }
        }
        // The URI is stored before the null check because the MediaStore insert can return null.
        // In that case the camera is not started.
        imageUri = uri;
        if (uri == null) {
            return;
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // Lets the camera app write the photo to the supplied URI.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, 16);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed camera result removes the MediaStore entry; otherwise it does nothing.
        if (requestCode == this.requestCode && resultCode == RESULT_OK) {
            List<String> files = new ArrayList<>();
            if (data == null) {
                return;
            }
            if (data.getClipData() != null) {
                // Every item's URI is resolved to a path, but only the first path is decoded for
                // the preview.
                for (int i = 0; i < data.getClipData().getItemCount(); i++) {
                    ClipData.Item item = data.getClipData().getItemAt(i);
                    files.add(MediaPathResolver.getPath(App.getInstance(), item.getUri()));
                }
            } else {
                files.add(MediaPathResolver.getPath(App.getInstance(), data.getData()));
            }
            // 图片展示
            Bitmap bitmap = MediaPathResolver.decodeSampledBitmap(files.get(0), 1024, 1024);
            previewImage.setImageBitmap(bitmap);
            importGossipImage();
        } else if (requestCode == 16 && resultCode == RESULT_OK) {
            // On the MediaStore path the picture is read through its URI. Otherwise it is decoded
            // from the cache file path saved in launchCamera.
            if (useMediaStore) {
                previewImage.setImageURI(imageUri);
            } else {
                previewImage.setImageBitmap(BitmapFactory.decodeFile(imagePath));
            }
            importGossipImage();
        } else if (requestCode == 16 && useMediaStore && imageUri != null) {
            getContentResolver().delete(imageUri, null, null);
            imageUri = null;
        }
    }

    /**
     * 在后台保存当前预览图片，并导入到罗盘列表
     */
    public void importGossipImage() {
        // The loading dialog is dismissed in both onNext and onError, so it closes whether the
        // import succeeds or fails.
        LoadingDialog.showLoading(this);
        // The empty string is only a trigger that runs saveCurrentImage on the IO scheduler. The
        // result comes back on the main thread.
        io.reactivex.Observable.just("")
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .map(v -> saveCurrentImage(v))
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new SimpleObserver<File>() {
                    @Override
                    public void onNext(File file) {
                        // The saved file is registered with GossipManager first, and then the
                        // adapter reloads the list so the new image appears.
                        GossipManager.getInstance().addImage(file);
                        LoadingDialog.dismissLoading();
                        ToastHelper.makeText(App.getInstance(), "导入成功", Toast.LENGTH_SHORT).show();
                        adapter.setImages(GossipManager.getInstance().getImages());
                    }

                    @Override
                    public void onError(Throwable e) {
                        LoadingDialog.dismissLoading();
                        ToastHelper.makeText(App.getInstance(), "导入失败", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * The trigger argument is unused. The image is taken from the preview view, so it must be
     * called after onActivityResult has filled the preview.
     */
    private File saveCurrentImage(String trigger) throws Exception {
        // The target is a timestamped file in the MapDownload folder under the app's files
        // directory. mkdirs creates the folder if it is missing.
        File destDir = StorageDirs.getFilesDirFile(App.getInstance(), "MapDownload");
        File destName = new File(destDir, "ic_gossip_" + System.currentTimeMillis() + "png");
        destName.getParentFile().mkdirs();
        // The preview bitmap is scaled to 1024×1024 bounds and written as PNG. If the drawable is
        // not a BitmapDrawable, or the write throws, the error reaches onError and the
        // import-failed toast appears.
        BitmapUtils.saveAsPng(BitmapUtils.scaleBitmap(((BitmapDrawable) previewImage.getDrawable()).getBitmap(), 1024, 1024), destName);
        return destName;
    }
}
