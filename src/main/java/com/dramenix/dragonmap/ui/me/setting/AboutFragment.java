/*
 * Shows the About screen: it inflates fragment_about, sets up the host activity's toolbar with the
 * about title and an up arrow, and fills a TextView with a changelog built into the code as HTML.
 * A second view, tv_easter_egg, counts taps in clickCount, and every fifth tap calls
 * CommonActivity.openTest and then finishes the host activity. All setup happens in onCreateView,
 * which calls initToolbar right after inflating the layout, so the host activity's own content
 * view must already be in place by then.
 */
package com.dramenix.dragonmap.ui.me.setting;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.common.ui.BaseFragment;
import com.dramenix.dragonmap.common.ui.CommonActivity;

/**
 * Holds no fragment arguments and saves no state. Everything shown is rebuilt from constants each
 * time the view is created.
 */
public class AboutFragment extends BaseFragment {

  /**
   * Set in onCreateView and returned to the fragment framework. Only onCreateView reads it in the
   * shown code.
   */
  private ViewGroup rootView;

  /**
   * Starts at zero for each new fragment instance and is not written to savedInstanceState. A
   * recreated fragment therefore starts counting again, and the counter is never reset after it
   * fires.
   */
  private int clickCount;

  private void initToolbar() {
    // Assumes the host is a CommonActivity whose layout has a view with id action_bar. Any other host
    // fails the cast, and a missing toolbar fails on the calls below.
    CommonActivity commonActivity = (CommonActivity) getActivity();
    // Looks the toolbar up on the activity rather than on rootView, so the toolbar belongs to the
    // host's layout and not to fragment_about.
    Toolbar toolbar = commonActivity.findViewById(R.id.action_bar);
    commonActivity.setSupportActionBar(toolbar);
    toolbar.setTitle(R.string.about);
    // After setSupportActionBar with a Toolbar, getSupportActionBar returns that toolbar's action
    // bar. Enabling home-as-up only draws the arrow; responding to the arrow is left to the host.
    commonActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
  }

  /**
   * The view parameter is unused. It exists only so the method matches View.OnClickListener for
   * the method reference in onCreateView.
   */
  private void onEasterEggClick(View view) {
    clickCount++;
    // The modulo check fires on the 5th, 10th, 15th and later taps. In practice the first firing
    // also finishes the activity, so later multiples are normally never reached.
    if (clickCount % 5 == 0) {  // 如果点击了 5 次
      CommonActivity.openTest(getActivity());
      // Finishing the host removes this fragment with it, so the About screen does not stay
      // underneath whatever openTest starts.
      getActivity().finish();
    }
  }

  /**
   * Takes no parameters and sets no arguments Bundle. Callers cannot pass data to the fragment
   * this way.
   */
  public static AboutFragment newInstance() {
    return new AboutFragment();
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    // attachToRoot is false because the fragment framework adds the returned view to the container
    // itself. The cast assumes fragment_about's root element is a ViewGroup.
    rootView = (ViewGroup) inflater.inflate(R.layout.fragment_about, container, false);
    initToolbar();
    TextView textView = rootView.findViewById(R.id.tv_about_text);

    // The changelog runs newest first and is fixed at compile time. Each entry has a bold heading,
    // two br tags before its items, and three br tags before the next heading. A new release goes
    // at the front in the same pattern, and numbered items are separated by single br tags.
    String text = "<b>版本3.21.5（当前版本）更新日志：</b><br><br>"
        + "1、移除启动时的弹窗广告。"
        + "<br><br><br><b>版本3.20.0更新日志</b><br><br>"
        + "1、添加日期计算工具。<br>2、经纬度搜索调整。<br>3、Mapbox图源支持方向。<br>4、若干Bug修复和体验优化。"
        + "<br><br><br><b>版本3.20.0更新日志</b><br><br>"
        + "1、第三方图源支持旋转、罗盘。<br>2、若干Bug修复和体验优化。"
        + "<br><br><br><b>版本3.19.1更新日志</b><br><br>"
        + "1、“首页”->“在线”->左上角“设置”中，支持增加第三方图源。<br>2、若干Bug修复和体验优化。"
        + "<br><br><br><b>版本3.18.1更新日志</b><br><br>"
        + "1、在设置界面支持切换定位引擎。<br>2、3D地形功能支持罗盘功能。<br>3、若干Bug修复和体验优化。"
        + "<br><br><br><b>版本3.17.6更新日志</b><br><br>"
        + "1、3D地图支持海拔查询、测绘功能。<br>2、若干Bug修复和体验优化。<br>3、因为版权原因，移除百度图源。"
        + "<br><br><br><b>版本3.16.0更新日志</b><br><br>"
        + "1、海拔查询、罗盘功能交互优化。<br>2、支持修改头像、昵称、个性签名。<br>3、若干Bug修复和体验优化。"
        + "<br><br><br><b>版本3.15.0更新日志</b><br><br>"
        + "1、增强测绘功能，支持点、线、面三种类型，支持kml导入导出。<br>2、海拔查询支持查看搜藏点。<br>3、若干Bug修复和体验优化。"
        + "<br><br><br><b>版本3.14.0更新日志</b><br><br>"
        + "1、支持电脑版。<br>2、修复全球街景部分区域不可看问题。<br>3、若干Bug修复和体验优化。"
        + "<br><br><br><b>版本3.13.0更新日志</b><br><br>"
        + "1、支持罗盘功能。<br>2、支持手动检测新版本功能。<br>3、若干Bug修复和体验优化。"
        + "<br><br><br><b>版本3.12.0更新日志</b><br><br>"
        + "1、Mapbox支持地球模式。<br>2、新增全球3d地形功能。<br>3、高德和百度图源收藏点支持显示标题。<br>4、若干Bug修复和体验优化（修复Mapbox地名显示拼音问题等）。"
        + "<br><br><br><b>版本3.11.0更新日志：</b><br><br>"
        + "1、解决全球街景无法使用问题。<br>2、点击kml文件可以直接打开App。<br>3、高德图源支持公交和导航地图，支持是否显示路网。<br>4、若干Bug修复和体验优化。"
        + "<br><br><br><b>3.10.0更新日志：</b><br><br>"
        + "1、添加经纬度转换工具。<br>2、搜索支持收藏点。<br>3、科举大会移到更多工具中，添加抖音视频赚金币。<br>4、若干Bug修复和体验优化。"
        + "<br><br><br><b>版本3.9.0更新日志：</b><br><br>"
        + "1、接入高德图源，百度导航改为高德导航。<br>2、新增我的地图、50+旅游攻略。<br>3、调整每日签到规则。<br>4、若干Bug修复和体验优化。"
        + "<br><br><br><b>版本3.8.0更新日志：</b><br><br>"
        + "1、接入高德图源，百度导航改为高德导航。<br>2、新增我的地图、50+旅游攻略。<br>3、调整每日签到规则。<br>4、若干Bug修复和体验优化。"
        + "<br><br><br><b>版本3.7.0更新日志：</b><br><br>"
        + "1、支持全球街景。<br>2、收藏功能支持分类。<br>3、支持海拔查询。<br>4、若干Bug修复和体验优化。"
        + "<br><br><br><b>版本3.6.1更新日志：</b><br><br>"
        + "1、添加若干实用工具。<br>2、百度鹰眼轨迹追踪。<br>3、若干Bug修复和体验优化。"
        + "<br><br><br><b>版本3.5.1更新日志：</b><br><br>"
        + "1、添加足迹地图功能。<br>2、更新意见反馈系统、旅游攻略支持导出。<br>3、若干Bug修复和体验优化。"
        + "<br><br><br><b>版本3.4.2更新日志：</b><br><br>"
        + "1、首页布局调整。<br>2、支持离线地图、支持删除已下载地图和攻略。<br>3、若干Bug修复和体验优化。"
        + "<br><br><br><b>版本3.3.0更新日志：</b><br><br>"
        + "1、导航、百度街景等体验优化。<br>2、Mapbox国境线修复"
        + "<br><br><br><b>版本3.2.0更新日志：</b><br><br>"
        + "1、添加导航。<br>2、添加百度街景。<br>3、若干Bug修复和体验优化。"
        + "<br><br><br><b>版本3.1.0更新日志：</b><br><br>"
        + "1、更新200+张各省地图。<br>2、新增百度地球图源。<br>3、若干Bug修复和体验优化。"
        + "<br><br><br><b>版本3.0.0更新日志：</b><br><br>"
        + "1、在线地图改为MapBox。<br>2、增加轨迹记录功能。<br>3、移除导航功能。<br>4、若干Bug修复和体验优化。"
        + "<br><br><br><b>版本2.24.0更新日志：</b><br><br>"
        + "1、更新13张安徽地图，11张地理教学地图。<br>2、3D地球仪支持搜索功能。<br>3、在“开眼看世界”中增加“买房那些事”文章。<br>4、若干Bug修复和体验优化。"
        + "<br><br><br><b>版本2.23.0更新日志：</b><br><br>"
        + "1、在线地图支持测绘功能、将打卡点改为收藏、支持高德、天地图图源。<br>2、新增50+张地图，更新15+张地图。<br>3、全球地球仪支持景区跳转。<br>4、若干Bug修复和体验优化。"
        + "<br><br><br><b>版本2.22.0更新日志：</b><br><br>添加若干实用工具、添加城市检索功能、国内地球仪等功能体验优化、Bug修复。"
        + "<br><br><br><b>版本2.21.0更新日志：</b><br><br>"
        + "将知识答题改为科举大会，新增国内地球仪，在线地图默认显示卫星图层，体验优化。"
        + "<br><br><br><b>版本2.20.0更新日志：</b><br><br>"
        + "新增和更新300+张各省地图，省级地图改为免费，Bug修复，体验优化。"
        + "<br><br><br><b>版本2.19.0更新日志：</b><br><br>"
        + "新增导航功能，Bug修复，体验优化。"
        + "<br><br><br><b>版本2.18.0更新日志：</b><br><br>"
        + "App整体改版，新增全景地图，优化各省区域，增强在线地图功能。"
        + "<br><br><br><b>版本2.17.4更新日志：</b><br><br>"
        + "Bug修复。"
        + "<br><br><br><b>版本2.17.0更新日志：</b><br><br>"
        + "更新50+张地铁图、新增3张娱乐地图、调整指南针功能、修复部分手机3D地球仪无法使用的Bug。"
        + "<br><br><br><b>版本2.16.1更新日志：</b><br><br>"
        + "1、在线地图模块中增加定位和打卡点功能<br>2、地图改为观看一段30秒左右的激励视频后即可以下载。<br>3、修复若干Bug。"
        + "<br><br><br><b>版本2.15.2更新日志：</b><br><br>"
        + "更新深圳、昆明地铁图，修复部分手机“在线地图”功能消失的Bug，合并中英文地图。"
        + "<br><br><br><b>版本2.14.0更新日志：</b><br><br>"
        + "首页增加3D地球仪功能。"
        + "<br><br><br><b>版本2.13.0更新日志：</b><br><br>"
        + "若干bug修复、新增印度地图。"
        + "<br><br><br><b>版本2.12.0更新日志：</b><br><br>"
        + "更新7张地铁图，增加4国高铁图。"
        + "<br><br><br><b>版本2.11.0更新日志：</b><br><br>"
        + "地球村增加8张高清地图、更新20多张各省地图（其中湖北、辽宁、青海、海南四省改为高清）、Bug修复。"
        + "<br><br><br><b>版本2.10.6更新日志：</b><br><br>"
        + "增加保存图片到相册功能、增加金币购买VIP功能、Bug修复(签到不给金币等)。"
        + "<br><br><br><b>版本2.9.2更新日志：</b><br><br>"
        + "新增28张交通地图、Bug修复。"
        + "<br><br><br><b>版本2.8.0更新日志：</b><br><br>"
        + "添加登录功能、添加知识库模块。"
        + "<br><br><br><b>版本2.7.6更新日志：</b><br><br>"
        + "Bug修复。"
        + "<br><br><br><b>版本2.7.4更新日志：</b><br><br>"
        + "新增三张地铁地图，将知识答题模块完全免费。"
        + "<br><br><br><b>版本2.7.3更新日志：</b><br><br>"
        + "新增4张地图，Bug修复。"
        + "<br><br><br><b>版本2.7.2更新日志：</b><br><br>"
        + "大幅提升每日签到和定时抽奖获得金币数量，以后点击广告不再给金币，Bug修复。"
        + "<br><br><br><b>版本2.7.0更新日志：</b><br><br>"
        + "新增34张各省地图（免费），知识答题不再收费。"
        + "<br><br><br><b>版本2.6.0更新日志：</b><br><br>"
        + "新增知识答题功能，将中国地图、交通地图免费，Bug修复和性能优化。"
        + "<br><br><br><b>版本2.5.2更新日志：</b><br><br>"
        + "修复部分机型闪退问题。"
        + "<br><br><br><b>版本2.5.0更新日志：</b><br><br>"
        + "新增多张交通地图，新增多张专题地图，新增定时抽奖功能。"
        + "<br><br><br><b>版本2.4.2更新日志：</b><br><br>"
        + "新增一个充值128元给20万金币的选项，一个软件花费100元就够了。年底事情比较多，新版本可能会慢一些，后续版本会继续添加地图（交通地图、各省地图等），也会尝试出新功能，感谢各位老哥的支持了。<br>另外，若以后升级版本时发现有闪退问题，不要着急卸载软件，我48小时内会发布新版本。"
        + "<br><br><br><b>版本2.4.0更新日志：</b><br><br>"
        + "新增地势图、软件界面小幅更新、添加充值功能。<br>另外，地图投稿邮箱为contact@mail.example。"
        + "<br><br><br><b>版本2.3.0更新日志：</b><br><br>"
        + "新增外交部专用地图，新增百度旅游攻略，下个版本会优化金币获取方式。"
        + "<br><br><br><b>版本2.2.5：</b><br><br>"
        + "紧急修复新题库导致的闪退等bug，各位老哥对不住了！"
        + "<br><br><br><b>版本2.2.4更新日志：</b><br><br>"
        + "新增2个题库，下载购买过的地图不会再次收费。下个版本开始会上大量地图，毕竟大家都是冲着地图来的！"
        + "<br><br><br><b>版本2.2.2更新日志：</b><br><br>"
        + "新增多个题库，提高题目质量，降低apk体积，解决意见反馈不可用bug。"
        + "<br><br><br><b>版本2.2.1更新日志：</b><br><br>"
        + "紧急修复2.2里的bug，下个版本会优化答题模块。"
        + "<br><br><br><b>版本2.2更新日志：</b><br><br>"
        + "新增答题模块。"
        + "<br><br><br><b>版本2.1更新日志：</b><br><br>"
        + "新增若干张地图，更新所有历史地图，新增皮肤中心。"
        + "<br><br><br><b>版本1.7更新日志：</b><br><br>"
        + "新增各省常识、大幅降低apk体积。"
        + "<br><br><br><b>初衷：</b><br><br>"
        + "前段时间想找一个地图的App用用，但是找了一圈后没一个合适的，所以就做了这个App，现在分享出来大家一起用。<br><br>"
        + "本App主要靠广告盈利，在不亏本的前提下，这个App会一直更新下去。";
    // Html.fromHtml turns the b tags into bold spans and the br tags into line breaks, giving a
    // styled Spanned for the TextView. No movement method is set, so nothing in the text responds
    // to taps.
    textView.setText(Html.fromHtml(text));
    // The method reference adapts onEasterEggClick to View.OnClickListener. Taps only count while
    // this view is attached, and the count lives in the fragment, not in the view.
    rootView.findViewById(R.id.tv_easter_egg).setOnClickListener(this::onEasterEggClick);
    return rootView;
  }

}
