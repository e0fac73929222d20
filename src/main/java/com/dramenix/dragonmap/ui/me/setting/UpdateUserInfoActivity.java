/*
 * Lets the signed-in user edit their nickname, signature and avatar, then posts the changes to the
 * server. The avatar goes through several steps: a pick dialog, a permission check through
 * EasyPermissions, a camera capture or gallery pick, the crop intent, then the cropped image shown
 * in avatarView. Next, the bitmap is read back from that view and written to an app file in the
 * background, and avatarFile keeps it. Submitting sends the text fields, the uid and, if set,
 * avatarFile as one multipart request; on success the shared user record is updated and the screen
 * closes. cameraFile and cropFile go into the instance state so a result that arrives after
 * recreation still finds its file.
 */
package com.dramenix.dragonmap.ui.me.setting;

import app.text.TextConstants;
import app.dialog2.LoadingDialog;
import app.map.ToastHelper;
import app.support.AppUtils;
import app.util.file.MediaPathResolver;
import app.util.file.StorageDirs;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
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
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.bumptech.glide.Glide;
import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.common.ui.BaseActivity;
import com.dramenix.dragonmap.model.common.SimpleObserver;
import com.dramenix.dragonmap.model.user.UserProxy;
import com.dramenix.dragonmap.util.base.BitmapUtils;
import com.dramenix.dragonmap.util.base.HttpHelper;
import com.dramenix.dragonmap.util.base.NetworkUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

public class UpdateUserInfoActivity extends BaseActivity implements View.OnClickListener, EasyPermissions.PermissionCallbacks {
    private EditText nicknameEdit;
    private EditText signatureEdit;
    private ImageView avatarView;
    /**
     * Request code for the gallery pick; the camera uses 16 and the crop uses 4112, and
     * onActivityResult tells the three apart by these codes.
     */
    public final int pickImageRequestCode = 101;
    /**
     * File the camera app is asked to write to; it is read back when result 16 arrives.
     */
    private File cameraFile;
    /**
     * File the crop app is asked to write to; it is decoded when result 4112 arrives.
     */
    private File cropFile;
    /**
     * Stays null until a cropped avatar has been saved by uploadAvatar; submitUserInfo attaches it
     * only when it is non-null.
     */
    private File avatarFile;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_user_info);
        initToolbar();
        initViews();
        // Restores the paths after the views exist, so a camera or crop result that reaches a
        // recreated activity can still locate its file.
        if (savedInstanceState != null) {
            cameraFile = (File) savedInstanceState.getSerializable("cameraFile");
            cropFile = (File) savedInstanceState.getSerializable("cropFile");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("cameraFile", cameraFile);
        outState.putSerializable("cropFile", cropFile);
    }

    private void initViews() {
        nicknameEdit = findViewById(R.id.et_nickname);
        signatureEdit = findViewById(R.id.et_signature);
        avatarView = findViewById(R.id.iv_avatar_view);

        // Pre-fills both fields and the avatar from the cached user, so submitting unchanged
        // fields resends the current values.
        nicknameEdit.setText(UserProxy.getInstance().getUser().getName());
        signatureEdit.setText(UserProxy.getInstance().getUser().getSignature());
        Glide.with(App.getInstance())
                .load(UserProxy.getInstance().getUser().getImg())
                .placeholder(R.drawable.ic_user_default_face)
                .into(avatarView);

        findViewById(R.id.btn_change_avatar).setOnClickListener(this);
        findViewById(R.id.btn_submit).setOnClickListener(this);
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("编辑资料");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_left_arrow_black);
        AppUtils.setLightStatusBar(true, getWindow());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to EasyPermissions, which calls back onPermissionsGranted or
        // onPermissionsDenied with the same request code, 18 or 114.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Only a permanent denial shows a toast; an ordinary denial leaves the screen unchanged
        // and the user can tap again.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            ToastHelper.makeText(App.getInstance(), "权限被拒绝", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_change_avatar:
                showPickDialog();
                break;
            case R.id.btn_submit:
                submitUserInfo();
                break;
        }
    }

    // 上传用户修改信息
    private void submitUserInfo() {
        NetworkUtils.checkNetwork();
        String nickname = nicknameEdit.getText().toString();
        String signature = signatureEdit.getText().toString();
        // Both fields are required; the nickname is checked first, so with both empty only the
        // nickname toast appears and nothing is sent.
        if (TextUtils.isEmpty(nickname)) {
            ToastHelper.makeText(App.getInstance(), "昵称不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(signature)) {
            ToastHelper.makeText(App.getInstance(), "签名不能为空", Toast.LENGTH_SHORT).show();
            return;
        }

        // Shown before the request; each path through the callback below dismisses it again.
        LoadingDialog.showLoading(UpdateUserInfoActivity.this);
        Map<String, Object> param = new HashMap<>();
        param.put("nickname", nickname);
        param.put("signature", signature);
        // The uid comes from the cached user, so the update applies to whoever is signed in.
        param.put("uid", UserProxy.getInstance().getUser().getUid());
        // Without a saved crop the request carries only the text fields and the server keeps the
        // current avatar.
        if (avatarFile != null)
            param.put("file", avatarFile);

        // enqueue runs the callback on an OkHttp worker thread, so every UI change below is posted
        // back with runOnUiThread.
        HttpHelper.postMultipart(param, TextConstants.text28 + "api/v2/user/update").enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(() -> {
                    showUpdateFailed();
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = null;
                // try-with-resources closes the body; it is read only for HTTP 200, so any other
                // status leaves responseText null.
                try (ResponseBody responseBody = response.body()) {
                    if (response.code() == 200 && responseBody != null) {
                        body = responseBody.string();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Copied into a final local so the lambda below can capture it.
                final String responseText = body;
                runOnUiThread(() -> {
                    if (response.code() == 200) {
                        try {
                            // Expects a JSON object with a "data" object; malformed JSON or a
                            // missing "data" throws and ends in the failure toast.
                            JSONObject root = new JSONObject(responseText);
                            JSONObject data = root.getJSONObject("data");
                            // The avatar URL comes from the server reply, while nickname and
                            // signature are the values just submitted; without an "img" key, null
                            // is passed on.
                            String imgUrl = data.optString("img", null);
                            UserProxy.getInstance().setUserInfo(nickname, imgUrl, signature);
                            ToastHelper.makeText(App.getInstance(), "修改成功", Toast.LENGTH_SHORT).show();
                            LoadingDialog.dismissLoading();
                            finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                            showUpdateFailed();
                        }
                    } else {
                        showUpdateFailed();
                    }
                    // Runs after either branch, so the dialog is dismissed whatever the outcome.
                    LoadingDialog.dismissLoading();
                });
            }

            // Shared by three outcomes: transport failure, a non-200 status, and a reply that
            // cannot be parsed.
            private void showUpdateFailed() {
                ToastHelper.makeText(App.getInstance(), "修改失败，请稍后再试", Toast.LENGTH_SHORT).show();
                LoadingDialog.dismissLoading();
            }
        });
    }

    private void showPickDialog() {
        List<String> options = new ArrayList<>();
        options.add("拍照");
        options.add("相册");
        // The list order fixes the index passed to onPickDialogItemClick: 0 is the camera, 1 is
        // the gallery.
        MaterialDialog dialog = new MaterialDialog.Builder(this)
                .theme(Theme.LIGHT)
                .title("选择操作")
                .items(options)
                .itemsCallback((d, view, which, text) -> onPickDialogItemClick(d, view, which, text))
                .build();

        // Replaces the window background with a white shape with 6dp corners; the window is
        // available once build() has run.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(AppUtils.dp2px(App.getInstance(), 6.0F));
        drawable.setColor(Color.WHITE);
        dialog.getWindow().setBackgroundDrawable(drawable);
        dialog.show();
    }

    private void onPickDialogItemClick(MaterialDialog dialog, View view, int which, CharSequence text) {
        switch (which) {
            case 0:
                requestCameraPermission();
                break;
            case 1:
                requestStoragePermission();
                break;
        }
    }

    // 相机权限
    private void requestCameraPermission() {
        // Below API 23 these permissions are granted at install time, so capture starts at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] perms = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            if (EasyPermissions.hasPermissions(App.getInstance(), perms)) {
                takePhoto();
            } else {
                // Request code 18 marks the camera request when onPermissionsGranted is called
                // back.
                EasyPermissions.requestPermissions(this, "需要您授予SD卡读写权限以及相机权限后才可以进行拍照", 18, perms);
            }
        } else {
            takePhoto();
        }
    }

    private void requestStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
            if (EasyPermissions.hasPermissions(App.getInstance(), permissions)) {
                pickImageFromGallery();
            } else {
                // Request code 114 marks the gallery request when onPermissionsGranted is called
                // back.
                EasyPermissions.requestPermissions(this, "需要您授予SD卡读写权限后才可以更换头像", 114, permissions);
            }
        } else {
            pickImageFromGallery();
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Sends each granted request back to the action that asked for it; other codes are
        // ignored.
        if (requestCode == 18) {
            takePhoto();
        } else if (requestCode == 114) {
            pickImageFromGallery();
        }
    }

    private void takePhoto() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            String name = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath();
            // Named by the current time in milliseconds, for example 1234567890123.png, in the
            // public Pictures directory.
            cameraFile = new File(name, System.currentTimeMillis() + ".png");
            Uri photoFile = null;
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                photoFile = androidx.core.content.FileProvider.getUriForFile(this,
                        App.getInstance().getPackageName() + ".fileprovider",
                        cameraFile);//通过FileProvider创建一个content类型的Uri
                takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            } else {
                photoFile = Uri.fromFile(cameraFile);
            }

            if (photoFile != null) {
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoFile);
                startActivityForResult(takePictureIntent, 16);
            }
        }
    }

    private void pickImageFromGallery() {
        Intent getImageByCamera = new Intent("android.intent.action.GET_CONTENT");
        getImageByCamera.setType("image/*");
        // Asks the picker for one image only; onActivityResult still handles a ClipData reply.
        getImageByCamera.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
        startActivityForResult(getImageByCamera, pickImageRequestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == pickImageRequestCode && resultCode == Activity.RESULT_OK) { // 图片选择操作
            ArrayList<String> imagePathList = new ArrayList<>();
            if (data != null) {
                // Some pickers put even a single choice in ClipData; every item is resolved, but
                // only the first is cropped.
                if (data.getClipData() != null) {
                    for (int i = 0; i < data.getClipData().getItemCount(); i++) {
                        ClipData.Item item = data.getClipData().getItemAt(i);
                        Uri uri = item.getUri();
                        // Turns the content URI into a filesystem path, because cropImage rebuilds
                        // its own URI from a file path.
                        imagePathList.add(MediaPathResolver.getPath(App.getInstance(), uri));
                    }
                } else {
                    imagePathList.add(MediaPathResolver.getPath(App.getInstance(), data.getData()));
                }
                cropImage(Uri.fromFile(new File(imagePathList.get(0))));
            }
        } else if (requestCode == 16 && resultCode == Activity.RESULT_OK) {//相机拍照
            // Relies on cameraFile set by takePhoto or restored in onCreate.
            Uri sourceUri = Uri.fromFile(cameraFile);
            cropImage(sourceUri);
        } else if (requestCode == 4112 && resultCode == Activity.RESULT_OK) { // 图片裁剪操作
            // The decoded crop must be in the view before uploadAvatar runs, because
            // saveAvatarFile reads its bitmap back from the view.
            avatarView.setImageBitmap(BitmapFactory.decodeFile(cropFile.getAbsolutePath()));
            uploadAvatar();
        }
    }

    private void cropImage(Uri sourceUri) {
        //开启系统自带裁剪功能
        Intent intent = new Intent("com.android.camera.action.CROP");
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            sourceUri = androidx.core.content.FileProvider.getUriForFile(this,
                    this.getPackageName() + ".fileprovider",
                    new File(sourceUri.getPath()));//通过FileProvider创建一个content类型的Uri
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        intent.setDataAndType(sourceUri, "image/*");

        // Asks for a square 1:1 crop scaled to 300 by 300 pixels, with a circular overlay.
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("circleCrop", true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            String pathName = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath();
            cropFile = new File(pathName, System.currentTimeMillis() + ".png");//创建file类文件
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.parse("file://" + cropFile.getAbsolutePath()));
        } else {
            cropFile = new File(getExternalCacheDir().getPath(),
                    System.currentTimeMillis() + ".png");
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.parse("file://" + cropFile.getAbsolutePath()));
        }
        // The result comes back as 4112 in onActivityResult.
        startActivityForResult(intent, 4112);
    }

    // 将裁剪后的头像保存为本地文件，提交资料时一并上传
    public void uploadAvatar() {
        // The dialog covers the background save and is dismissed in both onNext and onError.
        LoadingDialog.showLoading(UpdateUserInfoActivity.this);
        // The empty string only triggers the chain; saveAvatarFile runs on the io scheduler and
        // its File is delivered on the main thread.
        Observable.just("")
                .subscribeOn(Schedulers.io())
                .map(name -> saveAvatarFile(name))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleObserver<File>() {
                    @Override
                    public void onNext(File file) {
                        // Kept for the next submit; if saving fails, any earlier avatarFile stays
                        // as it was.
                        avatarFile = file;
                        LoadingDialog.dismissLoading();
                    }

                    @Override
                    public void onError(Throwable e) {
                        LoadingDialog.dismissLoading();
                        ToastHelper.makeText(App.getInstance(), "头像保存失败", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private File saveAvatarFile(String name) throws Exception {
        // Each save gets a new name such as ic_u_face_1234567890123.png in the "MapDownload"
        // directory from StorageDirs; mkdirs creates that directory when it is missing.
        File imgFile = new File(StorageDirs.getFilesDirFile(App.getInstance(), "MapDownload"),
                "ic_u_face_" + System.currentTimeMillis() + ".png");
        imgFile.getParentFile().mkdirs();
        // The cast holds because onActivityResult set the view's image with setImageBitmap.
        Bitmap bitmap = ((BitmapDrawable)(avatarView.getDrawable())).getBitmap();
        BitmapUtils.saveAsPng(bitmap, imgFile);
        return imgFile;
    }

    /**
     * Needs no extras, since the screen loads its data from UserProxy.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, UpdateUserInfoActivity.class);
        context.startActivity(intent);
    }
}
