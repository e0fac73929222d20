/*
 * Shows one recorded track: the track's stored statistics are written into text views, its point
 * history is fetched from the Baidu trace service, and the result is drawn on a Baidu map as a
 * blue line with start and end markers. The point query runs 500 ms after the view is built and
 * again on each refresh press, using the processing options ticked in four check boxes. Three
 * photo slots belong to the track, one file per slot. A slot's picture comes from the camera or
 * the gallery, is written to that slot's file on a background thread, and each change is announced
 * on the EventBus. While the view exists, a 5-second timer asks the location service for fresh
 * fixes, and an orientation sensor manager tied to the lifecycle moves the user's own location
 * marker.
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
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.afollestad.materialdialogs.DialogAction;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.trace.LBSTraceClient;
import com.baidu.trace.api.track.HistoryTrackRequest;
import com.baidu.trace.api.track.HistoryTrackResponse;
import com.baidu.trace.api.track.OnTrackListener;
import com.baidu.trace.api.track.SupplementContent;
import com.baidu.trace.api.track.SupplementMode;
import com.baidu.trace.api.track.TrackPoint;
import com.baidu.trace.model.ProcessOption;
import com.baidu.trace.model.SortType;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.core.event.OrbitImageUpdatedEvent;
import com.dramenix.dragonmap.common.ui.BaseFragment;
import com.dramenix.dragonmap.common.ui.CommonActivity;
import app.dialog2.LoadingDialog;
import com.dramenix.dragonmap.model.common.SimpleObserver;
import com.dramenix.dragonmap.model.orbit.OrbitItem;
import com.dramenix.dragonmap.model.user.UserProxy;
import com.dramenix.dragonmap.ui.home.online.OnlineOrientationSensorManager;
import com.dramenix.dragonmap.core.event.OrbitDeletedEvent;
import com.dramenix.dragonmap.core.location.LocationService;
import app.support.AppUtils;
import com.dramenix.dragonmap.util.base.WindowUtils;
import com.dramenix.dragonmap.util.base.BitmapUtils;
import com.dramenix.dragonmap.util.base.DateUtils2;
import com.dramenix.dragonmap.util.base.JsonUtil;
import app.util.file.MediaPathResolver;
import app.util.file.StorageDirs;
import app.map.ToastHelper;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Implements Observer<Long> so the fragment itself receives the ticks of the 5-second interval
 * started in startPeriodicUpdate, and PermissionCallbacks so EasyPermissions can report the camera
 * permission result back here.
 */
public class OrbitPreviewFragment extends BaseFragment implements View.OnClickListener,
        EasyPermissions.PermissionCallbacks, Observer<Long> {
    private ViewGroup rootView;
    private OrbitItem orbitItem;
    private MapView mapView;
    private BaiduMap baiduMap;
    private LBSTraceClient traceClient;
    /**
     * Static, so one slot is shared by every instance of this class; onSubscribe overwrites it
     * with the newest timer subscription and onDestroy disposes whatever it holds.
     */
    private static Disposable disposable;
    private BitmapDescriptor startIcon;
    private BitmapDescriptor endIcon;
    private CheckBox denoiseCheckBox;
    private CheckBox vacuateCheckBox;
    private CheckBox mapMatchCheckBox;
    private CheckBox processedCheckBox;
    private ImageView firstPhotoView;
    private ImageView secondPhotoView;
    private ImageView thirdPhotoView;
    /**
     * The photo slot the user last tapped; camera, gallery, save and remove actions all act on
     * this view, so it must be set (by onClick or restored state) before any of them run.
     */
    private ImageView selectedPhotoView;
    private OnlineOrientationSensorManager orientationSensorManager;
    /**
     * 请求标识
     */
    int tag = 1;
    /**
     * Holds the polyline overlay of the last drawn route so an empty redraw can remove it; it is
     * null when no multi-point route is on screen.
     */
    public Overlay routeOverlay = null;
    /**
     * Fixed once at construction: true on API 29 (Q) and later, where camera output goes to a
     * MediaStore entry instead of a file in the app cache.
     */
    private boolean useScopedStorage = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    /**
     * Target of the pending camera capture; kept across recreation in onSaveInstanceState so the
     * result and a cancel cleanup still find it.
     */
    private Uri captureUri;
    /**
     * File path used as the camera target only in the pre-scoped-storage branch; onActivityResult
     * decodes the captured picture from this path.
     */
    private String capturePath;

    /**
     * Callers must put the track as JSON under "params_data"; onCreate parses it back into an
     * OrbitItem.
     */
    public static OrbitPreviewFragment newInstance(Bundle args) {
        OrbitPreviewFragment orbitPreviewFragment = new OrbitPreviewFragment();
        orbitPreviewFragment.setArguments(args);
        return orbitPreviewFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Status bar styling is best effort; any exception is only printed so the screen still
        // opens.
        try {
            WindowUtils.setStatusBarLightMode(true, getActivity().getWindow());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Without arguments the host activity is finished and orbitItem stays null, so nothing
        // below may rely on it in that case.
        if (getArguments() != null) {
            // A missing key yields an empty string, which is passed as is to JsonUtil.fromJson.
            String orbitData = getArguments().getString("params_data", "");
            orbitItem = JsonUtil.fromJson(orbitData, OrbitItem.class);
        } else {
            getActivity().finish();
        }
        // Needed for onCreateOptionsMenu to be called, which adds the delete action.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.toolbar_menu_delete, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        rootView = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.orbit_preview_fragment,
                container, false);
        // 轨迹客户端
        traceClient = new LBSTraceClient(App.getInstance());
        // Marker icons are built once here and reused by every drawRoute call.
        startIcon = BitmapDescriptorFactory.fromResource(R.mipmap.icon_start);
        endIcon = BitmapDescriptorFactory.fromResource(R.mipmap.icon_end);
        // Order matters: the map and views must exist before the delayed query, because
        // queryHistoryTrack reads the check boxes and drawRoute uses baiduMap.
        initToolbar();
        initMap();
        bindViews();
        // After the activity was recreated while the camera or gallery was open, the result goes
        // to the same slot and capture target.
        if (savedInstanceState != null) {
            // Restored after bindViews because findViewById needs the inflated layout; this brings
            // back the slot and capture target that were pending when the activity was recreated.
            selectedPhotoView = rootView.findViewById(savedInstanceState.getInt("selected_photo"));
            capturePath = savedInstanceState.getString("capture_path");
            captureUri = savedInstanceState.getParcelable("capture_uri");
        }
        // The interval subscribes this fragment, so the disposable is stored through onSubscribe
        // and released in onDestroy.
        startPeriodicUpdate();
        // The first query is delayed by 500 ms instead of running at once inside onCreateView.
        rootView.postDelayed(() -> reloadTrack(), 500);
        // The sensor manager is lazily created and then follows the fragment lifecycle; its
        // callback feeds updateMyLocation.
        getLifecycle().addObserver(getOrientationSensorManager());
        return rootView;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the view id is saved; onCreateView looks the view up again by this id.
        if (selectedPhotoView != null) {
            outState.putInt("selected_photo", selectedPhotoView.getId());
        }
        outState.putString("capture_path", capturePath);
        outState.putParcelable("capture_uri", captureUri);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The map view and trace client are released here, and the client reference is cleared.
        if (mapView != null) {
            mapView.onDestroy();
        }
        if (traceClient != null) {
            traceClient.clear();
            traceClient = null;
        }
        // Stops the 5-second location ticks; without this onNext would keep running after the
        // screen is gone.
        if (disposable != null) {
            disposable.dispose();
            disposable = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the delete item opens a confirmation dialog; the method always returns the
        // superclass result, so other items such as home-as-up are handled there.
        if (item.getItemId() == R.id.menu_action_delete) {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
            builder.theme(Theme.LIGHT);
            builder.title("提示");
            builder.content("您确定要删除这条轨迹吗？");
            builder.negativeText(R.string.cancel);
            builder.positiveText(R.string.confirm);
            // Deletion runs only on the positive button; cancel simply closes the dialog.
            builder.onPositive((MaterialDialog dialog, DialogAction which) -> {
                onDeleteConfirmed(dialog, which);
            });
            MaterialDialog materialDialog = builder.build();
            // Gives the dialog a white background with 7 dp rounded corners in place of its
            // default window background.
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setCornerRadius(AppUtils.dp2px(App.getInstance(), 7));
            gradientDrawable.setColor(Color.WHITE);
            materialDialog.getWindow().setBackgroundDrawable(gradientDrawable);
            materialDialog.show();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mapView != null) {
            mapView.onPause();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @androidx.annotation.NonNull String[] permissions,
            @androidx.annotation.NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 将权限交给EasyPermissions处理
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, OrbitPreviewFragment.this);
        // The same result is also passed to LocationService so its own permission requests can
        // continue.
        LocationService.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mapView != null) {
            mapView.onResume();
        }
    }

    private void onDeleteConfirmed(MaterialDialog dialog, DialogAction which) {
        // The orbit list is loaded first; deletion happens in its callback, and the delivered list
        // is not read there.
        OrbitRepository.getInstance().loadOrbits(files -> deleteTrackAndExit(files));
    }

    /**
     * 储存轨迹照片
     */
    private Boolean savePhoto(String p) throws Exception {
        // The slot index 0 to 2 comes from the keyed tag set in bindViews and picks which local
        // file of the track is written.
        int selectedIndex = (int) selectedPhotoView.getTag(R.id.tag_view_data);
        File tempFile = orbitItem.getImgLocalFile(selectedIndex);
        // Creates the slot file's directory if it is missing so the JPEG write does not fail on a
        // fresh install.
        tempFile.getParentFile().mkdirs();
        BitmapDrawable selectedBitmapDrawable = (BitmapDrawable) selectedPhotoView.getDrawable();
        // Runs on the io scheduler from savePhotosAndNotify; any exception here ends up in that
        // observer's onError and shows the save-failed toast.
        BitmapUtils.saveAsJpeg(selectedBitmapDrawable.getBitmap(), tempFile);
        return false;
    }

    private void onPhotoMenuSelected(int index, MaterialDialog dialog, View itemView, int position,
            CharSequence text) {
        // Positions follow the list built in showPhotoOptions: 0 camera, 1 gallery, and only when
        // the slot already shows a photo, 2 enlarge and 3 remove.
        switch (position) {
        case 0: {
            checkCameraPermissionAndOpen();
            break;
        }
        case 1: {
            // Request code 101 is matched in onActivityResult; several images may be chosen, but
            // only the first one is used there.
            Intent photoIntent = new Intent(Intent.ACTION_GET_CONTENT);
            photoIntent.setType("image/*");
            photoIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            startActivityForResult(photoIntent, 101);
            break;
        }
        case 2: {
            // Collects the files of all three slots that exist on disk so the preview dialog can
            // page through them.
            List<String> photoFileList = new ArrayList<>();
            for (int i = 0; i <= 2; i++) {
                File imgFile = orbitItem.getImgLocalFile(i);
                if (imgFile.exists()) {
                    photoFileList.add(imgFile.getAbsolutePath());
                }
            }
            // The start page is the tapped slot's position in that filtered list, e.g. if only
            // slots 0 and 2 have files and slot 2 was tapped, the dialog opens at page 1.
            String selectedFilePath = orbitItem.getImgLocalFile(index).getAbsolutePath();
            PhotoPreviewDialog.create(getActivity(), photoFileList,
                    photoFileList.indexOf(selectedFilePath)).show();
            break;
        }
        case 3: {
            // Clears the plain tag, which marks an empty slot for showPhotoOptions; the keyed
            // index tag read on the next line is kept.
            selectedPhotoView.setImageResource(R.mipmap.ic_add_photo);
            selectedPhotoView.setTag(null);
            int selectedIndex = (int) selectedPhotoView.getTag(R.id.tag_view_data);
            File tempFile = orbitItem.getImgLocalFile(selectedIndex);
            // Deletes the slot's file and then posts the image update event so other screens can
            // refresh.
            tempFile.delete();
            EventBus.getDefault().post(new OrbitImageUpdatedEvent());
            break;
        }
        default:
            break;
        }
    }

    private void queryHistoryTrack() {
        // The loading dialog is dismissed in onHistoryTrackCallback, which runs for both success
        // and failure.
        LoadingDialog.showLoading(getActivity());
        long startTime = orbitItem.getStartTime();
        long endTime = orbitItem.getStopTime();
        // Each query gets the next value of tag (starting at 1), the fixed service id and the
        // current user's uid as the entity; start and end times are divided by 1000, with integer
        // truncation, before being sent. Only page 1 with up to 5000 points is requested, in
        // ascending time order.
        HistoryTrackRequest historyTrackRequest = new HistoryTrackRequest();
        // 设置请求标识
        historyTrackRequest.setTag(tag++);
        // 设置轨迹服务ID
        historyTrackRequest.setServiceId(229781L);
        // 设置entity标识
        historyTrackRequest.setEntityName(UserProxy.getInstance().getUser().getUid());
        // 设置开始时间
        historyTrackRequest.setStartTime(startTime / 1000);
        // 设置结束时间
        historyTrackRequest.setEndTime(endTime / 1000);
        // 设置分页index
        historyTrackRequest.setPageIndex(1);
        // 设置里程补偿方式
        historyTrackRequest.setSupplementMode(SupplementMode.straight);
        // 设置返回结果内容
        historyTrackRequest.setSupplementContent(SupplementContent.distance_and_points);
        // 设置分页size
        historyTrackRequest.setPageSize(5000);
        // 设置正序倒序
        historyTrackRequest.setSortType(SortType.asc);
        // The denoise, vacuate and map-match flags come from the check boxes at the moment of the
        // query, so a refresh after toggling them fetches a differently processed track.
        ProcessOption processOption = new ProcessOption();
        processOption.setNeedDenoise(denoiseCheckBox.isChecked());
        processOption.setNeedVacuate(vacuateCheckBox.isChecked());
        processOption.setNeedMapMatch(mapMatchCheckBox.isChecked());
        // 设置是否返回纠偏后轨迹数据
        historyTrackRequest.setProcessed(processedCheckBox.isChecked());
        // Processing radius threshold of 100 is passed to the trace service as part of the process
        // option.
        processOption.setRadiusThreshold(100);
        historyTrackRequest.setProcessOption(processOption);
        // Called with the service response; status 0 with a non-zero total counts as success.
        OnTrackListener onTrackListener = new OnTrackListener() {
            @Override
            public void onHistoryTrackCallback(HistoryTrackResponse historyTrackResponse) {
                LoadingDialog.dismissLoading();
                // Any other status, or a total of 0, shows a failure toast and closes the screen.
                if (historyTrackResponse.getStatus() == 0 && historyTrackResponse.getTotal() != 0) {
                    List<TrackPoint> pointList = historyTrackResponse.getTrackPoints();
                    // A successful response without a point list leaves the map as it is.
                    if (pointList == null) {
                        return;
                    }
                    List<LatLng> latLngList = new ArrayList<>();
                    for (TrackPoint trackPoint : pointList) {
                        // Points within 0.01 of zero in both latitude and longitude are skipped,
                        // e.g. (0.004, -0.002) is dropped while (0.004, 116.4) is kept.
                        if (!isZeroLocation(
                                trackPoint.getLocation().getLatitude(),
                                trackPoint.getLocation().getLongitude())) {
                            com.baidu.trace.model.LatLng ll = trackPoint
                                    .getLocation();
                            LatLng latLng = new LatLng(ll.latitude, ll.longitude);
                            latLngList.add(latLng);
                        }
                    }
                    // Points were requested in ascending order, so drawRoute treats the first
                    // point as the start.
                    drawRoute(latLngList, SortType.asc);
                } else {
                    ToastHelper.makeText(App.getInstance(), "拉取数据失败，请重试", Toast.LENGTH_SHORT).show();
                    getActivity().finish();
                }
            }
        };
        // The request is sent through the client created in onCreateView; traceClient is null
        // after onDestroy.
        traceClient.queryHistoryTrack(historyTrackRequest, onTrackListener);
    }

    private void checkCameraPermissionAndOpen() {
        // Before API 23 (M) runtime permissions do not exist, so the camera opens directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] perms = { Manifest.permission.CAMERA };
            if (EasyPermissions.hasPermissions(App.getInstance(), perms)) {
                openCamera();
            } else {
                // Request code 18 is matched in onPermissionsGranted, which opens the camera once
                // the user allows it.
                EasyPermissions.requestPermissions(this, "需要您授予相机权限后才可以进行拍照", 18, perms);
            }
        } else {
            openCamera();
        }
    }

    private void openCamera() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri photoURI = null;
        // If no app can handle the capture intent, nothing happens and no target is created.
        if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            // From API 29 (Q) on, an empty MediaStore image row is inserted as the camera's output
            // target.
            if (useScopedStorage) {
                // External storage is used when mounted, otherwise the internal images collection.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    photoURI = getActivity().getContentResolver().insert(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
                } else {
                    photoURI = getActivity().getContentResolver().insert(
                            MediaStore.Images.Media.INTERNAL_CONTENT_URI, new ContentValues());
                }
            } else {
                // Below API 29 the picture goes to a cache file named after the current
                // milliseconds, and its path is kept for decoding later.
                File photoFile = StorageDirs.getCacheFile(getContext(),
                        String.valueOf(System.currentTimeMillis()));
                capturePath = photoFile.getAbsolutePath();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    photoURI = FileProvider.getUriForFile(getContext(),
                            App.getInstance().getPackageName() + ".fileprovider", photoFile);
                } else {
                    photoURI = Uri.fromFile(photoFile);
                }
            }
            // Stored even when null so a later cancel does not act on an older target.
            captureUri = photoURI;
            // The camera is launched only when a target URI exists; request code 16 is handled in
            // onActivityResult.
            if (photoURI != null) {
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                // Lets the camera app write into the content URI.
                takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                startActivityForResult(takePictureIntent, 16);
            }
        }
    }

    private void showPhotoOptions(int index) {
        List<String> cmdList = new ArrayList<>();
        cmdList.add("拍照");
        cmdList.add("相册");
        // The plain tag is non-null only when the slot shows a photo (set to 1 on load, pick or
        // capture), so enlarge and remove are offered only then.
        if (selectedPhotoView.getTag() != null) {
            cmdList.add("放大查看");
            cmdList.add("移除此图");
        }

        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
        builder.theme(Theme.LIGHT);
        builder.title("选择操作");
        builder.items(cmdList);
        // The slot index is captured with the lambda and passed through to onPhotoMenuSelected.
        builder.itemsCallback((dialog, itemView, position, text) -> onPhotoMenuSelected(index, dialog, itemView,
                position, text));

        MaterialDialog materialDialog = builder.build();
        // 设置Material Dialog圆角背景颜色
        GradientDrawable gradientDrawable = new GradientDrawable();
        // White background with 6 dp rounded corners for the options dialog.
        gradientDrawable.setCornerRadius(AppUtils.dp2px(App.getInstance(), 6));
        gradientDrawable.setColor(Color.WHITE);
        materialDialog.getWindow().setBackgroundDrawable(gradientDrawable);
        materialDialog.show();
    }

    private void startPeriodicUpdate() {
        // Emits every 5000 ms; ticks are delivered on the main thread to this fragment's onNext.
        Observable.interval(5000, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(this);
    }

    private void bindViews() {
        TextView orbitTimeView = rootView.findViewById(R.id.tv_track_time);
        TextView totalDistanceView = rootView.findViewById(R.id.tv_total_distance);
        TextView totalSecondView = rootView.findViewById(R.id.tv_second_count);
        TextView startFormattedAddressView = rootView.findViewById(R.id.tv_start_formatted_address);
        TextView averageSpeedView = rootView.findViewById(R.id.tv_average_speed);
        TextView endFormattedAddressView = rootView.findViewById(R.id.tv_end_formatted_address);
        // Fills the summary from the stored OrbitItem fields without any network call.
        orbitTimeView.setText(DateUtils2.formatDateTime(orbitItem.getCreateTime()));
        // Below 1000 the distance is shown as a whole number of metres, otherwise in kilometres
        // with one decimal, e.g. 850 shows "850米" and 12345 shows "12.3公里".
        if (orbitItem.getDistance() < 1000) {
            totalDistanceView.setText(((int) orbitItem.getDistance()) + "米");
        } else {
            totalDistanceView.setText(
                    String.format("%.1f", (orbitItem.getDistance() / 1000.0)) + "公里");
        }
        totalSecondView.setText(orbitItem.getFormatSecondStr());
        startFormattedAddressView.setText(orbitItem.getStartAddress());
        endFormattedAddressView.setText(orbitItem.getEndAddress());
        // Distance divided by duration, times 3600, divided by 1000, printed with one decimal.
        averageSpeedView
                .setText(String.format("%.1f", ((orbitItem.getDistance() / orbitItem.getSecond() * 3600.0)
                        / 1000.0)));
        denoiseCheckBox = rootView.findViewById(R.id.cb_denoise);
        vacuateCheckBox = rootView.findViewById(R.id.cb_vacuate);
        mapMatchCheckBox = rootView.findViewById(R.id.cb_map_match);
        processedCheckBox = rootView.findViewById(R.id.cb_processed);
        rootView.findViewById(R.id.btn_refresh).setOnClickListener(view -> onRefreshClick(view));
        rootView.findViewById(R.id.image_btn_photo_1)
                .setOnClickListener(OrbitPreviewFragment.this);
        rootView.findViewById(R.id.image_btn_photo_2)
                .setOnClickListener(OrbitPreviewFragment.this);
        rootView.findViewById(R.id.image_btn_photo_3)
                .setOnClickListener(OrbitPreviewFragment.this);
        firstPhotoView = rootView.findViewById(R.id.image_1);
        secondPhotoView = rootView.findViewById(R.id.image_2);
        thirdPhotoView = rootView.findViewById(R.id.image_3);
        // The keyed tag stores each slot's index 0 to 2, which savePhoto and the remove action use
        // to pick the file.
        firstPhotoView.setTag(R.id.tag_view_data, 0);
        secondPhotoView.setTag(R.id.tag_view_data, 1);
        thirdPhotoView.setTag(R.id.tag_view_data, 2);
        // Each slot maps to the track's local image file for that index.
        List<File> tempFileList = new ArrayList<>();
        for (int i = 0; i <= 2; i++) {
            tempFileList.add(orbitItem.getImgLocalFile(i));
        }
        ImageView[] photoButtonList = { firstPhotoView, secondPhotoView, thirdPhotoView };
        for (int i = 0; i < tempFileList.size(); i++) {
            File tempFile = tempFileList.get(i);
            ImageView photoButton = photoButtonList[i];
            // Only slots whose file exists get a picture; others keep their layout image and a
            // null plain tag.
            if (tempFile.exists()) {
                // Memory and disk caching are both skipped so a replaced file at the same path is
                // read again instead of an old cached image.
                Glide.with(App.getInstance()).load(tempFile.getAbsoluteFile()).skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE).into(photoButton);
                // Marks the slot as filled, which adds the enlarge and remove options.
                photoButton.setTag(1);
            }
        }
    }

    private void initMap() {
        mapView = (MapView) rootView.findViewById(R.id.map_view);
        baiduMap = mapView.getMap();
        UiSettings uiSettings = baiduMap.getUiSettings();
        // Rotation gestures are off, the compass is on and the built-in zoom buttons are hidden.
        uiSettings.setRotateGesturesEnabled(false);
        uiSettings.setCompassEnabled(true);
        mapView.showZoomControls(false);
        // 开启定位图层
        baiduMap.setMyLocationEnabled(true);
        // NORMAL mode keeps the camera from following the user, true enables the direction arrow,
        // and null keeps the default location icon.
        MyLocationConfiguration config = new MyLocationConfiguration(
                MyLocationConfiguration.LocationMode.NORMAL, true, null);
        baiduMap.setMyLocationConfiguration(config);
        // 实时路况
        baiduMap.setTrafficEnabled(true);
        // 室内图
        baiduMap.setIndoorEnable(true);
    }

    private void initToolbar() {
        // The host activity must be a CommonActivity, since the toolbar is installed as its
        // support action bar.
        CommonActivity activity = (CommonActivity) getActivity();
        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        toolbar.setTitle("轨迹详情");
        activity.setSupportActionBar(toolbar);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        activity.getSupportActionBar().setHomeAsUpIndicator(R.mipmap.arrow_back_black);
    }

    private boolean isNearZero(double val) {
        // Counts a coordinate as zero when it is less than 0.01 from it in either direction.
        return Math.abs(val - 0.0) < 0.01;
    }

    private boolean isZeroLocation(double latitude, double longitude) {
        // Both coordinates must be near zero; a point on the equator or on the prime meridian
        // alone still counts as valid.
        return isNearZero(latitude) && isNearZero(longitude);
    }

    private void updateMyLocation(float direction, int drawableResId) {
        if (baiduMap != null) {
            // Uses the latest fix held by LocationService together with the sensor's direction;
            // the second callback value is passed as the accuracy.
            MyLocationData locData = new MyLocationData.Builder()
                    .latitude(LocationService.getInstance().getLocationInfo().getLatitude())
                    .longitude(LocationService.getInstance().getLocationInfo().getLongitude())
                    .direction(direction)
                    .accuracy(drawableResId)
                    .build();
            baiduMap.setMyLocationData(locData);
        }
    }

    private void onRefreshClick(View view) {
        queryHistoryTrack();
    }

    private void deleteTrackAndExit(List files) {
        // Removes the track from the repository, tells listeners its id was deleted, then closes
        // the screen.
        OrbitRepository.getInstance().deleteOrbit(orbitItem.getId());
        EventBus.getDefault().post(new OrbitDeletedEvent(orbitItem.getId()));
        getActivity().finish();
    }

    @Override
    public void onError(Throwable e) {

    }

    @Override
    public void onComplete() {

    }

    private void reloadTrack() {
        queryHistoryTrack();
    }

    @Override
    public void onNext(Long num) {
        // Each timer tick asks for a new fix only while the location service is running.
        if (LocationService.isStarted()) {
            LocationService.getInstance().requestLocation();
        }
    }

    public void savePhotosAndNotify() {
        LoadingDialog.showLoading(getActivity());
        // The save runs on the io thread and its result is delivered on the main thread, where the
        // loading dialog shown above is dismissed in both outcomes.
        Observable.just("").subscribeOn(Schedulers.io()).map(p -> savePhoto(p))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleObserver<Boolean>() {
                    @Override
                    public void onNext(Boolean value) {
                        LoadingDialog.dismissLoading();
                        // The boolean result is not read; any successful emission announces the
                        // image change.
                        EventBus.getDefault().post(new OrbitImageUpdatedEvent());
                    }

                    @Override
                    public void onError(Throwable e) {
                        LoadingDialog.dismissLoading();
                        ToastHelper.makeText(App.getInstance(), "保存失败", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    public void onSubscribe(Disposable d) {
        // Called once when the interval starts.
        disposable = d;
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Only a permanent denial shows a toast; a plain denial lets the user be asked again on
        // the next try.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            ToastHelper.makeText(App.getInstance(), "权限被拒绝", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        switch (requestCode) {
        // 18 is the camera request made in checkCameraPermissionAndOpen.
        case 18:
            openCamera();
            break;
        default:
            break;
        }
    }

    /**
     * 移动地图
     *
     * @param latLng
     *            移动的经纬度
     */
    public void moveCamera(LatLng latLng, float zoom) {
        MapStatus.Builder builder = new MapStatus.Builder();
        // Animates to the point at the given zoom level instead of jumping.
        baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.target(latLng)
                .zoom(zoom).build()));
    }

    /**
     * 将地图显示范围刷新到刚好容纳轨迹范围
     */
    public void zoomToBounds(List<LatLng> latLngs) {
        // Nothing to frame for a null or empty list, so the camera stays where it is.
        if (latLngs == null || latLngs.isEmpty()) {
            return;
        }
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (LatLng latLng : latLngs) {
            builder.include(latLng);
        }
        // The bottom bar height is used as bottom padding so the route is not hidden behind it;
        // left and right get 100 and top gets 0.
        int bottomBoundary = (int) getResources().getDimension(R.dimen.bottombar_height);
        baiduMap.animateMapStatus(
                MapStatusUpdateFactory.newLatLngBounds(builder.build(), 100, 0, 100, bottomBoundary));
    }

    /**
     * 重新绘制轨迹（清空地图、绘制里程覆盖轨迹、起点终点覆盖轨迹）
     *
     * @param points
     *            定位点集合
     * @param sortType
     *            正序|倒序
     */
    public void drawRoute(final List<LatLng> points, SortType sortType) {
        // Clearing first removes every overlay, markers and line alike, so each call draws from
        // scratch.
        baiduMap.clear();
        // With no points only the stale route reference is dropped and the map stays empty.
        if (null == points || points.size() == 0) {
            if (routeOverlay != null) {
                routeOverlay.remove();
                routeOverlay = null;
            }
            return;
        } else if (points.size() == 1) {
            // 覆盖物选项 - 描绘起点经纬度
            MarkerOptions endOptions = new MarkerOptions()
                    .position(points.get(0))
                    .icon(startIcon)
                    .zIndex(9)
                    .draggable(true);
            // A single point gets only the start icon and a fixed zoom of 18, since there is no
            // line or bounds to show.
            baiduMap.addOverlay(endOptions);
            moveCamera(points.get(0), 18);
            return;
        }
        LatLng startPoint;
        LatLng finishPoint;
        // For ascending order the first point is the start, e.g. points A, B, C give start A and
        // end C; for any other order it is C and A.
        if (SortType.asc == sortType) {
            startPoint = points.get(0);
            finishPoint = points.get(points.size() - 1);
        } else {
            startPoint = points.get(points.size() - 1);
            finishPoint = points.get(0);
        }
        // 覆盖物选项 - 描绘起点经纬度
        MarkerOptions startOptions = new MarkerOptions()
                .position(startPoint)
                .icon(startIcon)
                .zIndex(9)
                .draggable(true);
        // 覆盖物选项 - 描绘终点经纬度
        MarkerOptions endOptions = new MarkerOptions()
                .position(finishPoint)
                .icon(endIcon)
                .zIndex(9)
                .draggable(true);
        // The line is 10 pixels wide and blue and passes through every point in list order.
        PolylineOptions polyline = new PolylineOptions()
                .width(10)
                .color(Color.BLUE)
                .points(points);
        // 覆盖物添加至地图
        baiduMap.addOverlay(startOptions);
        baiduMap.addOverlay(endOptions);
        // 添加覆盖物
        // 轨迹在地图进行操作时，用于显示的覆盖物
        routeOverlay = baiduMap.addOverlay(polyline);
        // Frames the map so all points fit inside the padded area.
        zoomToBounds(points);
    }

    /**
     * 获取方向传感器对象
     *
     * @return orientationSensorManager
     */
    public OnlineOrientationSensorManager getOrientationSensorManager() {
        // Created on first use so onCreateView and any later caller share one instance.
        if (orientationSensorManager == null) {
            // Each sensor update redraws the user's location marker with the new direction.
            orientationSensorManager = new OnlineOrientationSensorManager((direction, drawableResId) -> {
                updateMyLocation(direction, drawableResId);
            });
        }
        return orientationSensorManager;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Gallery result: a multi-select result carries ClipData, a single pick carries getData,
        // and each URI is turned into a file path.
        if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            List<String> logo = new ArrayList<>();
            if (data != null) {
                if (data.getClipData() != null) {
                    for (int i = 0; i < data.getClipData().getItemCount(); i++) {
                        ClipData.Item item = data.getClipData().getItemAt(i);
                        logo.add(MediaPathResolver.getPath(App.getInstance(), item.getUri()));
                    }
                } else {
                    logo.add(MediaPathResolver.getPath(App.getInstance(), data.getData()));
                }
                // Only the first picked image is decoded, sampled to about 1024 by 1024 pixels,
                // and shown in the selected slot.
                Bitmap myBitmap = MediaPathResolver.decodeSampledBitmap(logo.get(0), 1024, 1024);
                selectedPhotoView.setImageBitmap(myBitmap);
                selectedPhotoView.setTag(1);
                savePhotosAndNotify();
            }
        } else if (requestCode == 16 && resultCode == Activity.RESULT_OK) {
            // Camera result: with scoped storage the picture is read from the MediaStore URI,
            // otherwise decoded from the cache file path.
            if (useScopedStorage) {
                selectedPhotoView.setImageURI(captureUri);
            } else {
                Bitmap myBitmap = MediaPathResolver.decodeSampledBitmap(capturePath, 1024, 1024);
                selectedPhotoView.setImageBitmap(myBitmap);
            }
            // Marks the slot as filled and writes its picture to the slot's file.
            selectedPhotoView.setTag(1);
            savePhotosAndNotify();
        } else if (requestCode == 16 && useScopedStorage && captureUri != null) {
            // A camera request that did not return OK under scoped storage leaves the inserted
            // MediaStore row empty, so it is deleted here.
            getActivity().getContentResolver().delete(captureUri, null, null);
            captureUri = null;
        }
    }

    @Override
    public void onClick(View v) {
        // Records which slot was tapped before opening its options, since later steps act on
        // selectedPhotoView.
        switch (v.getId()) {
        case R.id.image_btn_photo_1:
            selectedPhotoView = firstPhotoView;
            showPhotoOptions(0);
            break;
        case R.id.image_btn_photo_2:
            selectedPhotoView = secondPhotoView;
            showPhotoOptions(1);
            break;
        case R.id.image_btn_photo_3:
            selectedPhotoView = thirdPhotoView;
            showPhotoOptions(2);
            break;
        default:
            break;
        }
    }
}
