/*
 * Describes one tool list entry by a numeric id, optionally flagged VIP. The id yields both a
 * display name and a launch action. The name is a string resource named "tool_tname_" plus the id.
 * gotoTarget logs an analytics event, then dispatches on the id to start an activity or a helper
 * screen. Only the TOOL_ constants with a case do anything beyond logging.
 */
package com.dramenix.dragonmap.model.tool;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.widget.Toast;

import app.map.SafeAnalytics;
import app.map.ToastHelper;

import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.common.ui.CommonActivity;
import com.dramenix.dragonmap.common.ui.FullScreenActivity;
import com.dramenix.dragonmap.ui.discover.tool.alipay.AliPayMusicActivity;
import com.dramenix.dragonmap.ui.discover.tool.convert.ImageConvertActivity;
import com.dramenix.dragonmap.ui.discover.tool.date.DateCalcActivity;
import com.dramenix.dragonmap.ui.discover.tool.dog.TDogActivity;
import com.dramenix.dragonmap.ui.discover.tool.draw.DrawActivity;
import com.dramenix.dragonmap.ui.discover.tool.elevation.ElevationActivity;
import com.dramenix.dragonmap.ui.discover.tool.encrypt.EncryptActivity;
import com.dramenix.dragonmap.ui.discover.tool.flashlight.FlashlightActivity;
import com.dramenix.dragonmap.ui.discover.tool.google.GoogleTranslationActivity;
import com.dramenix.dragonmap.ui.discover.tool.jwd.JwdConvertActivity;
import com.dramenix.dragonmap.ui.discover.tool.led.LEDActivity;
import com.dramenix.dragonmap.ui.discover.tool.lpxj.LpxjActivity;
import com.dramenix.dragonmap.ui.discover.tool.relative.RelativeActivity;
import com.dramenix.dragonmap.ui.discover.tool.ruler.RulerActivity;
import com.dramenix.dragonmap.ui.discover.tool.water.ImageWaterActivity;
import com.dramenix.dragonmap.util.base.ResourceUtils;

public class Tool {
    /**
     * These values double as the resource-name suffix and the analytics parameter, so changing one
     * changes both lookups.
     */
    public static final int TOOL_MY_MAP = 4102;// 我的地图
    public static final int TOOL_MSDM = 4032;// 摩斯电码
    public static final int TOOL_CZ = 4004;// 尺子
    public static final int TOOL_ZNZ = 4005;// 指南针
    public static final int TOOL_QQ_FRIEND = 4038;// QQ好友
    public static final int TOOL_T_DOG = 4039;
    public static final int TOOL_ZFB_MUSIC = 4041;// 支付宝到账的声音
    public static final int TOOL_QSCH = 4028;// 亲属称谓计算器
    public static final int TOOL_SDT = 4050;// 手电筒
    public static final int TOOL_LED = 4046;// LED
    public static final int TOOL_SIMPLE_DRAW = 4042;// 简单涂鸦
    public static final int TOOL_GSQY = 4049;
    public static final int TOOL_CITY = 4051;// 城市
    public static final int TOOL_ELEVATION = 4052;// 当前海拔
    public static final int TOOL_LPXJ = 4060;
    public static final int TOOL_TPZSM = 4017;
    public static final int TOOL_GOOGLE_FY = 4007;// 谷歌翻译
    public static final int TOOL_TPZHB = 4015;
    public static final int TOOL_TPSY = 4011;// 图片水印
    public static final int TOOL_DATE_CALC = 4106;// 日期计算
    public static final int TOOL_JWD_CONVERT = 4104;// 经纬度转换

    private int id;
    private boolean isVip;

    /**
     * isVip keeps its default false here.
     */
    public Tool(int id) {
        this.id = id;
    }

    public Tool(int id, boolean isVip) {
        this.id = id;
        this.isVip = isVip;
    }

    public int getId() {
        return id;
    }

    public int getNameResId() {
        Resources resources = App.getInstance().getResources();
        String type = "string";
        String packageName = App.getInstance().getPackageName();
        // For example, TOOL_CZ (4004) looks up "tool_tname_4004".
        String resName = "tool_tname_" + id;
        return ResourceUtils.getIdentifier(resources, type, packageName, resName);
    }

    public void gotoTarget(Activity activity) {
        // The event is sent before the switch, so ids with no case are logged too.
        SafeAnalytics.onEventWithParams("e_tool_clk", "action", String.valueOf(id));
        switch (id) {
            case TOOL_CZ:// 尺子
                activity.startActivity(new Intent(activity, RulerActivity.class));
                break;
            case TOOL_ZNZ:// 指南针
                FullScreenActivity.openCompass(activity);
                break;
            case TOOL_GOOGLE_FY:// 谷歌翻译
                activity.startActivity(new Intent(activity, GoogleTranslationActivity.class));
                break;
            case TOOL_TPSY:// 图片水印
                activity.startActivity(new Intent(activity, ImageWaterActivity.class));
                break;
            case TOOL_TPZHB:
                // TOOL_TPZHB and TOOL_TPZSM open the same activity, passing mode 1 and 2
                // respectively.
                ImageConvertActivity.start3(activity, 1);
                break;
            case TOOL_TPZSM:
                ImageConvertActivity.start3(activity, 2);
                break;
            case TOOL_MSDM:// 摩斯电码
                EncryptActivity.start(activity, 1);
                break;
            case TOOL_QQ_FRIEND:// QQ 好友
                // If no installed app handles the URI, startActivity throws. The catch turns that
                // into a short toast, shown with the application context, instead of a crash.
                try {
                    String url = "mqqapi://forward/url?url_prefix=aHR0cHM6Ly90aS5xcS5jb20vZnJpZW5kcy91bmlkaXJlY3Rpb24/X3d2PTImX3d3dj0xMjgmdHVpbj0=";
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastHelper.makeText(App.getInstance(), "启动QQ客户端失败", Toast.LENGTH_SHORT).show();
                }
                break;
            case TOOL_T_DOG:
                activity.startActivity(new Intent(activity, TDogActivity.class));
                break;
            case TOOL_ZFB_MUSIC:// 支付宝到账的声音
                activity.startActivity(new Intent(activity, AliPayMusicActivity.class));
                break;
            case TOOL_QSCH:// 亲属称呼
                activity.startActivity(new Intent(activity, RelativeActivity.class));
                break;
            case TOOL_SDT:// 手电筒
                activity.startActivity(new Intent(activity, FlashlightActivity.class));
                break;
            case TOOL_LED:// LED
                activity.startActivity(new Intent(activity, LEDActivity.class));
                break;
            case TOOL_SIMPLE_DRAW:// 简单涂鸦
                activity.startActivity(new Intent(activity, DrawActivity.class));
                break;
            case TOOL_GSQY:
                CommonActivity.openMapWebsite(activity);
                break;
            case TOOL_CITY:// 城市
                // The fixed code string is passed unchanged to openCitySearch.
                CommonActivity.openCitySearch(activity, "100000000000");
                break;
            case TOOL_ELEVATION:// 当前海拔
                activity.startActivity(new Intent(activity, ElevationActivity.class));
                break;
            case TOOL_LPXJ:
                activity.startActivity(new Intent(activity, LpxjActivity.class));
                break;
            case TOOL_MY_MAP:// 我的地图
                CommonActivity.openMyMap(activity);
                break;
            case TOOL_DATE_CALC:// 日期计算
                activity.startActivity(new Intent(activity, DateCalcActivity.class));
                break;
            case TOOL_JWD_CONVERT:// 经纬度转换
                activity.startActivity(new Intent(activity, JwdConvertActivity.class));
                break;
            // Ids without a case open nothing.
            default:
                break;
        }
    }

    public boolean isVip() {
        return isVip;
    }
}
