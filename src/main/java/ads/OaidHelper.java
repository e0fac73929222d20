/*
 * Fetches the device OAID through the identifier SDK and hands it to a single callback. getOaid
 * stores the callback and calls initSdk. initSdk loads the certificate from assets until that
 * succeeds, sets a 5000 ms timeout and starts the SDK with this object as listener. Results arrive
 * in onSupport, which records the supported, limited and permission flags and forwards the OAID.
 * For five listed InitSdk return codes, initSdk calls onSupport itself.
 */
package ads;

import android.content.Context;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.bun.miitmdid.pojo.IdSupplierImpl;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class OaidHelper implements IIdentifierListener {

    /**
     * Static nanoTime stamps, set when initSdk starts and when onSupport receives a supplier;
     * initSdk's finally block subtracts them.
     */
    public static long startTimeNanos;
    public static long endTimeNanos;

    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed
     * instance to other threads.
     */
    private static volatile OaidHelper instance;

    /**
     * Lazily created. The constructor loads the native library; if that library cannot load, the
     * error is printed and the SDK calls below fail into their own catch blocks.
     */
    public static OaidHelper getInstance() {
        if (instance == null) {
            synchronized (OaidHelper.class) {
                if (instance == null) {
                    instance = new OaidHelper();
                }
            }
        }
        return instance;
    }

    public interface OaidCallback {
        void onOaidReady(String oaid);
    }

    /**
     * Only the latest callback is kept: a second getOaid before results arrive replaces the first,
     * and the callback is not cleared after it fires.
     */
    private OaidCallback callback;

    /**
     * Joins the asset's lines, ending each with '\n' even if the file lacked a final newline, and
     * reads them in the platform default charset. Any IOException, including a missing asset,
     * yields an empty string.
     */
    public static String readAssetText(Context context, String fileName) {
        StringBuilder sb = new StringBuilder();
        try (InputStream in = context.getAssets().open(fileName);
             BufferedReader bs = new BufferedReader(new InputStreamReader(in))) {
            String line;

            while ((line = bs.readLine()) != null) {
                sb.append(line);
                sb.append('\n');
            }
        } catch (IOException ignored) {
            return "";
        }
        return sb.toString();
    }

    /**
     * certLoaded takes InitCert's return value, so a false result or a thrown Error leaves it
     * false and the next initSdk call tries again.
     */
    private boolean certLoaded = false;
    private boolean supported = false;
    private boolean limited = false;
    private boolean requestPermission = false;
    /**
     * Passed as the first flag of InitSdk; it must be set before getOaid to take effect.
     */
    public boolean sdkOption = false;

    public OaidHelper() {
        try {
            // UnsatisfiedLinkError is an Error, not an Exception, which is why Error is caught
            // here and around the SDK calls below.
            System.loadLibrary("msaoaidsec");
        } catch (Error e) {
            e.printStackTrace();
        }
        int sdkv = MdidSdkHelper.SDK_VERSION_CODE;
    }

    public void initSdk(Context context, boolean oaidEnabled, boolean vaidEnabled, boolean aaidEnabled) {
        startTimeNanos = System.nanoTime();
        // 证书内容从 assets 中的证书文件读取
        if (!certLoaded) {
            try {
                startTimeNanos = System.nanoTime();
                certLoaded = MdidSdkHelper.InitCert(context, readAssetText(context, "com.dramenix.dragonmap.cert.pem"));
            } catch (Error e) {
                e.printStackTrace();
            }
        }

        try {
            MdidSdkHelper.setGlobalTimeout(5000);
        } catch (Error e) {
            e.printStackTrace();
        }

        // code stays 0 when InitSdk throws, so none of the branches below run and the callback
        // fires only if the SDK calls back on its own.
        int code = 0;
        try {
            code = MdidSdkHelper.InitSdk(context, sdkOption, oaidEnabled, vaidEnabled, aaidEnabled, this);
        } catch (Error e) {
            e.printStackTrace();
        } finally {
            long timeConsume = endTimeNanos - startTimeNanos;
        }

        // 对这些返回码直接用空的 IdSupplier 通知调用方
        IdSupplierImpl supplier = new IdSupplierImpl();
        // For these codes onSupport runs synchronously, before initSdk returns; any other code
        // leaves delivery to the SDK.
        if (code == 1008616) {
            onSupport(supplier);
        } else if (code == 1008612) {
            onSupport(supplier);
        } else if (code == 1008613) {
            onSupport(supplier);
        } else if (code == 1008611) {
            onSupport(supplier);
        } else if (code == 1008615) {
            onSupport(supplier);
        }
    }

    public void getOaid(Context context, OaidCallback callback) {
        this.callback = callback;
        // Requests only the OAID; VAID and AAID are disabled.
        initSdk(context, true, false, false);
    }

    public boolean setLimited(boolean limited) {
        this.limited = limited;
        return limited;
    }

    public boolean setSupported(boolean supported) {
        this.supported = supported;
        return supported;
    }

    public void setRequestPermission(boolean requestPermission) {
        this.requestPermission = requestPermission;
    }

    @Override
    public void onSupport(IdSupplier idSupplier) {
        // A null supplier or a missing callback returns early, without stamping endTimeNanos or
        // updating the flags.
        if (idSupplier == null) {
            return;
        }

        if (callback == null) {
            return;
        }

        endTimeNanos = System.nanoTime();

        boolean isSupport = idSupplier.isSupported();
        boolean isLimit = idSupplier.isLimited();
        String oaid = idSupplier.getOAID();
        String vaid = idSupplier.getVAID();
        String aaid = idSupplier.getAAID();

        setSupported(isSupport);
        setLimited(isLimit);
        setRequestPermission(idSupplier.isSupportRequestOAIDPermission());
        callback.onOaidReady(oaid);
    }
}
