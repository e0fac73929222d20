/*
 * Starts a login through Alipay or WeChat and starts a VIP purchase whose route depends on the
 * build channel and on the last login type. Alipay login builds a signed auth string and runs the
 * blocking AuthTask on an IO thread. It then swaps the auth code with the server for a User and
 * hands that user to UserProxy and the listener on the main thread. WeChat login only sends an
 * auth request to the WeChat app, so this class never receives its result. doLogin writes
 * "key_login_type" (1 or 2), and doPay later reads that key to choose the Alipay or WeChat payment
 * path.
 */
package com.dramenix.dragonmap.common.login;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import com.alipay.sdk.app.AuthTask;
import com.alipay.sdk.app.PayTask;
import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.BuildConfig;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.common.http.HttpParams;
import com.dramenix.dragonmap.common.http.HttpResponseUtil;
import com.dramenix.dragonmap.common.manager.MyPurchaseHelper;
import com.dramenix.dragonmap.common.widget.MapProgressDialog;
import com.dramenix.dragonmap.model.common.SimpleObserver;
import com.dramenix.dragonmap.model.user.User;
import com.dramenix.dragonmap.model.user.UserProxy;
import com.dramenix.dragonmap.util.base.Md5Util;
import com.dramenix.dragonmap.util.base.GsonUtil;
import com.dramenix.dragonmap.util.base.SharedPreferencesUtil;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Map;

import org.json.JSONObject;

import app.net.ApiClient;
import app.text.TextConstants;
import payment.AlipayAuthResult;
import payment.AlipayPayResult;
import payment.SignUtil;

public class LoginAndPayManager {

    /**
     * These values are also stored as longs under "key_login_type" and compared in doPay, so
     * changing them changes which payment path is chosen.
     */
    public static  final int TYPE_WX = 1;
    public static  final int TYPE_ZFB = 2;

    /**
     * Any type other than 1 or 2 does nothing, and only the Alipay branch ever calls
     * completeListener.
     */
    public static void doLogin(Activity activity, final int type, final OnCompleteListener completeListener){
        if(type == LoginAndPayManager.TYPE_ZFB){
            Map<String, String> authInfoMap = SignUtil.buildAuthParams(BuildConfig.ZFB_PID, BuildConfig.ZFB_APPID, BuildConfig.ZFB_TARGET_ID);
            final String info = SignUtil.buildQuery(authInfoMap);
            String privateKey = BuildConfig.ZFB_PRIVATE_KEY;
            String sign = SignUtil.sign(authInfoMap, privateKey);
            // authV2 receives the query string, then "&", then whatever SignUtil.sign returned for
            // the same map.
            final String orderInfo = info + "&" + sign;

            // The dialog is closed only in onNext. That still runs on failure, because the map
            // step catches every Exception and always emits a User.
            MapProgressDialog.showProgressDialog(activity);

            // The single dummy item only triggers one run of the map step, which keeps the
            // blocking authV2 and HTTP calls off the main thread.
            Observable.just("")
                    .subscribeOn(Schedulers.io())
                    .map(s -> {
                        // A default User is returned when authorization is refused, the status is
                        // not 9000/200, the server response is rejected, or anything throws;
                        // onNext then decides by isLogin().
                        User user = new User();
                        try {
                            // 构造AuthTask 对象
                            AuthTask authTask = new AuthTask(activity);
                            // 调用授权接口，获取授权结果
                            Map<String, String> result = authTask.authV2(orderInfo, true);
                            AlipayAuthResult authResult = new AlipayAuthResult(result, true);
                            String resultStatus = authResult.getResultStatus();

                            // 判断resultStatus 为“9000”且result_code
                            // 为“200”则代表授权成功，具体状态码代表含义可参考授权接口文档
                            if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
                                // 用授权码向服务端换取用户信息
                                String jsonStr = ApiClient.postForm(TextConstants.PAY_URL, HttpParams.alipayLoginParams(authResult.getAuthCode()), String.class);
                                // The User is parsed from the "data" object only when
                                // validateJsonIsException returns true; otherwise the default User
                                // stands.
                                if(HttpResponseUtil.validateJsonIsException(jsonStr)){
                                    user = GsonUtil.fromJson(new JSONObject(jsonStr).getJSONObject("data").toString(), User.class);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return user;
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SimpleObserver<User>() {
                        @Override
                        public void onNext(User user) {
                            // UserProxy is updated only for a logged-in user, and the listener
                            // gets the same isLogin() flag.
                            if(user.isLogin()) UserProxy.getInstance().setUser(user);
                            MapProgressDialog.closeProgressDialog();
                            if(completeListener != null) completeListener.onCompleted(user.isLogin());
                        }
                    });

            // This is written right after subscribing, before authorization finishes, so any
            // Alipay attempt, even a cancelled one, makes doPay use Alipay.
            SharedPreferencesUtil.putParams(activity, "key_login_type", 2L);
        }else if(type == LoginAndPayManager.TYPE_WX){
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "app_wechat_login";

            IWXAPI api = WXAPIFactory.createWXAPI(App.getInstance(), BuildConfig.WX_APPID, false);
            if(api.isWXAppInstalled()){
                api.sendReq(req);
                // Type 1 is stored only when the request was actually sent; if WeChat is missing,
                // a toast is shown and the stored type is left as it was.
                SharedPreferencesUtil.putParams(activity, "key_login_type", 1L);
            }else {
                Toast.makeText(activity, R.string.logout_no_install_wx, Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * completeListener is called on the Alipay path, and on the WeChat path only if building the
     * request throws; the Google channel path never calls it.
     */
    public static void doPay(Activity activity, OnCompleteListener completeListener){
        // On the "google" channel the product "small_gold" is bought unless the user is already
        // VIP, in which case only a toast appears.
        if("google".equals(App.getInstance().getChannel())){
            if(!MyPurchaseHelper.getInstance().isVip()){
                MyPurchaseHelper.getInstance().doBuy(activity, "small_gold");
            }else {
                Toast.makeText(activity, R.string.gold_google_is_vip, Toast.LENGTH_LONG).show();
            }
        }else {
            // The default 2L means that when no login type is stored, Alipay is used.
            if(SharedPreferencesUtil.getParams(activity, "key_login_type", 2L) == 2L){
                MapProgressDialog.showProgressDialog(activity);

                Observable.just("")
                        .subscribeOn(Schedulers.io())
                        .map(s -> {
                            // success stays false unless payV2 reports "9000" and the server then
                            // accepts the VIP change.
                            boolean success = false;

                            try {
                                // The server returns the complete order string, which is passed
                                // unchanged to payV2.
                                String orderInfo = ApiClient.postForm(TextConstants.PAY_URL, HttpParams.alipayOrderParams(), String.class);
                                PayTask alipay = new PayTask(activity);
                                Map<String, String> result = alipay.payV2(orderInfo, true);
                                AlipayPayResult payResult = new AlipayPayResult(result);
                                String resultStatus = payResult.getResultStatus();
                                // 判断resultStatus 为9000则代表支付成功
                                if (TextUtils.equals(resultStatus, "9000")) {
                                    // After a successful payment, the server is asked to switch
                                    // VIP on, and its validated reply becomes the emitted result.
                                    String json = ApiClient.getJson(TextConstants.PAY_URL, HttpParams.changeVIPParams(true), String.class);
                                    return HttpResponseUtil.validateJsonIsException(json);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            return success;
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new SimpleObserver<Boolean>() {
                            @Override
                            public void onNext(Boolean success) {
                                MapProgressDialog.closeProgressDialog();
                                if(completeListener != null){
                                    completeListener.onCompleted(success);
                                }
                            }
                        });
            }else{
                MapProgressDialog.showProgressDialog(activity);

                Observable.just("")
                        .subscribeOn(Schedulers.io())
                        .map(s -> {
                            // If the request throws, the empty string is emitted; new
                            // JSONObject("") then throws in onNext, which reports false to the
                            // listener.
                            String orderInfo = "";
                            try {
                                String jsonStr = ApiClient.postForm(TextConstants.PAY_URL, HttpParams.wxOrderParams(), String.class);
                                orderInfo = jsonStr;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            return orderInfo;
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new SimpleObserver<String>() {
                            @Override
                            public void onNext(String orderInfo) {
                                MapProgressDialog.closeProgressDialog();
                                try {
                                    JSONObject json = new JSONObject(orderInfo);
                                    String appId = BuildConfig.WX_APPID;
                                    String prepayId = json.getString("prepayId");
                                    // nonceStr is in milliseconds and timestamp in seconds, so a
                                    // clock of 5000123 ms gives "5000123" and "5000".
                                    String nonceStr = String.valueOf(System.currentTimeMillis());
                                    String timestamp = String.valueOf(System.currentTimeMillis()/1000);
                                    String partnerId = BuildConfig.WX_PARTNER_ID;

                                    PayReq request = new PayReq();
                                    request.appId = appId;
                                    request.partnerId = partnerId;
                                    request.prepayId = prepayId;
                                    request.packageValue = "Sign=WXPay";
                                    request.nonceStr = nonceStr;
                                    request.timeStamp = timestamp;

                                    // Both arrays must stay aligned index by index, and keys are
                                    // in ascending order. The string signed is
                                    // "appid=…&noncestr=…&package=Sign=WXPay&partnerid=…&prepayid=…&timestamp=…&key="
                                    // plus WX_APP_KEY, MD5-hashed and uppercased. Reordering or
                                    // renaming a key changes the signature.
                                    String[] params = new String[]{"appid", "noncestr", "package", "partnerid", "prepayid", "timestamp"};
                                    String[] values = new String[]{appId, nonceStr, "Sign=WXPay", partnerId, prepayId, timestamp};
                                    StringBuilder stringBuilder = new StringBuilder();
                                    for (int i=0, length=params.length;i<length;i++){
                                        stringBuilder.append(params[i]).append('=').append(values[i]).append('&');
                                    }
                                    stringBuilder.append("key=").append(BuildConfig.WX_APP_KEY);
                                    String sign = Md5Util.md5(stringBuilder.toString()).toUpperCase();
                                    request.sign = sign;

                                    IWXAPI api = WXAPIFactory.createWXAPI(App.getInstance(), BuildConfig.WX_APPID, false);
                                    api.sendReq(request);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    if(completeListener != null){
                                        completeListener.onCompleted(false);
                                    }
                                }
                            }
                        });
            }
        }
    }

    /**
     * Receives true only when the login or payment was confirmed as described in doLogin and
     * doPay.
     */
    public interface OnCompleteListener{
        void onCompleted(boolean success);
    }
}
