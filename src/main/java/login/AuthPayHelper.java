/*
 * Runs the app's login and payment flows through SMS, Alipay and WeChat, plus a one-time VIP sync.
 * Except for syncVip and WeChat login, each entry shows the loading dialog and runs a private task
 * method on the io scheduler from an Observable.just("") trigger. Back on the main thread, it
 * dismisses the dialog and hands a boolean to the optional ResultCallback. The preference
 * key_login_type, written by loginByType and by LoginDialog's phone login, picks the channel in
 * pay and defaults to Alipay. WeChat login and WeChat payment only send a request here; their
 * outcome arrives in WXEntryActivity.onResp, not in the callback.
 */
package login;

import android.app.Activity;
import android.text.TextUtils;

import app.net.ApiClient;
import app.net.ApiParams;
import app.net.ResultUtil;

import app.settings.SettingsStore;

import app.text.TextConstants;

import com.alipay.sdk.app.AuthTask;
import com.alipay.sdk.app.PayTask;
import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.model.common.SimpleObserver;
import com.dramenix.dragonmap.model.user.User;
import com.dramenix.dragonmap.model.user.UserProxy;
import com.dramenix.dragonmap.util.base.JsonUtil;
import com.dramenix.dragonmap.util.base.PrefsUtils;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import payment.AlipayAuthResult;
import payment.AlipayPayResult;
import payment.SignUtil;

import java.util.HashMap;
import java.util.Map;

import app.dialog2.LoadingDialog;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONObject;

public class AuthPayHelper {

    /**
     * Receives the outcome on the main thread once a flow ends; every method that takes one also
     * accepts null.
     */
    public interface ResultCallback {

        void onResult(boolean success);
    }

    public static void sendSmsCode(Activity activity, String phone,
                                                 final ResultCallback callback) {
        LoadingDialog.showLoading(activity);
        // requestSmsCode catches its own errors, so any failure reaches the callback as false
        // rather than as a stream error.
        Observable.just("").subscribeOn(Schedulers.io()).map(param -> requestSmsCode(phone, param)).observeOn(AndroidSchedulers.mainThread()).subscribe(new SimpleObserver<Boolean>() {
            @Override
            public void onNext(Boolean success) {
                LoadingDialog.dismissLoading();
                if (callback != null) {
                    callback.onResult(success);
                }
            }
        });
    }

    public static void loginByType(Activity activity, int loginType,
                                                 final ResultCallback callback) {
        // Type 2 signs the Alipay auth parameters and runs the auth on the io scheduler, and type
        // 1 sends a WeChat SendAuth request. Any other value does nothing and never calls the
        // callback.
        if (loginType == 2) {
            // 支付宝登录 ---
            Map<String, String> params = SignUtil.buildAuthParams(TextConstants.text16Second,
                    TextConstants.text16First, TextConstants.smallText);
            String info = SignUtil.buildQuery(params);
            String signRSA = SignUtil.sign(params, TextConstants.largeText);
            // The auth string is the query built from params, then an ampersand, then the
            // signature that SignUtil.sign returns over the same params.
            final String signStr = info + '&' + signRSA;

            LoadingDialog.showLoading(activity);
            Observable.just("").subscribeOn(Schedulers.io()).map(param -> authAlipay(activity, signStr, param)).observeOn(AndroidSchedulers.mainThread()).subscribe(new SimpleObserver<User>() {
                @Override
                public void onNext(User user) {
                    if (user.isLogin()) {
                        UserProxy.getInstance().setUser(user);
                    }
                    LoadingDialog.dismissLoading();
                    if (callback != null) {
                        callback.onResult(user.isLogin());
                    }
                }
            });
            // The login type is stored as soon as the auth starts, before its result, so pay
            // switches to Alipay even if this login fails.
            PrefsUtils.putLong2(activity, "key_login_type", 2L);
        }
        else if (loginType == 1) {
            // 微信登录 ----
            SendAuth.Req req = new SendAuth.Req();
            // The callback is never used for this type. WeChat answers WXEntryActivity.onResp,
            // which exchanges the code and posts the login event itself.
            req.scope = "snsapi_userinfo";
            req.state = "app_wechat_login";
            IWXAPI api = WXAPIFactory.createWXAPI(App.getInstance(), SettingsStore.getWxAppId(), false);
            api.sendReq(req);
            // Stored right after sending, whatever the user later does in WeChat.
            PrefsUtils.putLong2(activity, "key_login_type", 1L);
        }
    }

    public static void pay(Activity activity, final ResultCallback callback) {
        // Any stored value other than 2, including the 1 written by WeChat or phone login, selects
        // WeChat payment; with nothing stored, the default 2 picks Alipay.
        if (PrefsUtils.getLong2(activity, "key_login_type", 2L) == 2L) {
            // 支付宝支付
            LoadingDialog.showLoading(activity);
            Observable.just("").subscribeOn(Schedulers.io()).map(param -> payAlipay(activity, param)).observeOn(AndroidSchedulers.mainThread()).subscribe(new SimpleObserver<Boolean>() {
                @Override
                public void onNext(Boolean success) {
                    LoadingDialog.dismissLoading();
                    if (callback != null) {
                        callback.onResult(success);
                    }
                }
            });
        }
        else {
            LoadingDialog.showLoading(activity);
            // In the WeChat branch the callback runs only on failure; a successful send leaves the
            // result to WXEntryActivity.onResp.
            Observable.just("").subscribeOn(Schedulers.io()).map(param -> fetchPrepayInfo(param)).observeOn(AndroidSchedulers.mainThread()).subscribe(new SimpleObserver<String>() {
                @Override
                public void onNext(String prepayInfo) {
                    LoadingDialog.dismissLoading();
                    try {
                        // If fetchPrepayInfo returned the empty string after an error, this
                        // constructor throws and the catch reports false.
                        JSONObject jsonObject = new JSONObject(prepayInfo);
                        String appId = SettingsStore.getWxAppId();
                        String prepayId = jsonObject.getString("prepayId");
                        // Both values come from the clock. At 123456789 ms the nonce is
                        // "123456789" and the timestamp is "123456", the same instant in seconds
                        // with the remainder dropped.
                        String nonceStr = String.valueOf(System.currentTimeMillis());
                        String timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
                        String partnerId = SettingsStore.getAppKeyId();

                        PayReq request = new PayReq();
                        request.appId = appId;
                        request.prepayId = prepayId;
                        request.nonceStr = nonceStr;
                        request.packageValue = "Sign=WXPay";
                        request.partnerId = partnerId;
                        request.timeStamp = timeStamp;

                        // The keys are listed in ascending order, and value[i] must stay aligned
                        // with param[i] because both arrays build the signed string.
                        String[] param = new String[] { "appid", "noncestr", "package",
                                "partnerid", "prepayid", "timestamp" };
                        String[] value = new String[] { appId, nonceStr, "Sign=WXPay",
                                partnerId, prepayId, timeStamp };
                        StringBuilder sb = new StringBuilder();
                        for (int i = 0, n = param.length; i < n; ++i) {
                            sb.append(param[i]); sb.append('='); sb.append(value[i]); sb.append('&');
                        }
                        // The string reads
                        // appid=…&noncestr=…&package=Sign=WXPay&partnerid=…&prepayid=…&timestamp=…&key=secret,
                        // with the loop's trailing ampersand before key. Its MD5 in upper case
                        // becomes request.sign.
                        sb.append("key="); sb.append(SettingsStore.getWxAppSecret());

                        String sign = com.dramenix.dragonmap.util.base.Md5Util.md5(sb.toString()).toUpperCase();
                        request.sign = sign;

                        IWXAPI api = WXAPIFactory.createWXAPI(App.getInstance(), SettingsStore.getWxAppId(), false);
                        api.sendReq(request);
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (callback != null) {
                            callback.onResult(false);
                        }
                    }
                }
            });
        }
    }

    /**
     * Stores the returned User only when it reports a login, and passes that same flag to the
     * callback.
     */
    public static void loginByPhone(Activity activity, String phone, String code,
                                                  final ResultCallback callback) {
        LoadingDialog.showLoading(activity);
        Observable.just("").subscribeOn(Schedulers.io()).map(param -> phoneLogin(phone, code, param)).observeOn(AndroidSchedulers.mainThread()).subscribe(new SimpleObserver<User>() {
            @Override
            public void onNext(User user) {
                if (user.isLogin()) {
                    UserProxy.getInstance().setUser(user);
                }
                LoadingDialog.dismissLoading();
                if (callback != null) {
                    callback.onResult(user.isLogin());
                }
            }
        });
    }

    // Task Methods
    private static Boolean requestSmsCode(String phone, String param) throws Exception {
        boolean result = false;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("phone", phone);
            // Uses the same path as phoneLogin, but as a JSON POST carrying only the phone.
            String url = TextConstants.text28 + "api/v1/mobile";
            String json = ApiClient.postJson(url, jsonObject.toString(), String.class);
            jsonObject = new JSONObject(json);
            int code = jsonObject.getJSONObject("status").getInt("code");
            // Success is read from status.code being 0 rather than through ResultUtil; a missing
            // field throws and yields false.
            result = (code == 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private static User authAlipay(Activity activity, String signStr, String param) throws Exception {
        User user = new User();
        try {
            AuthTask authTask = new AuthTask(activity);
            // authV2 waits for the user to finish in Alipay, which is why this task runs on the io
            // scheduler.
            Map<String, String> result = authTask.authV2(signStr, true);
            AlipayAuthResult authResult = new AlipayAuthResult(result, true);
            String resultStatus = authResult.getResultStatus();

            // 判断resultStatus 为“9000”且result_code 为“200”则代表授权成功
            if (TextUtils.equals(resultStatus, "9000")
                    && TextUtils.equals(authResult.getResultCode(), "200")) {
                // Only the auth code from a successful authorization is sent to PAY_URL; any other
                // outcome keeps the freshly constructed User.
                String token = authResult.getAuthCode();
                String json = ApiClient.postForm(TextConstants.PAY_URL,
                        ApiParams.alipayTokenParams(token), String.class);
                if (ResultUtil.isSuccess(json)) {
                    JSONObject jsonObject = new JSONObject(json);
                    user = JsonUtil.fromJson(jsonObject.getJSONObject("data").toString(), User.class);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return user;
    }

    /**
     * orderInfo receives only the empty trigger string, and the real order string is fetched from
     * PAY_URL first. The result is true only if Alipay reports status 9000 and the VIP request
     * afterwards also succeeds.
     */
    private static Boolean payAlipay(Activity activity, String orderInfo) throws Exception {
        Boolean result = false;
        try {
            String payInfo = ApiClient.postForm(TextConstants.PAY_URL,
                    ApiParams.alipayOrderParams(), String.class);

            PayTask alipay = new PayTask(activity);
            Map<String, String> rawResult = alipay.payV2(payInfo, true);
            AlipayPayResult payResult = new AlipayPayResult(rawResult);
            String resultStatus = payResult.getResultStatus();

            if (TextUtils.equals(resultStatus, "9000")) {
                String json = ApiClient.getJson(TextConstants.PAY_URL,
                        ApiParams.changeVipParams(true), String.class);
                if (ResultUtil.isSuccess(json)) {
                    result = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private static String fetchPrepayInfo(String param) throws Exception {
        // The empty default is returned when the request throws, and pay then turns it into a
        // failed callback.
        String info = "";
        try {
            info = ApiClient.postForm(TextConstants.PAY_URL,
                    ApiParams.weixinOrderParams(), String.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return info;
    }

    private static User phoneLogin(String phone, String code, String param) throws Exception {
        User user = new User();
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("phone", phone);
            params.put("code", code);
            params.put("gold", String.valueOf(UserProxy.getInstance().getUser().getGold()));
            String url = TextConstants.text28 + "api/v1/mobile";
            String json = ApiClient.getJson(url, params, String.class);
            // Unlike the other login tasks, this one does not check the response status. A missing
            // data object throws, and the freshly constructed User is returned.
            JSONObject jsonObject = new JSONObject(json);
            user = JsonUtil.fromJson(jsonObject.getJSONObject("data").toString(), User.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return user;
    }

    /**
     * Sends the same VIP request as WXEntryActivity.checkVip and returns true only on a success
     * result.
     */
    private static Boolean checkVipStatus(String param) throws Exception {
        Boolean result = false;
        try {
            String json = ApiClient.getJson(TextConstants.PAY_URL, ApiParams.changeVipParams(true), String.class);
            if (ResultUtil.isSuccess(json)) {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Runs only for a VIP user whose key_sync flag is still false. The flag is set after a
     * successful request, so a failure leaves it false and the next call tries again.
     */
    public static void syncVip() {
        if (UserProxy.getInstance().isVip()) {
            if (!PrefsUtils.getBoolean2(App.getInstance(), "key_sync", false)) {
                Observable.just("").subscribeOn(Schedulers.io()).map(param -> checkVipStatus(param)).observeOn(AndroidSchedulers.mainThread()).subscribe(new SimpleObserver<Boolean>() {
                    @Override
                    public void onNext(Boolean success) {
                        if (success) {
                            PrefsUtils.putBoolean2(App.getInstance(), "key_sync", true);
                        }
                    }
                });
            }
        }
    }
}
