// Stand-in for BGAQRCode-Android's cn.bingoogolapple.qrcode.core.ScanBoxView: keeps the tip text
// shown in the scan box.
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.view.View;

public class ScanBoxView extends View {
    private String mTipText;

    public ScanBoxView(Context context) {
        super(context);
    }

    public void setTipText(String tipText) {
        mTipText = tipText;
        postInvalidate();
    }

    public String getTipText() {
        return mTipText;
    }
}
