/*
 * Finds pairs of left and right guard patterns in a binarized image and returns their corner
 * points. detect takes the black matrix from the bitmap and runs collectPatterns on it; if that
 * finds nothing, it repeats the search on a copy rotated 180 degrees. collectPatterns calls
 * findFinderPatterns at each search position. findFinderPatterns runs findPatternPoints for the
 * left pattern, then for the right pattern starting where the left one ended, and merges both
 * results into one eight-slot array. findPatternPoints uses findGuardPattern row by row, and
 * findGuardPattern relies on patternScore to judge each candidate run of bar widths.
 */
package ir.torverex.irancelli.detector;

import com.google.zxing.DecodeHintType;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.NotFoundException;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.BitMatrix;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Finds finder patterns in a barcode symbology
 */
public final class FinderDetector {

    /**
     * findPatternPoints returns its points in the order top start, top end, bottom start, bottom
     * end. These tables place them in slots 0,4,1,5 for the left pattern and 6,2,7,3 for the
     * right. Slots 0 and 1 then hold the left outer edge, 2 and 3 the right outer edge, 4 and 5
     * the left pattern's inner end, and 6 and 7 the right pattern's inner start.
     */
    private static final int[] LEFT_INDICES = new int[]{0, 4, 1, 5};
    private static final int[] RIGHT_INDICES = new int[]{6, 2, 7, 3};
    /**
     * Module widths of alternating runs, starting with set pixels. The left pattern spans 17
     * modules in 8 runs and the right one spans 18 modules in 9 runs, and the counters arrays are
     * sized to match.
     */
    private static final int[] LEFT_PATTERN = {8, 1, 1, 1, 1, 1, 1, 3};
    private static final int[] RIGHT_PATTERN = {7, 1, 1, 3, 1, 1, 1, 2, 1};

    /**
     * Loops over indices.length, so points needs at least that many entries.
     */
    private static void placePoints(ResultPoint[] reordered, ResultPoint[] points, int[] indices) {
        for (int i = 0; i < indices.length; i++) {
            reordered[indices[i]] = points[i];
        }
    }

    /**
     * The returned matrix is the one the points were found on, so after the rotated retry the
     * coordinates refer to the rotated copy.
     */
    public static DetectorResult detect(BinaryBitmap image, Map<DecodeHintType, ?> hints, boolean multiple) throws NotFoundException {
        BitMatrix bitMatrix = image.getBlackMatrix();

        List<ResultPoint[]> points = collectPatterns(multiple, bitMatrix);

        if (points.isEmpty()) {
            // Rotating a clone leaves the matrix returned by getBlackMatrix unmodified.
            bitMatrix = bitMatrix.clone();
            bitMatrix.rotate180();
            points = collectPatterns(multiple, bitMatrix);
        }

        return new DetectorResult(bitMatrix, points);
    }

    private static List<ResultPoint[]> collectPatterns(boolean multiple, BitMatrix bitMatrix) {
        List<ResultPoint[]> points;
        points = new ArrayList<>();
        // row and column mark where the next search starts. foundPatternSymmetry records whether
        // any symbol was found since the scan last moved down.
        int row = 0;
        int column = 0;
        boolean foundPatternSymmetry = false;
        while (row < bitMatrix.getHeight()) {
            ResultPoint[] finderPattern = findFinderPatterns(bitMatrix, row, column);
            // Slot 0 is set only when the left pattern was found and slot 3 only when the right
            // one was, so both being null means neither pattern was found.
            if (finderPattern[0] == null && finderPattern[3] == null) {
                if (!foundPatternSymmetry) {
                    break;
                }
                // Continue below the lowest pattern found so far, starting again at the left edge
                for (ResultPoint[] patterns : points) {
                    if (patterns[1] != null) {
                        // Slots 1 and 3 are bottom-row points, so row ends at the deepest bottom
                        // of all stored symbols and never moves up.
                        row = (int) Math.max(row, patterns[1].getY());
                    }
                    if (patterns[3] != null) {
                        row = Math.max(row, (int) patterns[3].getY());
                    }
                }
                // The extra 5 rows guarantee progress even when no stored point lies below the
                // current row.
                row += 5;
                column = 0;
                foundPatternSymmetry = false;
                continue;
            }
            points.add(finderPattern);
            // With multiple false, the first symbol found is the whole result.
            if (!multiple) {
                break;
            }
            // Resumes on the same top row just right of this symbol. One of slots 2 and 4 is
            // always set here, because findPatternPoints fills all four points or none.
            if (finderPattern[2] != null) {
                column = (int) finderPattern[2].getX();
                row = (int) finderPattern[2].getY();
            } else {
                column = (int) finderPattern[4].getX();
                row = (int) finderPattern[4].getY();
            }
            foundPatternSymmetry = true;
        }
        return points;
    }

    /**
     * Scans one row from column up to width for runs whose widths match pattern, starting with set
     * pixels. Returns the start and end x of the match, or null if none is found. counters is
     * scratch space with pattern.length entries.
     */
    private static int[] findGuardPattern(BitMatrix matrix, int column, int row, int width,
                                          boolean whiteFirst, int[] pattern, int[] counters) {
        Arrays.fill(counters, 0, counters.length, 0);
        int counterPosition = 0;
        int skip = 0;
        // Step back over at most three set pixels left of the start column
        while (matrix.get(column, row) && column > 0 && skip++ < 3) {
            column--;
        }
        int patternStart = column;
        int patternLength = pattern.length;
        for (int x = column; x < width; x++) {
            // The XOR is true while the pixel has the colour of the run being counted; false means
            // a new run starts.
            if (matrix.get(x, row) ^ whiteFirst) {
                counters[counterPosition]++;
            } else {
                // When all runs are filled they are scored. On failure the first set/unset pair is
                // dropped and patternStart moves past their widths, so the window slides two runs
                // at a time and keeps its starting colour.
                if (counterPosition == patternLength - 1) {
                    if (patternScore(counters, pattern, .8f) < .42f) {
                        return new int[]{patternStart, x};
                    }
                    patternStart += counters[0] + counters[1];
                    System.arraycopy(counters, 2, counters, 0, patternLength - 2);
                    counters[patternLength - 2] = 0;
                    counters[patternLength - 1] = 0;
                    counterPosition--;
                } else {
                    counterPosition++;
                }
                // The pixel that ended the previous run is the first pixel of the new run.
                counters[counterPosition] = 1;
                whiteFirst = !whiteFirst;
            }
        }
        // A match may end at the row edge, where no colour change closes the final run.
        if ((counterPosition == patternLength - 1) && (patternScore(counters, pattern, .8f) < .42f)) {
            return new int[]{patternStart, width - 1};
        }
        return null;
    }

    /**
     * Searches every fifth row, starting at row, for the first match and returns its top start,
     * top end, bottom start and bottom end. All four points are null unless the pattern spans at
     * least 10 rows.
     */
    private static ResultPoint[] findPatternPoints(BitMatrix bitMatrix, int rows, int columns, int row, int column, int[] patternNumbers) {
        ResultPoint[] points = new ResultPoint[4];
        int[] counters = new int[patternNumbers.length];
        int x, y;
        int z;
        boolean found = false;
        for (x = row; x < rows; x += 5) {
            int[] loc = findGuardPattern(bitMatrix, column, x, columns, false, patternNumbers, counters);
            if (loc != null) {
                // Walks up one row at a time while the match holds, which can go above the start
                // row, so points 0 and 1 lie on the pattern's top row.
                while (x > 0) {
                    x--;
                    int[] previousLoc = findGuardPattern(bitMatrix, column, x, columns, false, patternNumbers, counters);
                    if (previousLoc != null) {
                        loc = previousLoc;
                    } else {
                        x++;
                        break;
                    }
                }
                points[0] = new ResultPoint(loc[0], x);
                points[1] = new ResultPoint(loc[1], x);
                found = true;
                break;
            }
        }
        int stopRow = x + 1;
        if (found) {
            int[] loc = new int[]{(int) points[0].getX(), (int) points[1].getX()};
            y = 0;
            // Follows the pattern downward, accepting a row only if both edges moved less than 5
            // pixels from the last accepted row. y counts consecutive misses, and the 27th
            // consecutive miss ends tracking.
            while (stopRow < rows) {
                int[] nextLoc = findGuardPattern(bitMatrix, loc[0], stopRow, columns, false, patternNumbers, counters);
                if (nextLoc != null && Math.abs(loc[0] - nextLoc[0]) < 5 && Math.abs(loc[1] - nextLoc[1]) < 5) {
                    loc = nextLoc;
                    y = 0;
                } else if (y <= 25){
                    y++;
                } else {
                    break;
                }
                stopRow++;
            }
            // Removes the trailing misses so the bottom points sit on the last accepted row.
            // Example: a row accepted at 40 followed by 3 misses leaves stopRow at 44, and 44
            // minus 4 gives 40.
            stopRow -= y + 1;
            points[2] = new ResultPoint(loc[0], stopRow);
            points[3] = new ResultPoint(loc[1], stopRow);
        }
        // When nothing was found, x has passed rows and stopRow is x + 1, so this check also
        // clears the not-found case.
        if (stopRow - x < 10) {
            for (z = 0; z < 4; z++) {
                points[z] = null;
            }
        }
        return points;
    }

    /**
     * Searches for the left pattern from (row, column), then for the right one from the left
     * pattern's top end if that was found, or otherwise from the same start.
     */
    private static ResultPoint[] findFinderPatterns(BitMatrix bitMatrix, int row, int column) {
        int rows = bitMatrix.getHeight();
        int columns = bitMatrix.getWidth();
        ResultPoint[] result = new ResultPoint[8];
        ResultPoint[] leftPoints = findPatternPoints(bitMatrix, rows, columns, row, column, LEFT_PATTERN);
        placePoints(result, leftPoints, LEFT_INDICES);
        if (result[4] != null) {
            column = (int) result[4].getX();
            row = (int) result[4].getY();
        }
        ResultPoint[] rightPoints = findPatternPoints(bitMatrix, rows, columns, row, column, RIGHT_PATTERN);
        placePoints(result, rightPoints, RIGHT_INDICES);
        return result;
    }

    /**
     * Returns the mean absolute deviation per pixel between counters and expectedCounts scaled to
     * the measured module width. Returns infinity if there are fewer pixels than modules or if any
     * run is off by more than averageRate modules. Example with LEFT_PATTERN: counters
     * {8,1,1,4,1,1,1,3} total 20, so the module is 20/17≈1.18 and the limit is ≈0.94; the fourth
     * run is off by ≈2.82, giving infinity.
     */
    private static float patternScore(int[] counters, int[] expectedCounts, float averageRate) {
        int patternLength = counters.length;
        int totalCount = 0;
        int patternCount = 0;
        for (int x = 0; x < patternLength; x++) {
            totalCount += counters[x];
            patternCount += expectedCounts[x];
        }
        if (totalCount < patternCount) {
            return Float.POSITIVE_INFINITY;
        }
        float avg = (float) totalCount / patternCount;
        float unitBarWidth = avg * averageRate;
        float score = 0;
        for (int x = 0; x < patternLength; x++) {
            float counter = counters[x];
            float scaledPatternCount = expectedCounts[x] * avg;
            float difference = counter > scaledPatternCount ? counter - scaledPatternCount : scaledPatternCount - counter;
            if (difference > unitBarWidth) {
                return Float.POSITIVE_INFINITY;
            }
            score += difference;
        }
        // Exact doubled widths such as {16,2,2,2,2,2,2,6} give a module of 2 and a score of 0;
        // findGuardPattern accepts any score below 0.42.
        return score / totalCount;
    }
}
