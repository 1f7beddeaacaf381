/*
 * A two-button dialog that gives instructions for an offline payment gateway. Its right button
 * hands this activity's startActivityForResult, the shared ActivityResultHandler, the theme and
 * showDialogHint to UssdHelper.dialIfAllowed. Its left button dials directly through
 * UssdHelper.dialUssd. onCreate must run before any result arrives, because onActivityResult
 * forwards results to the handler created there.
 */
package ir.torverex.irancelli.activities.dialogs;

import android.content.Intent;
import android.os.Bundle;

import ir.torverex.irancelli.R;
import ir.torverex.irancelli.config.ActivityResultHandler;
import ir.torverex.irancelli.core.UssdHelper;
import ir.torverex.irancelli.misc.ui.SimpleDialog;

public class BuyInternetOfflineGatewaySDialog extends SimpleDialog
{
    /**
     * Created in onCreate and null before it; the same instance is given to dialIfAllowed and
     * receives forwarded activity results.
     */
    ActivityResultHandler activityResultHandler;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result to the handler that dialIfAllowed received along with
        // startActivityForResult.
        activityResultHandler.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Created after super.onCreate so finishWithRight and onActivityResult share one handler.
        activityResultHandler = new ActivityResultHandler(this);
    }

    private void showDialogHint()
    {
        UssdHelper.dialUssd(this, "*4", R.color.Dark);
    }

    @Override
    protected String getBodyText()
    {
        return "فقط در صورت قطعی دو درگاه دیگر از این درگاه استفاده نمایید.\n\nاز طریق سیمکارت همراه اول نمیتوانید این درگاه را استفاده نمایید.\n\nبرای خرید بسته ابتدا کلید 'تکمیل سفارش' را بفشارید، سپس مجددا بسته مورد نظر و شماره تماس و کارت بانکی خود را وارد نمایید. اگر رمز پویا درخواست دادید میتوانید از کلید زیر جهت ورود آن استفاده کنید.";
    }

    @Override
    protected int getButtonCount()
    {
        // Matches the two button labels and actions this class supplies.
        return 2;
    }

    @Override
    protected String getTitleText()
    {
        return "درگاه آفلاین ۲";
    }

    @Override
    protected String getLeftBtnText()
    {
        return "ورود رمز پویا";
    }

    @Override
    protected String getRightBtnText()
    {
        return "تکمیل سفارش";
    }

    @Override
    protected void finishWithLeft()
    {
        UssdHelper.dialUssd(this, "", R.color.Dark);
    }

    @Override
    protected void finishWithRight()
    {
        // showDialogHint is passed as a method reference, so it runs only if dialIfAllowed calls
        // it.
        UssdHelper.dialIfAllowed(this, this::startActivityForResult, activityResultHandler, getIrcTheme(), this::showDialogHint);
    }
}
