/*
 * Holds the bit matrix that a detection pass ended on, which may be a rotated copy, together with
 * the eight-slot point arrays found in it.
 */
package ir.torverex.irancelli.detector;

import com.google.zxing.ResultPoint;
import com.google.zxing.common.BitMatrix;

import java.util.List;

public final class DetectorResult {

    private final BitMatrix image;
    private final List<ResultPoint[]> points;

    public DetectorResult(BitMatrix image, List<ResultPoint[]> points) {
        this.image = image;
        this.points = points;
    }

    public BitMatrix getImage() {
        return image;
    }

    public List<ResultPoint[]> getPoints() {
        return points;
    }
}
