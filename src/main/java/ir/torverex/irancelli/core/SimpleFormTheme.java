/*
 * Lists the simple-form color themes as enum constants. Each constant bundles one style, nine
 * color resources, three button drawables and two clickable colors. The constructor turns the nine
 * colors into ARGB ints right away, through App.getContext(), so that context must be ready before
 * any constant is first touched. Color getters return those cached values, and the paired ...Res
 * getters return the raw resource ids. Drawable getters load a new Drawable on every call.
 */
package ir.torverex.irancelli.core;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import ir.torverex.irancelli.App;
import ir.torverex.irancelli.R;

/**
 * The simple form themes of the app, holding their style, color and drawable
 * resources and the resolved color values.
 */
public enum SimpleFormTheme {
    /**
     * The arguments go in this order: style, ribbon, background, form background, form header,
     * primary dark, accent, custom control, text, hint background, button drawable, floating
     * button drawable, oval button drawable, clickable light, clickable dark. Every argument is an
     * int, so swapped arguments still compile and only show up as wrong colors at run time.
     */
    Blue(R.style.Irancelli_Themes_SimpleForm_Blue,
            R.color.BlueRibbon, R.color.BlueBackground, R.color.BlueFormBackground, R.color.BlueFormHeader,
            R.color.BluePrimaryDark, R.color.BlueAccent, R.color.BlueCustomControl, R.color.BlueTextColor,
            R.color.BlueHintBackground, R.drawable.sbtn_blue, R.drawable.fl_btn_blue,
            R.drawable.oval_btn_blue, R.color.clickable_light_blue, R.color.clickable_dark_blue),
    Red(R.style.Irancelli_Themes_SimpleForm_Red,
            R.color.RedRibbon, R.color.RedBackground, R.color.RedFormBackground, R.color.RedFormHeader,
            R.color.RedPrimaryDark, R.color.RedAccent, R.color.RedCustomControl, R.color.RedTextColor,
            R.color.RedHintBackground, R.drawable.sbtn_red, R.drawable.fl_btn_red,
            R.drawable.oval_btn_red, R.color.clickable_light_red, R.color.clickable_dark_red),
    Yellow(R.style.Irancelli_Themes_SimpleForm_Yellow,
            R.color.YellowRibbon, R.color.YellowBackground, R.color.YellowFormBackground, R.color.YellowFormHeader,
            R.color.YellowPrimaryDark, R.color.YellowAccent, R.color.YellowCustomControl, R.color.YellowTextColor,
            R.color.YellowHintBackground, R.drawable.sbtn_yellow, R.drawable.fl_btn_yellow,
            R.drawable.oval_btn_yellow, R.color.clickable_light_yellow, R.color.clickable_dark_yellow),
    Green(R.style.Irancelli_Themes_SimpleForm_Green,
            R.color.GreenRibbon, R.color.GreenBackground, R.color.GreenFormBackground, R.color.GreenFormHeader,
            R.color.GreenPrimaryDark, R.color.GreenAccent, R.color.GreenCustomControl, R.color.GreenTextColor,
            R.color.GreenHintBackground, R.drawable.sbtn_green, R.drawable.fl_btn_green,
            R.drawable.oval_btn_green, R.color.clickable_light_green, R.color.clickable_dark_green),
    Violaceous(R.style.Irancelli_Themes_SimpleForm_Violaceous,
            R.color.ViolaceousRibbon, R.color.ViolaceousBackground, R.color.ViolaceousFormBackground, R.color.ViolaceousFormHeader,
            R.color.ViolaceousPrimaryDark, R.color.ViolaceousAccent, R.color.ViolaceousCustomControl, R.color.ViolaceousTextColor,
            R.color.ViolaceousHintBackground, R.drawable.sbtn_violaceous, R.drawable.fl_btn_violaceous,
            R.drawable.oval_btn_violaceous, R.color.clickable_light_violaceous, R.color.clickable_dark_violaceous),
    Orange(R.style.Irancelli_Themes_SimpleForm_Orange,
            R.color.OrangeRibbon, R.color.OrangeBackground, R.color.OrangeFormBackground, R.color.OrangeFormHeader,
            R.color.OrangePrimaryDark, R.color.OrangeAccent, R.color.OrangeCustomControl, R.color.OrangeTextColor,
            R.color.OrangeHintBackground, R.drawable.sbtn_orange, R.drawable.fl_btn_orange,
            R.drawable.oval_btn_orange, R.color.clickable_light_orange, R.color.clickable_dark_orange),
    White(R.style.Irancelli_Themes_SimpleForm_White,
            R.color.WhiteRibbon, R.color.WhiteBackground, R.color.WhiteFormBackground, R.color.WhiteFormHeader,
            R.color.WhitePrimaryDark, R.color.WhiteAccent, R.color.WhiteCustomControl, R.color.WhiteTextColor,
            R.color.WhiteHintBackground, R.drawable.sbtn_white, R.drawable.fl_btn_white,
            R.drawable.oval_btn_white, R.color.clickable_light_white, R.color.clickable_dark_white),

    /**
     * Declaration order fixes each constant's ordinal() and its position in values(). Inserting a
     * constant in the middle shifts every constant after it.
     */
    BlueGreen(R.style.Irancelli_Themes_SimpleForm_BlueGreen,
            R.color.BlueGreenRibbon, R.color.BlueGreenBackground, R.color.BlueGreenFormBackground, R.color.BlueGreenFormHeader,
            R.color.BlueGreenPrimaryDark, R.color.BlueGreenAccent, R.color.BlueGreenCustomControl, R.color.BlueGreenTextColor,
            R.color.BlueGreenHintBackground, R.drawable.sbtn_blue_green, R.drawable.fl_btn_blue_green,
            R.drawable.oval_btn_blue_green, R.color.clickable_light_blue_green, R.color.clickable_dark_blue_green),
    Irancell(R.style.Irancelli_Themes_SimpleForm_Irancell,
            R.color.IrancellRibbon, R.color.IrancellBackground, R.color.IrancellFormBackground, R.color.IrancellFormHeader,
            R.color.IrancellPrimaryDark, R.color.IrancellAccent, R.color.IrancellCustomControl, R.color.IrancellTextColor,
            R.color.IrancellHintBackground, R.drawable.sbtn_irancell, R.drawable.fl_btn_irancell,
            R.drawable.oval_btn_irancell, R.color.clickable_light_irancell, R.color.clickable_dark_irancell),
    HamrahAval(R.style.Irancelli_Themes_SimpleForm_HamrahAval,
            R.color.HamrahAvalRibbon, R.color.HamrahAvalBackground, R.color.HamrahAvalFormBackground, R.color.HamrahAvalFormHeader,
            R.color.HamrahAvalPrimaryDark, R.color.HamrahAvalAccent, R.color.HamrahAvalCustomControl, R.color.HamrahAvalTextColor,
            R.color.HamrahAvalHintBackground, R.drawable.sbtn_hamrah_aval, R.drawable.fl_btn_hamrah_aval,
            R.drawable.oval_btn_hamrah_aval, R.color.clickable_light_hamrah_aval, R.color.clickable_dark_hamrah_aval),
    Rightel(R.style.Irancelli_Themes_SimpleForm_Rightel,
            R.color.RightelRibbon, R.color.RightelBackground, R.color.RightelFormBackground, R.color.RightelFormHeader,
            R.color.RightelPrimaryDark, R.color.RightelAccent, R.color.RightelCustomControl, R.color.RightelTextColor,
            R.color.RightelHintBackground, R.drawable.sbtn_rightel, R.drawable.fl_btn_rightel,
            R.drawable.oval_btn_rightel, R.color.clickable_light_rightel, R.color.clickable_dark_rightel);

    /**
     * This block holds the raw resource ids, for APIs that take an id instead of a resolved color
     * or drawable.
     */
    private final int styleRes;
    private final int ribbonColorRes;
    private final int backgroundColorRes;
    private final int formBackgroundColorRes;
    private final int formHeaderColorRes;
    private final int primaryDarkColorRes;
    private final int accentColorRes;
    private final int customControlColorRes;
    private final int textColorRes;
    private final int hintBackgroundColorRes;
    private final int buttonDrawableRes;
    private final int floatingButtonDrawableRes;
    private final int ovalButtonDrawableRes;
    private final int clickableLightColorRes;
    private final int clickableDarkColorRes;
    /**
     * These are colors already resolved by the constructor. They keep the resources as they were
     * when the enum was initialized, so later resource or configuration changes do not reach them.
     */
    private final int ribbonColor;
    private final int backgroundColor;
    private final int formBackgroundColor;
    private final int formHeaderColor;
    private final int primaryDarkColor;
    private final int accentColor;
    private final int customControlColor;
    private final int textColor;
    private final int hintBackgroundColor;

    /**
     * Java runs the constructor once per constant, all together when the enum class is first used,
     * so any failure here makes the whole enum unusable.
     */
    SimpleFormTheme(int styleRes, int ribbonColorRes, int backgroundColorRes, int formBackgroundColorRes, int formHeaderColorRes, int primaryDarkColorRes, int accentColorRes, int customControlColorRes, int textColorRes, int hintBackgroundColorRes, int buttonDrawableRes, int floatingButtonDrawableRes, int ovalButtonDrawableRes, int clickableLightColorRes, int clickableDarkColorRes) {
        this.styleRes = styleRes;
        this.ribbonColorRes = ribbonColorRes;
        this.backgroundColorRes = backgroundColorRes;
        this.formBackgroundColorRes = formBackgroundColorRes;
        this.formHeaderColorRes = formHeaderColorRes;
        this.primaryDarkColorRes = primaryDarkColorRes;
        this.accentColorRes = accentColorRes;
        this.customControlColorRes = customControlColorRes;
        this.textColorRes = textColorRes;
        this.hintBackgroundColorRes = hintBackgroundColorRes;
        this.buttonDrawableRes = buttonDrawableRes;
        this.floatingButtonDrawableRes = floatingButtonDrawableRes;
        this.ovalButtonDrawableRes = ovalButtonDrawableRes;
        this.clickableLightColorRes = clickableLightColorRes;
        this.clickableDarkColorRes = clickableDarkColorRes;

        // If App.getContext() returns null at this point, getColor fails during class
        // initialization. Every later access to any theme then fails as well.
        Context context = App.getContext();
        // ContextCompat.getColor turns the color resource id into an ARGB int, using the given
        // context's resources.
        this.ribbonColor = ContextCompat.getColor(context, ribbonColorRes);
        this.backgroundColor = ContextCompat.getColor(context, backgroundColorRes);
        this.formBackgroundColor = ContextCompat.getColor(context, formBackgroundColorRes);
        this.formHeaderColor = ContextCompat.getColor(context, formHeaderColorRes);
        this.primaryDarkColor = ContextCompat.getColor(context, primaryDarkColorRes);
        this.accentColor = ContextCompat.getColor(context, accentColorRes);
        this.customControlColor = ContextCompat.getColor(context, customControlColorRes);
        this.textColor = ContextCompat.getColor(context, textColorRes);
        this.hintBackgroundColor = ContextCompat.getColor(context, hintBackgroundColorRes);
    }

    /**
     * Getters come in pairs: the plain one returns the resolved int for setters that take a color
     * value, and the Res one returns the id for APIs that want a resource.
     */
    public int getAccentColor() {
        return accentColor;
    }

    public int getAccentColorRes() {
        return accentColorRes;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getBackgroundColorRes() {
        return backgroundColorRes;
    }

    public int getFormHeaderColor() {
        return formHeaderColor;
    }

    public int getFormHeaderColorRes() {
        return formHeaderColorRes;
    }

    public int getPrimaryDarkColor() {
        return primaryDarkColor;
    }

    public int getHintBackgroundColor() {
        return hintBackgroundColor;
    }

    public int getRibbonColor() {
        return ribbonColor;
    }

    public int getRibbonColorRes() {
        return ribbonColorRes;
    }

    public int getTextColor() {
        return textColor;
    }

    public int getFloatingButtonDrawableRes() {
        return floatingButtonDrawableRes;
    }

    /**
     * Each call loads a new Drawable. Drawables loaded from the same resource can share constant
     * state, so call mutate() before changing one, or the change may reach the others.
     */
    public Drawable getOvalButtonDrawable() {
        return ContextCompat.getDrawable(App.getContext(), ovalButtonDrawableRes);
    }

    public int getOvalButtonDrawableRes() {
        return ovalButtonDrawableRes;
    }

    /**
     * Loaded fresh on each call through App.getContext(), the same way as the oval button
     * drawable.
     */
    public Drawable getButtonDrawable() {
        return ContextCompat.getDrawable(App.getContext(), buttonDrawableRes);
    }

    public int getButtonDrawableRes() {
        return buttonDrawableRes;
    }

    /**
     * The style id is only returned, not applied here; the caller applies it.
     */
    public int getStyleRes() {
        return styleRes;
    }
}
