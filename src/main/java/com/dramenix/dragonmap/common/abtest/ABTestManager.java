/*
 * Assigns the device to an A/B bucket and answers experiment flags for it. init must run first: it
 * reads the bucket from shared preferences, drawing and storing one the first time. It then parses
 * the JSON asset and keeps the group whose range contains the bucket. The getters throw until a
 * group is held, and they keep throwing when no range covers the bucket.
 */
package com.dramenix.dragonmap.common.abtest;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.common.abtest.model.ABTestData;
import com.dramenix.dragonmap.common.abtest.model.ABTestGroupData;
import com.dramenix.dragonmap.util.base.GsonUtil;
import com.dramenix.dragonmap.util.base.SharedPreferencesUtil;

import app.support.AppUtils;
import app.util.file.AssetFileReader;

import java.util.Random;

/**
 * ABTest 实验管理类
 */
public class ABTestManager {

    private static volatile ABTestManager instance;
    private int groupId;
    private static final String DISK_CACHE_FILE_NAME = "abtestDiskCache";
    private ABTestGroupData curGroupData;

    public static ABTestManager getInstance() {
        if (instance == null) {
            synchronized (ABTestManager.class) {
                if (instance == null) {
                    instance = new ABTestManager();
                }
            }
        }
        return instance;
    }

    public void init(Application application, String groupConfigAssetPath) {
        if (TextUtils.isEmpty(groupConfigAssetPath)) {
            throw new RuntimeException("缺少必要的参数，请设置!");
        }
        initGroupId(application);
        initGroupDataFromAssetsOrDisk(application, groupConfigAssetPath);
    }

    private void initGroupId(Context context) {
        // -1 means no stored bucket; a stored bucket is reused, so the device stays in the same
        // group across launches.
        int groupId = (int) SharedPreferencesUtil.getParams(context, "key_ab_test_group_id", -1L);
        if (groupId < 0) {
            // nextInt(10) yields a bucket from 0 to 9 inclusive.
            groupId = new Random().nextInt(10);
            SharedPreferencesUtil.putParams(context, "key_ab_test_group_id", groupId);
        }
        this.groupId = groupId;
    }

    private void initGroupDataFromAssetsOrDisk(Context context, String groupConfigPath) {
        String groupConfig = AssetFileReader.readAsset(context, groupConfigPath);
        ABTestData abTestData = GsonUtil.fromJson(groupConfig, ABTestData.class);
        curGroupData = abTestData.getCurrentABTestGroupData(groupId);
    }

    private void throwExceptionIfNotInit() {
        if (curGroupData == null) {
            throw new RuntimeException("请先初始化");
        }
    }

    public boolean getBoolean(String categoryName, String key) {
        throwExceptionIfNotInit();
        return curGroupData.getBoolean(categoryName, key);
    }

    public boolean getBoolean(String key) {
        throwExceptionIfNotInit();
        // The key is used as the experiment category, and the flag read is that experiment's
        // "group" entry: getBoolean("exp_inter_visible") reads "group" in the exp_inter_visible
        // experiment.
        return curGroupData.getBoolean(key, "group");
    }

    public boolean firstDayCanShowInterAd() {
        boolean result = getBoolean("exp_inter_visible");
        // The result is true if the flag is on or the app has been installed for more than one
        // day; with 1 install day and the flag off, it is false.
        boolean isNotFirstDay = AppUtils.getInstallDays(App.getInstance()) > 1;
        return (result || isNotFirstDay);
    }

    public String getGroupId() {
        return String.valueOf(groupId);
    }

    private ABTestManager() {

    }
}
