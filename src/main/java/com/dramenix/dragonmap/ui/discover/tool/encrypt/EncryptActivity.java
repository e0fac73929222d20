/*
 * Screen that encrypts or decrypts typed text with a cipher chosen from the launch intent, and
 * shows the output in a result card that can be copied. start stores the type extra. onCreate
 * reads that extra into mode before initToolbar, which creates the cipher for mode 1; initViews
 * then binds the views and click handlers. Each button handler checks that the input is non-empty,
 * reveals the result card with an animated transition and writes the cipher output, or an empty
 * string if the cipher throws. Typing in the input or key field clears that field's error.
 */
package com.dramenix.dragonmap.ui.discover.tool.encrypt;

import cipher.Cipher;
import cipher.DefaultCipher;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.transition.AutoTransition;
import androidx.transition.TransitionManager;

import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.common.ui.BaseActivity;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import app.map.ToastHelper;
import app.support.AppUtils;

public class EncryptActivity extends BaseActivity {
    /**
     * Tool type taken from the launch intent; only the value 1 selects a cipher in initToolbar.
     */
    private int mode;
    private TextInputEditText inputText;
    /**
     * Assigned only in initToolbar when mode is 1; both click handlers call it directly.
     */
    private Cipher cipher;
    private AutoCompleteTextView resultText;
    private MaterialButton encryptButton;
    private MaterialButton decryptButton;
    private TextInputLayout inputLayout;
    private ViewGroup contentContainer;
    private MaterialCardView copyCard;
    private MaterialCardView resultCard;
    private TextInputLayout keyLayout;
    private TextInputEditText keyText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_encrypt);
        // getIntExtra falls back to 1 when the extra is absent, so a launch without it behaves
        // like start(context, 1).
        if (getIntent() != null) {
            mode = getIntent().getIntExtra("param_type", 1);
        }
        // Order matters: initToolbar picks the cipher from mode, so mode must already be read by
        // this point.
        initToolbar();
        initViews();
    }

    private void initViews() {
        contentContainer = findViewById(R.id.content_container);
        inputLayout = findViewById(R.id.layout_input);
        inputText = findViewById(R.id.text_input);
        encryptButton = findViewById(R.id.button_first);
        decryptButton = findViewById(R.id.button_second);
        resultText = findViewById(R.id.text_result);
        resultCard = findViewById(R.id.card_result);
        copyCard = findViewById(R.id.card_copy);
        keyLayout = findViewById(R.id.layout_key);
        keyText = findViewById(R.id.text_key);
        // Disabling the error before each edit removes the message set by an empty-input click as
        // soon as the user starts typing.
        inputText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                inputLayout.setErrorEnabled(false);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        keyText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                keyLayout.setErrorEnabled(false);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        encryptButton.setOnClickListener(view -> onEncryptClick(view));
        decryptButton.setOnClickListener(view -> onDecryptClick(view));
        copyCard.setOnClickListener(view -> onCopyClick(view));
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Only mode 1 sets a cipher and title here; any other value leaves the title as laid out
        // and cipher unassigned.
        if (mode == 1) {
            cipher = new DefaultCipher();
            toolbar.setTitle(R.string.cipher);
        }

        toolbar.setNavigationOnClickListener(view -> onBackClick(view));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.navigationbar_back_icon_black);

        AppUtils.setLightStatusBar(true, getWindow());
    }


    /**
     * Encrypts the whole input text, passing null as the first argument. Empty input sets an error
     * on the input layout and returns without touching the result card.
     */
    private void onEncryptClick(View view) {
        if (TextUtils.isEmpty(inputText.getText().toString())) {
            inputLayout.setError("请输入文本内容");
            inputLayout.setErrorEnabled(true);
            return;
        }

        // The transition starts before the visibility change so that the card's appearance is
        // animated.
        TransitionManager.beginDelayedTransition(contentContainer, new AutoTransition());
        resultCard.setVisibility(View.VISIBLE);
        try {
            resultText.setText(cipher.encrypt(null, inputText.getText().toString()));
        } catch (Exception e) {
            // A cipher failure is only logged and replaces any earlier result with an empty
            // string.
            e.printStackTrace();
            resultText.setText("");
        }
    }

    /**
     * Same as onEncryptClick but calls decrypt, with the same empty check, transition and failure
     * handling.
     */
    private void onDecryptClick(View view) {
        if (TextUtils.isEmpty(inputText.getText().toString())) {
            inputLayout.setError("请输入文本内容");
            inputLayout.setErrorEnabled(true);
            return;
        }

        TransitionManager.beginDelayedTransition(contentContainer, new AutoTransition());
        resultCard.setVisibility(View.VISIBLE);
        try {
            resultText.setText(cipher.decrypt(null, inputText.getText().toString()));
        } catch (Exception e) {
            e.printStackTrace();
            resultText.setText("");
        }
    }

    /**
     * Copies whatever the result field holds, even an empty string, through the clipboard service
     * obtained from the clicked view's context.
     */
    private void onCopyClick(View view) {
        ClipboardManager cmb = (ClipboardManager) view.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setPrimaryClip(ClipData.newPlainText("clipboard", resultText.getText().toString()));
        ToastHelper.makeText(App.getInstance(), "已复制到剪切板", Toast.LENGTH_SHORT).show();
    }


    private void onBackClick(View view) {
        onBackPressed();
    }

    /**
     * Launch entry point; type is stored under param_type and read back in onCreate.
     */
    public static void start(Context context, int type) {
        Intent intent = new Intent(context, EncryptActivity.class);
        intent.putExtra("param_type", type);
        context.startActivity(intent);
    }
}
