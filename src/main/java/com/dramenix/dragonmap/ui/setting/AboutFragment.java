/*
 * Shows the settings about page: a fixed changelog rendered from an HTML string, plus a hidden tap
 * target that leads to the test screen. onCreateView inflates the layout, points the activity's
 * toolbar at this page, fills the text, logs a page view and wires the tap counter. The toolbar
 * belongs to the host activity rather than to this fragment's layout, so the activity's own view
 * must already be in place.
 */
package com.dramenix.dragonmap.ui.setting;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.common.ui.BaseFragment;
import com.dramenix.dragonmap.common.ui.CommonActivity;
import com.dramenix.dragonmap.util.other.AnalyzeUtil;

public class AboutFragment extends BaseFragment {

    private ViewGroup mRootView;

    /**
     * Counts taps on the backDoor view. It lives on the fragment instance, so taps made before the
     * view is recreated still count, and it is never reset after the test screen opens.
     */
    private int backDoorClickCount = 0;

    public static AboutFragment newInstance() {
        return new AboutFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = (ViewGroup) inflater.inflate(R.layout.fragment_about, container, false);
        initToolbar();

        TextView t1 = mRootView.findViewById(R.id.text1);
        // Html.fromHtml turns the bold and line-break tags into styled text. Entries are
        // concatenated newest first, and a new entry must follow the same tag pattern to get the
        // same heading and spacing as the others.
        t1.setText(Html.fromHtml("<b>版本2.17.4更新日志：</b><br><br>" +
                "Bug修复" +
                "<br><br><br><b>版本2.17.0更新日志：</b><br><br>" +
                "更新50+张地铁图、新增3张娱乐地图、调整指南针功能、修复部分手机3D地球仪无法使用的Bug。" +
                "<br><br><br><b>版本2.16.1更新日志：</b><br><br>" +
                "1、在线地图模块中增加定位和打卡点功能<br>2、地图改为观看一段30秒左右的激励视频后即可以下载。<br>3、修复若干Bug。" +
                "<br><br><br><b>版本2.15.2更新日志：</b><br><br>" +
                "更新深圳、昆明地铁图，修复部分手机“在线地图”功能消失的Bug，合并中英文地图。" +
                "<br><br><br><b>版本2.14.0更新日志：</b><br><br>" +
                "首页增加3D地球仪功能。" +
                "<br><br><br><b>版本2.13.0更新日志：</b><br><br>" +
                "若干bug修复、新增印度地图。" +
                "<br><br><br><b>版本2.12.0更新日志：</b><br><br>" +
                "更新7张地铁图，增加4国高铁图。" +
                "<br><br><br><b>版本2.11.0更新日志：</b><br><br>" +
                "地球村增加8张高清地图、更新20多张各省地图（其中湖北、辽宁、青海、海南四省改为高清）、Bug修复。" +
                "<br><br><br><b>版本2.10.6更新日志：</b><br><br>" +
                "增加保存图片到相册功能、增加金币购买VIP功能、Bug修复(签到不给金币等)。" +
                "<br><br><br><b>版本2.9.2更新日志：</b><br><br>" +
                "新增28张交通地图、Bug修复。" +
                "<br><br><br><b>版本2.8.0更新日志：</b><br><br>" +
                "添加登录功能、添加知识库模块。" +
                "<br><br><br><b>版本2.7.6更新日志：</b><br><br>" +
                "Bug修复。" +
                "<br><br><br><b>版本2.7.4更新日志：</b><br><br>" +
                "新增三张地铁地图，将知识答题模块完全免费。" +
                "<br><br><br><b>版本2.7.3更新日志：</b><br><br>" +
                "新增4张地图，Bug修复。" +
                "<br><br><br><b>版本2.7.2更新日志：</b><br><br>" +
                "大幅提升每日签到和定时抽奖获得金币数量，以后点击广告不再给金币，Bug修复。" +
                "<br><br><br><b>版本2.7.0更新日志：</b><br><br>" +
                "新增34张各省地图（免费），知识答题不再收费。" +
                "<br><br><br><b>版本2.6.0更新日志：</b><br><br>" +
                "新增知识答题功能，将中国地图、交通地图免费，大清国库售价降低，Bug修复和性能优化。" +
                "<br><br><br><b>版本2.5.2更新日志：</b><br><br>" +
                "修复部分机型闪退问题。" +
                "<br><br><br><b>版本2.5.0更新日志：</b><br><br>" +
                "新增多张交通地图，新增多张专题地图，新增定时抽奖功能。" +
                "<br><br><br><b>版本2.4.2更新日志：</b><br><br>" +
                "新增一个充值128元给20万金币的选项，一个软件花费100元就够了。年底事情比较多，新版本可能会慢一些，后续版本会继续添加地图（交通地图、各省地图等），也会尝试出新功能，感谢各位老哥的支持了。<br>" +
                "另外，若以后升级版本时发现有闪退问题，不要着急卸载软件，我48小时内会发布新版本。" +
                "<br><br><br><b>版本2.4.0更新日志：</b><br><br>" +
                "新增地势图、软件界面小幅更新、添加充值功能。<br>" +
                "另外，地图投稿邮箱为maps@contrib.example。" +
                "<br><br><br><b>版本2.3.0更新日志：</b><br><br>" +
                "新增外交部专用地图，新增百度旅游攻略，下个版本会优化金币获取方式。" +
                "<br><br><br><b>版本2.2.5：</b><br><br>" +
                "紧急修复新题库导致的闪退等bug，各位老哥对不住了！" +
                "<br><br><br><b>版本2.2.4更新日志：</b><br><br>" +
                "新增2个题库，下载购买过的地图不会再次收费。下个版本开始会上大量地图，毕竟大家都是冲着地图来的！" +
                "<br><br><br><b>版本2.2.2更新日志：</b><br><br>" +
                "新增多个题库，提高题目质量，降低apk体积，解决意见反馈不可用bug。" +
                "<br><br><br><b>版本2.2.1更新日志：</b><br><br>" +
                "紧急修复2.2里的bug，下个版本会优化答题模块。" +
                "<br><br><br><b>版本2.2更新日志：</b><br><br>" +
                "新增答题模块。" +
                "<br><br><br><b>版本2.1更新日志：</b><br><br>" +
                "新增若干张地图，更新所有历史地图，新增皮肤中心。" +
                "<br><br><br><b>版本1.7更新日志：</b><br><br>" +
                "新增各省常识、大幅降低apk体积。" +
                "<br><br><br><b>初衷：</b><br><br>" +
                "前段时间想找一个地图的App用用，但是找了一圈后没一个合适的，所以就做了这个App，现在分享出来大家一起用。<br><br>" +
                "本App主要靠广告盈利，在不亏本的前提下，这个App会一直更新下去。"));
        AnalyzeUtil.sendEvent(AnalyzeUtil.ABOUT_PV);

        // Every fifth tap opens the test screen
        mRootView.findViewById(R.id.backDoor).setOnClickListener(view -> {
            // Pre-increment makes the first tap count 1; taps 5, 10, 15 and so on leave a
            // remainder of 0 and trigger the jump.
            if (++backDoorClickCount % 5 == 0) {
                CommonActivity.toTestActivity(getActivity());
                // Finishing the host closes the about screen, so going back from the test screen
                // does not return here.
                getActivity().finish();
            }
        });

        return mRootView;
    }

    private void initToolbar() {
        // Casting to CommonActivity throws ClassCastException in any other host; the toolbar is
        // looked up in the activity's view, not in mRootView.
        CommonActivity activity = ((CommonActivity) getActivity());
        Toolbar toolbar = activity.findViewById(R.id.activity_toolbar);
        activity.setSupportActionBar(toolbar);
        // The title is set on the toolbar view itself after it became the action bar, while the up
        // arrow is enabled through the action bar.
        toolbar.setTitle(R.string.setting_gy);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
}
