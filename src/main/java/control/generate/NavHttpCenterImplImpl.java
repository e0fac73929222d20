/*
 * Sends HTTP requests through a single shared BMRetrofit. It is reached through a lazily built
 * singleton. get copies the parameters, joins them onto the base URL as an encoded query string
 * and issues a GET. uploadFile posts parameters and files as a request body. Both methods give the
 * caller's cookie store to the builder before the request is made.
 */
package control.generate;

import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.baidu.mapframework.commonlib.asynchttp.NirvanaResponseHandlerInterface;
import com.baidu.mapframework.nirvana.annotation.UrlEncode;
import com.baidu.mapframework.nirvana.runtime.http.BMRetrofit;
import com.baidu.mapframework.nirvana.runtime.http.URLEncodeUtils;

import control.NavHttpCenterImpl;

import java.io.File;
import java.util.HashMap;

import org.apache.http.client.CookieStore;

@Keep
public final class NavHttpCenterImplImpl implements NavHttpCenterImpl {
  private BMRetrofit mRetrofit = new BMRetrofit();

  private NavHttpCenterImplImpl() {
  }

  /**
   * The holder class is only loaded on the first getInstance call, so the instance is created
   * then, and class loading makes that creation thread-safe.
   */
  private static final class InstanceHolder {
    static final NavHttpCenterImpl INSTANCE = new NavHttpCenterImplImpl();
  }

  public static NavHttpCenterImpl getInstance() {
    return InstanceHolder.INSTANCE;
  }

  @Override
  public void get(boolean isNetCanUse, String _baseUrl, HashMap<String, String> paramMap,
                  CookieStore cookiestore, NirvanaResponseHandlerInterface responseHandler) {
    // Copying lets a null paramMap act as no parameters; _baseUrl itself must not be null, or the
    // StringBuilder fails.
    HashMap<String, String> _paramMap = new HashMap<>();
    if (paramMap != null) {
      _paramMap.putAll(paramMap);
    }

    mRetrofit.build().setCookieStore(cookiestore);

    StringBuilder urlBuilder = new StringBuilder(_baseUrl);
    if (!_baseUrl.contains("?")) {
      urlBuilder.append("?");
    } else if (!TextUtils.isEmpty(Uri.parse(_baseUrl).getQuery())) {
      urlBuilder.append("&");
    }

    final String url = urlBuilder.append(URLEncodeUtils.getUrlQueryString(
        _paramMap, UrlEncode.UrlEncodeType.JAVA)).toString();

    mRetrofit.build().getRequest(isNetCanUse, url, null, null, responseHandler);
  }

  @Override
  public void uploadFile(boolean isNetCanUse, String _baseUrl, HashMap<String, String> paramMap,
                         HashMap<String, File> filefileHashMap, CookieStore cookiestore,
                         NirvanaResponseHandlerInterface responseHandler) {
    HashMap<String, String> _paramMap = new HashMap<>();
    if (paramMap != null) {
      _paramMap.putAll(paramMap);
    }

    // A null file map becomes an empty one, so the post always gets non-null parameter and file
    // maps.
    HashMap<String, File> _filefileHashMap = new HashMap<>();
    if (filefileHashMap != null) {
      _filefileHashMap.putAll(filefileHashMap);
    }

    mRetrofit.build().setCookieStore(cookiestore);

    mRetrofit.build().postRequest(isNetCanUse, _baseUrl, null, _paramMap,
        _filefileHashMap, null, responseHandler);
  }
}
