/*
 * A one-button change-log dialog that cannot be dismissed by touching outside it and closes only
 * through its button. The body text depends on AppSettings.hasAnyChangeLogShown called with
 * supportedVersions. The Orange theme, body text size and text gravity override the base
 * SimpleDialog values.
 */
package ir.torverex.irancelli.activities.dialogs;

import android.os.Bundle;

import ir.torverex.irancelli.core.AppSettings;
import ir.torverex.irancelli.core.SimpleFormTheme;
import ir.torverex.irancelli.misc.ui.SimpleDialog;

public class ChangeLogSDialog extends SimpleDialog
{
    /**
     * Passed to hasAnyChangeLogShown; the listed values run in descending order, 410 down to 400.
     * Being public and static, other code can read it without an instance.
     */
    public static final int[] supportedVersions = {410, 402, 401, 400};

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Called before super.onCreate, so the flag is already set while the base class sets up
        // the window.
        setFinishOnTouchOutside(false);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected String getBodyText()
    {
        // A true result gives the short two-item list, and false gives the full eight-item list.
        // Each item is separated by a blank line.
        return AppSettings.hasAnyChangeLogShown(supportedVersions) ?
                "- تغییر و بهبود ظاهر منوی خرید شارژ" +
                        "\n\n" +
                        "- بهبود برنامه و رفع برخی مشکلات"
                :
                "- طراحی مجدد برنامه + تغییرات گسترده" +
                        "\n\n" +
                        "- رفع تمام مشکلات قبلی" +
                        "\n\n" +
                        "- اضافه کردن درگاه آنلاین و آفلاین جدید جهت خرید" +
                        "\n\n" +
                        "- تغییر ظاهر برنامه" +
                        "\n\n" +
                        "- پشتیبانی از رمز پویا" +
                        "\n\n" +
                        "- خواندن قبوض پیامک شده و پرداخت آسان" +
                        "\n\n" +
                        "- پرداخت آنلاین قبوض" +
                        "\n\n" +
                        "- پشتیبانی از پیش شماره های جدید تمام اپراتورها";
    }

    @Override
    protected int getTextGravity()
    {
        return 5;
    }

    @Override
    protected int getBodyTextSize()
    {
        return 15;
    }

    @Override
    protected int getButtonCount()
    {
        return 1;
    }

    @Override
    protected SimpleFormTheme getIrcTheme()
    {
        // Replaces the base class theme with Orange for this dialog only.
        return SimpleFormTheme.Orange;
    }

    @Override
    protected String getTitleText()
    {
        return "تغییرات نسخه 4.2.0c";
    }

    @Override
    protected String getLeftBtnText()
    {
        return "باشه";
    }

    @Override
    protected void finishWithLeft()
    {
        // Closes the activity without setting any result.
        finish();
    }
}
