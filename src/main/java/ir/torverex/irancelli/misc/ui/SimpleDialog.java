/*
 * Shows a dialog-style activity with a title, a body and up to three buttons, all read from intent
 * extras through overridable getters. onCreate binds the views, applies text, gravity,
 * justification and theme drawables, then shows only as many buttons as ButtonCount asks for. Each
 * button finishes the activity with its own result code, so the caller can tell which button was
 * pressed. Subclasses change content or styling by overriding the getters rather than onCreate.
 */
package ir.torverex.irancelli.misc.ui;

import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import ir.torverex.irancelli.R;
import ir.torverex.irancelli.core.SimpleFormTheme;
import ir.torverex.irancelli.core.TimedCallbackActivity;

public class SimpleDialog extends TimedCallbackActivity {
    protected TextView titleTxtv;
    protected TextView bodyTxt;
    protected Button rightBtn;
    protected Button centerBtn;
    protected Button leftBtn;

    /**
     * Each getter reads one intent extra, so a subclass can override any of them to supply fixed
     * content instead.
     */
    protected String getTitleText() { return getIntent().getStringExtra("TitleText"); }
    protected String getBodyText() { return getIntent().getStringExtra("BodyText"); }
    /**
     * Defaults to Gravity.CENTER, and ButtonCount below defaults to 2, when the caller omits these
     * extras.
     */
    protected int getTextGravity() { return getIntent().getIntExtra("TextGravity", Gravity.CENTER); }
    protected int getJustification() { return getIntent().getIntExtra("Justification", 0); }
    protected int getBodyTextSize() { return 14; }
    protected int getBodyTextStyle() { return Typeface.NORMAL; }
    protected int getButtonCount() { return getIntent().getIntExtra("ButtonCount", 2); }
    protected String getLeftBtnText() { return getIntent().getStringExtra("LeftBtnText"); }
    protected String getCenterBtnText() { return getIntent().getStringExtra("CenterBtnText"); }
    protected String getRightBtnText() { return getIntent().getStringExtra("RightBtnText"); }
    /**
     * The ircTheme extra must hold the exact name of a SimpleFormTheme constant, otherwise
     * Enum.valueOf throws and onCreate fails; it is read again on each call.
     */
    protected SimpleFormTheme getIrcTheme(){ return SimpleFormTheme.valueOf(getIntent().getStringExtra("ircTheme")); }
    /**
     * Without a titleColor extra, the title falls back to the theme's ribbon color resource.
     */
    protected int getTitleColorRes() { return getIntent().getIntExtra("titleColor", getIrcTheme().getRibbonColorRes()); }

    /**
     * Left finishes with RESULT_OK (-1), center with 2 and right with RESULT_FIRST_USER (1), so
     * the three results stay distinct.
     */
    protected void finishWithLeft(){
        setResult(RESULT_OK);
        finish();
    }
    protected void finishWithCenter(){
        setResult(2);
        finish();
    }
    protected void finishWithRight(){
        setResult(RESULT_FIRST_USER);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_simple);

        leftBtn = findViewById(R.id.left_btn);
        rightBtn = findViewById(R.id.right_btn);
        centerBtn = findViewById(R.id.center_btn);
        titleTxtv = findViewById(R.id.title_txtv);
        bodyTxt = findViewById(R.id.body_txt);

        int btnCount = getButtonCount();
        titleTxtv.setText(getTitleText());
        bodyTxt.setText(getBodyText());
        bodyTxt.setGravity(getTextGravity());
        bodyTxt.setTextSize(getBodyTextSize());
        bodyTxt.setTypeface(bodyTxt.getTypeface(), getBodyTextStyle());
        leftBtn.setText(getLeftBtnText());

        // setJustificationMode exists only from API 26 (Android O), so older devices keep the
        // default justification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            bodyTxt.setJustificationMode(getJustification());

        // The center button starts hidden and is shown only in the three-button case below.
        centerBtn.setVisibility(View.GONE);
        titleTxtv.setBackgroundResource(getTitleColorRes());

        // With ButtonCount 1 only left shows, with 2 left and right show, and with 3 or more all
        // three show.
        if (btnCount >= 3) {
            centerBtn.setVisibility(View.VISIBLE);
            centerBtn.setText(getCenterBtnText());
            centerBtn.setBackgroundResource(getIrcTheme().getFloatingButtonDrawableRes());
            centerBtn.setOnClickListener(this::onCenterClick);
        }

        if (btnCount >= 2) {
            rightBtn.setText(getRightBtnText());
            rightBtn.setBackgroundResource(getIrcTheme().getFloatingButtonDrawableRes());
            rightBtn.setOnClickListener(this::onRightClick);
        } else {
            rightBtn.setVisibility(View.GONE);
        }

        // The left button is styled and wired whatever the count, so at least one way to close the
        // dialog always exists.
        leftBtn.setBackgroundResource(getIrcTheme().getFloatingButtonDrawableRes());
        leftBtn.setOnClickListener(this::onLeftClick);
    }

    private void onLeftClick(View view) { finishWithLeft(); }
    private void onCenterClick(View view) { finishWithCenter(); }
    private void onRightClick(View view) { finishWithRight(); }
}
