/*
 * Shows a purchase dialog for one locked skin, with two preview images and two buttons.
 * newInstance stores the skin before it builds the layout, and then logs a "show" analytics event.
 * The buy button spends gold and makes the skin current when the user can afford it, and the other
 * button opens GetMoneyDialog. After either button the dialog is dismissed.
 */
package com.dramenix.dragonmap.ui.skin;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.common.eventbus.SkinChangedEvent;
import com.dramenix.dragonmap.model.skin.Skin;
import com.dramenix.dragonmap.model.skin.SkinManager;
import com.dramenix.dragonmap.model.user.UserProxy;
import com.dramenix.dragonmap.util.other.AnalyzeUtil;

import org.greenrobot.eventbus.EventBus;

import app.dialog2.GetMoneyDialog;

public class BuySkinDialog implements View.OnClickListener {

    private Skin mSkin;

    private Dialog dialog;

    public static BuySkinDialog newInstance(Context context, Skin skin) {
        BuySkinDialog buySkinDialog = new BuySkinDialog();
        buySkinDialog.mSkin = skin;
        // This must run after mSkin is set, because initDialogLayout reads the skin's lock and buy
        // preview images.
        buySkinDialog.initDialogLayout(context);

        // 埋点
        AnalyzeUtil.sendEvent(AnalyzeUtil.DIALOG_BUY_SKIN, AnalyzeUtil.KEY_ACTION, "show");

        return buySkinDialog;
    }

    private void initDialogLayout(Context context) {
        dialog = new Dialog(context, R.style.BuySkinDialog);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_buy_skin, null);
        view.findViewById(R.id.btn1).setOnClickListener(this);
        view.findViewById(R.id.btn2).setOnClickListener(this);

        ImageView img1 = (ImageView) view.findViewById(R.id.img1);
        ImageView img2 = (ImageView) view.findViewById(R.id.img2);
        img1.setImageResource(mSkin.getSkinPreviewLock());
        img2.setImageResource(mSkin.getSkinPreviewBuy());

        dialog.setContentView(view);
    }

    public void show() {
        if (dialog != null) {
            dialog.show();
        }
    }

    /**
     * The field is cleared after dismissing, so a later show() or a second dismiss does nothing.
     */
    public void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn1:
                // 埋点
                AnalyzeUtil.sendEvent(AnalyzeUtil.DIALOG_BUY_SKIN, AnalyzeUtil.KEY_ACTION, "buy");

                // The check uses >=, so a balance equal to the price is enough: 100 gold buys a
                // 100-gold skin and leaves 0.
                if (UserProxy.getInstance().getUser().getGold() >= mSkin.getPrice()) {
                    // 扣除金币
                    UserProxy.getInstance().decrementGold(mSkin.getPrice());
                    // 状态刷新
                    mSkin.setBuy(true);
                    // 设置为当前皮肤
                    SkinManager.setCurrentSkin(view.getContext(), mSkin.getPackageName());
                    // 更新皮肤本地缓存
                    SkinManager.writeSkinStore(view.getContext(), SkinManager.readSkinStore(view.getContext(), true));
                    // 发送皮肤改变事件
                    EventBus.getDefault().post(new SkinChangedEvent());
                } else {
                    Toast.makeText(App.getInstance(), R.string.tip_download_no_gold, Toast.LENGTH_SHORT).show();
                }


                break;
            case R.id.btn2:
                // 获得金币
                GetMoneyDialog.showDialog(view.getContext(), "buySkin");
                break;
        }

        // This runs for every click, including ids outside both cases, so the dialog closes after
        // any button.
        dismissDialog();
    }

}
