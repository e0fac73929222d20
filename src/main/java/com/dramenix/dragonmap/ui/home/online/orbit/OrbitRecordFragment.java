/*
 * Runs the track recording screen. The user starts, pauses, resumes and stops recording through
 * OrbitTracker, can attach up to three photos, and on stop the track is measured and saved.
 * Starting needs a VIP user and a known location, and a confirm dialog. Stopping must come before
 * the LocationEvent handler can act: stopRecording sets orbitItem, and only then does
 * onFinishLocationEvent stamp the stop time, query the distance, write the chosen photos as JPEG
 * files on an IO thread and insert the record. A photo slot counts as filled when its view tag is
 * non-null, which the remove option and the save loop both read.
 */
package com.dramenix.dragonmap.ui.home.online.orbit;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.airbnb.lottie.LottieAnimationView;
import com.baidu.trace.api.track.DistanceResponse;
import com.baidu.trace.api.track.OnTrackListener;
import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.core.event.OrbitCreatedEvent;
import com.dramenix.dragonmap.common.service.MapForegroundService;
import com.dramenix.dragonmap.core.event.BdTraceStopEvent;
import com.dramenix.dragonmap.core.event.LocationEvent;
import com.dramenix.dragonmap.core.location.LocationService;
import app.support.AppUtils;
import com.dramenix.dragonmap.util.base.WindowUtils;
import com.dramenix.dragonmap.util.base.BitmapUtils;
import app.util.file.MediaPathResolver;
import app.util.file.StorageDirs;
import app.map.ToastHelper;
import com.dramenix.dragonmap.common.ui.BaseFragment;
import com.dramenix.dragonmap.common.ui.CommonActivity;
import app.dialog2.LoadingDialog;
import com.dramenix.dragonmap.model.common.SimpleObserver;
import com.dramenix.dragonmap.model.orbit.OrbitItem;
import com.dramenix.dragonmap.model.user.UserProxy;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Also handles clicks for all its buttons and image boxes, and receives the EasyPermissions
 * callbacks for the camera request.
 */
public class OrbitRecordFragment extends BaseFragment implements View.OnClickListener, EasyPermissions.PermissionCallbacks {

    /**
     * Root view inflated from the record layout; every other view is looked up from it, and
     * onCreateView returns it.
     */
    private ViewGroup recordIcon;
    private TextView distanceText;
    private LottieAnimationView waveAnimation;
    private View hintView;
    /**
     * Null until stopRecording takes the tracker's item. onFinishLocationEvent does nothing while
     * it is null, and it is set back to null once the save has been started.
     */
    private OrbitItem orbitItem;
    private ImageView firstImage;
    private ImageView secondImage;
    private ImageView thirdImage;
    private String imagePath;               //android10以下，拍照后文件获取路径
    private Uri imageUri;                   //android10以上，拍照后文件获取路径
    /**
     * Fixed per instance. On Android 10 (Q) and above the camera writes into a MediaStore entry
     * held in imageUri; below that it writes to a cache file held in imagePath.
     */
    private boolean useScopedStorage = android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    /**
     * Set by the image-box clicks before showAddImageDialog, so the dialog, the remove option and
     * onActivityResult all act on the same slot.
     */
    private ImageView selectedImage;        //当前被选中的那张图
    private ImageView recordButton;         //小图标，记录的开始/暂停按钮

    /**
     * 构造
     */
    public static OrbitRecordFragment newInstance() {
        OrbitRecordFragment fragment = new OrbitRecordFragment();
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Any exception from changing the status bar is printed and ignored, so onCreate still
            // goes on to enable the options menu.
            WindowUtils.setStatusBarLightMode(true, getActivity().getWindow());
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Registered here and unregistered in onDestroyView, so the event handlers below only run
        // while the view exists.
        EventBus.getDefault().register(this);

        recordIcon = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.item_orbit_record, container, false);
        // Must come after recordIcon is inflated, because initToolbar looks up the toolbar inside
        // it.
        initToolbar();
        distanceText = recordIcon.findViewById(R.id.distance_text);
        waveAnimation = recordIcon.findViewById(R.id.wave_animation);
        hintView = recordIcon.findViewById(R.id.bd_trace_record_hint_view);
        recordIcon.findViewById(R.id.record_start_button).setOnClickListener(this);
        recordIcon.findViewById(R.id.stop_button).setOnClickListener(this);
        recordIcon.findViewById(R.id.first_image_box).setOnClickListener(this);
        recordIcon.findViewById(R.id.second_image_box).setOnClickListener(this);
        recordIcon.findViewById(R.id.third_image_box).setOnClickListener(this);
        firstImage = recordIcon.findViewById(R.id.first_image);
        secondImage = recordIcon.findViewById(R.id.second_image);
        thirdImage = recordIcon.findViewById(R.id.third_image);
        recordButton = recordIcon.findViewById(R.id.record_btn);
        recordButton.setOnClickListener(this);
        // Status text and the start of recording from the tracker update this screen;
        // onDestroyView sets the callback back to null.
        OrbitTracker.getInstance().setCallback(new OrbitTracker.Callback() {
            @Override
            public void onStatusChanged(CharSequence s) {
                distanceText.setText(s);
            }

            @Override
            public void onRecordStarted() {
                waveAnimation.playAnimation();
            }
        });
        // When the screen opens while a recording is already running, restore the recording look:
        // animation playing, hint shown and start button hidden.
        if (OrbitTracker.getInstance().isRecording()) {
            waveAnimation.playAnimation();
            hintView.setVisibility(View.VISIBLE);
            recordIcon.findViewById(R.id.record_start_button).setVisibility(View.GONE);
        }

        // Requests a location only when none is known, since starting a record later needs a
        // non-empty location.
        if (LocationService.getInstance().getLocationInfo().isEmpty()) {
            LocationService.getInstance().requestLocation(this);
        }

        return recordIcon;
    }

    private void initToolbar() {
        // Assumes the host is a CommonActivity; any other host would throw ClassCastException
        // here.
        CommonActivity baseActivity = (CommonActivity) getActivity();
        Toolbar toolbar = recordIcon.findViewById(R.id.toolbar);
        toolbar.setTitle("轨迹记录");
        baseActivity.setSupportActionBar(toolbar);
        baseActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        baseActivity.getSupportActionBar().setHomeButtonEnabled(true);
        baseActivity.getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_icon);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.actionbar_menu_preview, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Home (the up arrow) is consumed after the exit logic runs; the preview item shows its
        // hint and then falls through to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                showExitDialog();
                return true;
            case R.id.action_preview:
                showPreviewHint();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        OrbitTracker.getInstance().setCallback(null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through the same exit logic as the up arrow and the stop button, so leaving
        // while recording asks for confirmation.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showExitDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.record_btn:
                // One button toggles pause and resume. When paused it resumes and shows the stop
                // icon; otherwise it pauses and shows the start icon. The animation is paused
                // rather than cancelled, so it can resume where it left off.
                if (OrbitTracker.getInstance().isPaused()) {
                    waveAnimation.resumeAnimation();
                    OrbitTracker.getInstance().resume();
                    ToastHelper.makeText(App.getInstance(), "记录中", Toast.LENGTH_SHORT).show();
                    recordButton.setImageResource(R.drawable.stop_record_icon);
                } else {
                    ToastHelper.makeText(App.getInstance(), "已暂停", Toast.LENGTH_SHORT).show();
                    waveAnimation.pauseAnimation();
                    OrbitTracker.getInstance().pause();
                    recordButton.setImageResource(R.drawable.start_record_icon);
                }
                break;
            case R.id.first_image_box:
                // Each box records which ImageView the dialog and the later activity result should
                // fill.
                selectedImage = firstImage;
                showAddImageDialog();
                break;
            case R.id.second_image_box:
                selectedImage = secondImage;
                showAddImageDialog();
                break;
            case R.id.third_image_box:
                selectedImage = thirdImage;
                showAddImageDialog();
                break;
            case R.id.stop_button:
                showExitDialog();
                break;
            case R.id.record_start_button:
                // Three checks in order: VIP status, then a started location service with a known
                // location, and only then the warning dialog whose positive button starts
                // recording.
                if (!UserProxy.getInstance().isVip()) {
                    ToastHelper.makeText(App.getInstance(), "此功能仅对VIP用户开放", Toast.LENGTH_SHORT).show();
                } else if (LocationService.isStarted() && !LocationService.getInstance().getLocationInfo().isEmpty()) {
                    showRecordWarningDialog((dialog, which) -> startRecordingAfterConfirm(view, dialog, which));
                } else {
                    ToastHelper.makeText(App.getInstance(), "定位失败，无法开启轨迹记录，请稍后再试", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 实时预览提示
     */
    private void showPreviewHint() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
        builder.theme(Theme.LIGHT);
        builder.title("温馨提示");
        builder.content("本功能基于百度鹰眼轨迹系统，由于成本较高，因此在记录轨迹的过程中暂不提供实时预览，记录结束后可预览。");
        builder.positiveText(R.string.done);
        MaterialDialog dialog = builder.build();
        // Builds the rounded white background (6 dp corners) that each dialog in this class sets
        // on its window before showing.
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(AppUtils.dp2px(App.getInstance(), 6.0F));
        gradientDrawable.setColor(Color.WHITE);
        dialog.getWindow().setBackgroundDrawable(gradientDrawable);
        dialog.show();
    }

    /**
     * 当用户点击开始按钮后，向其发出警告后才启动记录程序
     */
    private void startRecordingAfterConfirm(View view, MaterialDialog dialog, DialogAction which) {
        // The dialog and button arguments are not used. Only the positive button is wired to this
        // method, so reaching it means the user agreed.
        startRecording(view);
    }

    /**
     * 开始记录当前轨迹
     */
    private void startRecording(View view) {
        ToastHelper.makeText(App.getInstance(), "开始记录", Toast.LENGTH_SHORT).show();
        hintView.setVisibility(View.VISIBLE);
        // view is the clicked start button; hiding it prevents a second start while the hint shows
        // that recording is on.
        view.setVisibility(View.GONE);
        // The tracker starts before the foreground service, and stopRecording stops them in the
        // same order.
        OrbitTracker.getInstance().start();
        MapForegroundService.start();
    }

    /**
     * 显示警告窗口
     */
    private void showRecordWarningDialog(MaterialDialog.SingleButtonCallback onClickListener) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
        builder.theme(Theme.LIGHT);
        builder.title("温馨提示");
        // Html.fromHtml turns the font tags into colored spans, highlighting the upload and
        // battery warnings.
        builder.content(Html.fromHtml("开启记录后，您的位置数据会被<font color='#fd9003'>上传到百度平台</font>，也会<font color='#fd9003'>比较耗电</font>，因此不建议长时间使用此功能，您确定要开始吗？"));
        builder.negativeText(R.string.cancel);
        builder.positiveText(R.string.done);
        builder.onPositive(onClickListener);
        MaterialDialog dialog = builder.build();
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(AppUtils.dp2px(App.getInstance(), 6.0F));
        gradientDrawable.setColor(Color.WHITE);
        dialog.getWindow().setBackgroundDrawable(gradientDrawable);
        dialog.show();
    }

    /**
     * 退出对话框
     */
    private void showExitDialog() {
        // With nothing recording, the activity finishes at once with no dialog; otherwise the user
        // must confirm before stopRecording runs.
        if (!OrbitTracker.getInstance().isRecording()) {
            // 没有记录就直接退出
            getActivity().finish();
            return;
        }
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
        builder.theme(Theme.LIGHT);
        builder.title("提示");
        builder.content("您确定要结束轨迹记录吗？");
        builder.negativeText(R.string.cancel);
        builder.positiveText(R.string.done);
        builder.onPositive((dialog, which) -> onExitConfirmed(dialog, which));
        MaterialDialog dialog = builder.build();
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(AppUtils.dp2px(App.getInstance(), 6.0F));
        gradientDrawable.setColor(Color.WHITE);
        dialog.getWindow().setBackgroundDrawable(gradientDrawable);
        dialog.show();
    }

    /**
     * 退出时，用户点击了确定
     */
    private void onExitConfirmed(MaterialDialog dialog, DialogAction which) {
        stopRecording();
    }

    /**
     * 停止记录
     */
    private void stopRecording() {
        // The loading dialog stays up until onFinishLocationEvent dismisses it, either after a
        // failed distance query or after the photos are written.
        LoadingDialog.showLoading(getActivity());
        waveAnimation.cancelAnimation();
        OrbitTracker.getInstance().stop();
        MapForegroundService.stop();
        // Taken after stop; once this is non-null, the next LocationEvent goes on to save the
        // record.
        orbitItem = OrbitTracker.getInstance().getOrbitItem();
        orbitItem.onPause();
    }

    /**
     * 轨迹记录结束后回调，获得最后轨迹里程、结束时间以及结束点地址
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFinishLocationEvent(LocationEvent event) {
        // LocationEvents that arrive before stopRecording are ignored, so location updates during
        // recording save nothing.
        if (orbitItem != null) {
            // The stop time is stamped here, so the distance query covers the span from the start
            // time to the moment this event arrives.
            orbitItem.setStopTime(System.currentTimeMillis());
            OrbitTracker.queryDistance(orbitItem.getStartTime(), orbitItem.getStopTime(), new OnTrackListener() {
                @Override
                public void onDistanceCallback(DistanceResponse response) {
                    // A non-zero status means the query failed: the loading dialog closes, the
                    // response message is shown and nothing is saved.
                    if (response.getStatus() != 0) {
                        LoadingDialog.dismissLoading();
                        ToastHelper.makeText(App.getInstance(), response.getMessage(), Toast.LENGTH_SHORT).show();
                    } else {
                        orbitItem.setDistance(response.getDistance());
                        orbitItem.setEndAddress(LocationService.getInstance().getLocationInfo().getAddress());
                        // bitmaps and files are filled in matching order, so index i of one pairs
                        // with index i of the other. With photos in the first and third slots,
                        // files gets getImgLocalFile(0) and getImgLocalFile(2), and bitmaps gets
                        // those two slots' bitmaps.
                        List<Bitmap> bitmaps = new ArrayList<>();
                        List<File> files = new ArrayList<>();
                        //记录符合要求才进行插入，且插入之前要先判断是否有图片
                        if (orbitItem.isCanSave()) {
                            ImageView[] imageViews = new ImageView[]{firstImage, secondImage, thirdImage};
                            for (int i = 0; i < 3; i ++) {
                                if (imageViews[i].getTag() != null) {
                                    File file = orbitItem.getImgLocalFile(i);
                                    // The parent folder is created first, so the JPEG write on the
                                    // IO thread has a directory to write into.
                                    file.getParentFile().mkdirs();
                                    files.add(file);
                                    Bitmap bitmap = ((BitmapDrawable) imageViews[i].getDrawable()).getBitmap();
                                    bitmaps.add(bitmap);
                                }
                            }
                        }
                        // Writes run on an IO thread and the result comes back on the main thread.
                        // When no slot is filled, or the item cannot be saved, both lists are
                        // empty and the map step writes nothing.
                        Observable.just("")
                                .subscribeOn(Schedulers.io())
                                .map(s -> {
                                    for (int i = 0; i < bitmaps.size(); i ++) {
                                        BitmapUtils.saveAsJpeg(bitmaps.get(i), files.get(i));
                                    }
                                    return true;
                                })
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new SimpleObserver<Boolean>() {

                                    @Override
                                    public void onNext(Boolean aBoolean) {
                                        // The loaded list passed to saveOrbit is not read.
                                        // saveOrbit checks isCanSave again and either inserts and
                                        // posts OrbitCreatedEvent, or shows the too-short message.
                                        OrbitRepository.getInstance().loadOrbits(s -> saveOrbit(s));
                                        orbitItem = null;
                                        LoadingDialog.dismissLoading();
                                    }

                                    private void saveOrbit(List<OrbitItem> s) {
                                        if (orbitItem.isCanSave()) {
                                            OrbitRepository.getInstance().insert(orbitItem);
                                            EventBus.getDefault().post(new OrbitCreatedEvent(orbitItem));
                                        } else {
                                            ToastHelper.makeText(App.getInstance(), "总距离不足10米，不足以生成一条记录", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                    }
                    // Runs after both outcomes of the query, so the activity closes whether or not
                    // a record is saved. On success it is called right after the write is
                    // scheduled, without waiting for it.
                    getActivity().finish();
                }
            });
        }
    }

    /**
     * 百度轨迹停止回调，这里停止定位
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBdTraceStopFinishEvent(BdTraceStopEvent event) {
        // Location updates stop only when the trace stop event reports success.
        if (event.success) {
            LocationService.getInstance().stopLocation();
        }
    }

    /**
     * 点击图片框后，出现提示对话框，选择如何添加图片
     */
    private void showAddImageDialog() {
        // Option order matters because onAddImageOptionSelected goes by position: 0 is camera, 1
        // is gallery and 2 is remove. Remove is listed only when the slot's tag is set.
        List<String> args = new ArrayList<>();
        args.add("拍照");
        args.add("相册");
        if (selectedImage.getTag() != null) {
            args.add("移除此图");
        }
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
        builder.theme(Theme.LIGHT);
        builder.title("添加图片");
        builder.items(args);
        builder.itemsCallback((dialog, view, which, text) -> onAddImageOptionSelected(dialog, view, which, text));
        MaterialDialog dialog = builder.build();
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(AppUtils.dp2px(App.getInstance(), 6.0F));
        gradientDrawable.setColor(Color.WHITE);
        dialog.getWindow().setBackgroundDrawable(gradientDrawable);
        dialog.show();
    }

    private void onAddImageOptionSelected(MaterialDialog dialog, View view, int which, CharSequence text) {
        switch (which) {
        case 0:
            checkCameraPermission();
            break;
        case 1:
            // Several images may be picked, but onActivityResult uses only the first; request code
            // 101 identifies this result.
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");//相片类型
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            startActivityForResult(intent, 101);
            break;
        case 2:
            // Clearing the tag marks the slot empty, so it is skipped when photos are saved and
            // the remove option no longer appears for it.
            selectedImage.setImageResource(R.drawable.add_image);
            selectedImage.setTag(null);
            break;
        default:
            break;
        }
    }

    /**
     * 请求相机的动态权限
     */
    private void checkCameraPermission() {
        // Below Android 6.0 (M) the permission is granted at install time, so the camera opens
        // directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] perms = {Manifest.permission.CAMERA};
            if (EasyPermissions.hasPermissions(App.getInstance(), perms)) {
                launchCamera();
            } else {
                // Request code 18 must match the check in onPermissionsGranted, which launches the camera once the
                // permission is granted.
                EasyPermissions.requestPermissions(this, "需要您授予相机权限后才可以进行拍照", 18, perms);
            }
        } else {
            launchCamera();
        }
    }

    /**
     * 添加图片时拍照
     */
    private void launchCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        //判断是否有相机
        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
            // On Android 10 and above, an empty MediaStore image row is inserted and its URI is
            // handed to the camera, on external storage if mounted and internal storage otherwise.
            // Below that, a cache file named by the current time is used, shared through
            // FileProvider from Android 7.0 (N) up and as a plain file URI before.
            Uri photoUri;
            if (useScopedStorage) {
                //Android 10.0及以上版本
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    //SD卡已装入
                    photoUri = getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
                }
                else {
                    //SD卡不存在
                    photoUri = getActivity().getContentResolver().insert(MediaStore.Images.Media.INTERNAL_CONTENT_URI, new ContentValues());
                }
            } else {
                //Android 10.0以下版本
                File imageFile = StorageDirs.getCacheFile(getContext(), String.valueOf(System.currentTimeMillis()));
                imagePath = imageFile.getAbsolutePath();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    photoUri = FileProvider.getUriForFile(getContext(), App.getInstance().getPackageName() + ".fileprovider", imageFile);
                }
                else {
                    photoUri = Uri.fromFile(imageFile);
                }
            }
            imageUri = photoUri;
            // ContentResolver.insert can return null, in which case the camera is not launched.
            if (imageUri != null) {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                // The write grant lets the camera app write into the given URI; request code 16
                // identifies this result in onActivityResult.
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                startActivityForResult(intent, 16);
            }
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // 18 matches the request made in checkCameraPermission, so a grant continues straight into
        // the camera.
        if (requestCode == 18) {
            launchCamera();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // A toast appears only for permanent denial; an ordinary denial does nothing.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            ToastHelper.makeText(App.getInstance(), "权限被拒绝", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results go to EasyPermissions for the camera request and to LocationService for its
        // location request, so both flows see every result.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);

        LocationService.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            List<String> imagePathList = new ArrayList<>();
            if (data != null) {
                // Multiple picks arrive as ClipData, and a single pick arrives through getData.
                if (data.getClipData() != null) {
                    for (int i = 0; i < data.getClipData().getItemCount(); i++) {
                        ClipData.Item item = data.getClipData().getItemAt(i);
                        imagePathList.add(MediaPathResolver.getPath(App.getInstance(), item.getUri()));
                    }
                }
                else {
                    //仅选了一张
                    imagePathList.add(MediaPathResolver.getPath(App.getInstance(), data.getData()));
                }

                //根据路径列表，设置图片
                //处理只会取第一张
                Bitmap bitmap = MediaPathResolver.decodeSampledBitmap(imagePathList.get(0), 1024, 1024);
                selectedImage.setImageBitmap(bitmap);
                // Tag 1 marks the slot as filled; elsewhere only the tag's presence is checked,
                // not its value.
                selectedImage.setTag(1);
            }
        } else if (requestCode == 16 && resultCode == Activity.RESULT_OK) {
            // The camera wrote into imageUri or imagePath, whichever launchCamera prepared for
            // this Android version.
            if (useScopedStorage) {
                //Android 10.0及以上版本
                selectedImage.setImageURI(imageUri);
            }
            else {
                Bitmap bitmap = MediaPathResolver.decodeSampledBitmap(imagePath, 1024, 1024);
                selectedImage.setImageBitmap(bitmap);
            }
            selectedImage.setTag(1);
        } else if (requestCode == 16 && useScopedStorage && imageUri != null) {
            // A capture that did not return OK on Android 10 and above leaves the empty MediaStore
            // row that launchCamera inserted, so that row is deleted here.
            getActivity().getContentResolver().delete(imageUri, null, null);
        }
    }
}
