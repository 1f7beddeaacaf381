/*
 * Computes the dp and pixel geometry for placing items inside a wrapper layout. The constructor
 * reads display densities, takes the wrapper's current pixel size and derives a unit size, an item
 * size and a total vertical span. Positions are computed in dp as offsets from the wrapper's
 * centre, using the position's parity and level, and are then converted to pixels per axis. Three
 * derived sizes are computed lazily and cached.
 */
package ir.torverex.irancelli.core;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.widget.RelativeLayout;

public class DisplayLayout {
    private final int offset, count;
    private final float spacing, totalSpan, xDpi, yDpi, widthDp, heightDp, itemSize, screenWidth;
    private final int width, height;
    private float unitSize;
    /**
     * Float.MIN_VALUE marks a lazy value that has not been computed yet.
     */
    private float startOffset = Float.MIN_VALUE, cachedInnerSize = Float.MIN_VALUE, cachedMargin = Float.MIN_VALUE;

    public DisplayLayout(Activity activity, RelativeLayout wrapperOfCodeViews, int codesTotalLevels, int nonCodesTopOffset,
                         int topMargin, float spacing) {
        offset = nonCodesTopOffset;
        count = topMargin;
        this.spacing = spacing;

        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        xDpi = metrics.xdpi;
        // Example: xdpi 400 with ydpi 450 gives min(450, 428) = 428, and ydpi 360 gives max(360,
        // 380) = 380.
        float rawYDpi = metrics.ydpi;
        // keeps ydpi close to xdpi
        if (xDpi < rawYDpi)
            yDpi = Math.min(rawYDpi, 1.07F * xDpi);
        else if (xDpi > rawYDpi)
            yDpi = Math.max(rawYDpi, 0.95F * xDpi);
        else yDpi = rawYDpi;

        // These values are read at construction, so the wrapper must already be laid out;
        // View.getWidth() returns 0 before layout.
        width = wrapperOfCodeViews.getWidth();
        height = wrapperOfCodeViews.getHeight();

        widthDp = width * (160F / xDpi);
        heightDp = height * (160F / yDpi);

        // calculation of padding for an item (dp)
        int padding = (int) ((widthDp - 310F) / 10F * 2F + 8F);
        // Worked example: 1080 px at xdpi 480 is 360 dp, so padding is (int)(50 / 10 * 2 + 8) =
        // 18. Narrow widths can produce a negative value, which is clamped to 0.
        if (padding < 0)
            padding = 0;
        // calculation of the item size (dp)
        unitSize = (widthDp - padding) / 30F;
        final float MAX_UNIT_SIZE = 15F;
        // In the 360 dp example unitSize is (360 - 18) / 30 = 11.4, which is under the cap, so
        // itemSize becomes 102.6 dp.
        if (unitSize > MAX_UNIT_SIZE)
            unitSize = MAX_UNIT_SIZE;
        itemSize = 9F * unitSize;

        screenWidth = widthDp;
        // itemSize and spacing must already be set here, because getCenterOffset reaches them
        // through the lazy getters.
        totalSpan = (getCenterOffset(codesTotalLevels / 2, 0) + itemSize) * 2F;
    }

    /**
     * This is the gap on each side of the inner box, (itemSize - 0.9 * itemSize) / 2, which is
     * 5.13 dp for itemSize 102.6.
     */
    private float getStartPad() {
        if (cachedMargin == Float.MIN_VALUE)
            cachedMargin = (itemSize - getInnerSize()) / 2F;
        return cachedMargin;
    }

    // offset of the first code level from starting point of even level codes
    private float getStartOffset() {
        // The result can be negative: 5.13 - 2.2 * 11.4 = -19.95 dp in the running example.
        if (startOffset == Float.MIN_VALUE)
            startOffset = getStartPad() - 2.2F * unitSize;
        return startOffset;
    }

    // code inner box size (without paddings)
    private float getInnerSize() {
        if (cachedInnerSize == Float.MIN_VALUE)
            cachedInnerSize = 0.9F * itemSize;
        return cachedInnerSize;
    }

    /**
     * Returns the horizontal offset from the screen centre. Level -1 sits to the left, level 0 at
     * even positions is centred by -itemSize / 2, and other levels sit to the right.
     */
    private float getItemOffset(int codePos, int codeLevel) {
        boolean even = (codePos % 2 == 0);

        if (even) {
            if (codeLevel == -1)
                return -(itemSize / 2F + getStartPad() + getInnerSize());
            else if (codeLevel == 0)
                return -itemSize / 2F;
            else
                return itemSize / 2F + getStartPad();
        } else {
            if (codeLevel == -1)
                return -(getStartPad() + getInnerSize());
            else
                return getStartPad();
        }
    }

    // vertical offset of a code from the center (dp)
    private float getCenterOffset(int codePos, int codeLevel) {
        // The integer division happens before the float conversion, so positions 2 and 3 both fall
        // in group 1. Negative positions follow Java's truncating / and %, which is why the switch
        // has a -1 case.
        float groupNum = codePos / 2;
        // Each group steps by itemSize + 2 * startOffset + innerSize, and spacing is added once,
        // with its sign, for any non-zero group.
        float codeOffset = (itemSize + 2F * getStartOffset() + getInnerSize()) * groupNum +
                Math.signum(groupNum) * spacing;
        switch (codePos % 2) {
            case 1: {
                codeOffset += itemSize / 2F + getStartOffset();
                break;
            }

            case -1: {
                codeOffset -= (itemSize / 2F + getStartOffset() + getInnerSize());
                break;
            }

            case 0: {
                codeOffset -= (codeLevel == 0 ? itemSize : getInnerSize()) / 2F;
                break;
            }
        }

        return codeOffset;
    }

    /**
     * Centres the content vertically, shifted by count - offset, and clamps to 0 when the content
     * is taller than the wrapper.
     */
    public int getTopPadding() {
        return Math.max(0, (height - getTotalHeightPx() + dpToPxY(count - offset)) / 2);
    }

    private float getBigSize() {
        final float MUL = 3f;
        return itemSize * MUL;
    }

    public int getItemHeightPx() {
        return dpToPxY(itemSize);
    }

    public int getItemWidthPx() {
        return dpToPxX(itemSize);
    }

    public int getBigHeightPx() {
        return dpToPxY(getBigSize());
    }

    public int getBigWidthPx() {
        return dpToPxX(getBigSize());
    }

    /**
     * The cast truncates: 102.6 dp at xdpi 480 gives 307 px, not 308.
     */
    public int dpToPxX(float value) {
        return (int) (value * (xDpi / 160F));
    }

    public int dpToPxY(float value) {
        return (int) (value * (yDpi / 160F));
    }

    public int getInnerHeightPx() {
        return dpToPxY(getInnerSize());
    }

    public int getInnerWidthPx() {
        return dpToPxX(getInnerSize());
    }

    public int getTotalHeightPx() {
        return dpToPxY(totalSpan + count + offset);
    }

    public float getCenterYDp() {
        return count + totalSpan / 2F;
    }

    public int getScreenWidthPx() {
        return dpToPxX(screenWidth);
    }

    public int getXPx(int codePosition, int codeLevel) {
        return dpToPxX(screenWidth / 2F + getItemOffset(codePosition, codeLevel));
    }

    public float getItemSize() {
        return itemSize;
    }

    public int getYPx(int codePosition, int codeLevel) {
        return dpToPxY(getCenterYDp() + getCenterOffset(codePosition, codeLevel));
    }

    /**
     * Centres the big item, three item sizes wide, horizontally; getTopMarginPx centres it
     * vertically on getCenterYDp.
     */
    public int getLeftMarginPx() {
        return dpToPxX((screenWidth - getBigSize()) / 2F);
    }

    public int getTopMarginPx() {
        return dpToPxY(getCenterYDp() - getBigSize() / 2F);
    }

    public int getCenterX() {
        return width / 2;
    }

    public int getHalfHeight() {
        return height / 2;
    }

    public int getHeight() {
        return height;
    }
}
