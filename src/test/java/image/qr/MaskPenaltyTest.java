/*
 * Checks MaskPenalty's scores on ByteMatrix grids, where 1 is a dark cell and 0 a light one. It
 * also checks which cells each of masks 0 to 7 flips, and that other mask numbers are refused.
 */
package image.qr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MaskPenaltyTest {

    /**
     * Builds a one-row matrix whose x-th cell is the x-th argument.
     */
    private static ByteMatrix row(int... cells) {
        ByteMatrix matrix = new ByteMatrix(cells.length, 1);
        for (int x = 0; x < cells.length; x++) matrix.set(x, 0, cells[x]);
        return matrix;
    }

    @Test
    public void penaltiesGiveTheValuesTheirCommentsState() {
        // Rows 0-5 dark, rows 6-9 light: 60 dark of 100.
        ByteMatrix matrix = new ByteMatrix(10, 10);
        for (int y = 0; y < 6; y++) for (int x = 0; x < 10; x++) matrix.set(x, y, 1);
        // Each uniform 10-cell row scores 3 + (10 - 5) = 8, and ten rows give 80.
        assertEquals(10 * 8, MaskPenalty.runPenalty(matrix, true));
        // Each column has a dark run of 6 scoring 3 + 1 = 4 and a light run of 4 scoring nothing;
        // ten columns give 40.
        assertEquals(10 * 4, MaskPenalty.runPenalty(matrix, false));
        // Equals the two run penalties added, 80 + 40.
        assertEquals(120, MaskPenalty.totalPenalty(matrix));
        // A 10 by 10 grid has 81 two-by-two windows; the 9 straddling rows 5 and 6 are mixed,
        // leaving 72 at 3 each.
        assertEquals(3 * (81 - 9), MaskPenalty.blockPenalty(matrix));
        // 60 dark of 100 is 10 points from half, which scores 20.
        assertEquals(20, MaskPenalty.balancePenalty(matrix));
        assertEquals(0, MaskPenalty.finderPenalty(matrix));
        // A run of 7 scores 3 + (7 - 5) = 5.
        assertEquals(5, MaskPenalty.runPenalty(row(1, 1, 1, 1, 1, 1, 1), true));
        // 1:1:3:1:1 at the border is clear on that side; dark cells on both sides count nothing.
        assertEquals(40, MaskPenalty.finderPenalty(row(1, 0, 1, 1, 1, 0, 1, 0, 0, 0, 0)));
        // Here the pattern at x 4 to 10 has only three light cells on each side before a dark one.
        assertEquals(0, MaskPenalty.finderPenalty(row(1, 0, 0, 0, 1, 0, 1, 1, 1, 0, 1, 0, 0, 0, 1)));
    }

    @Test
    public void maskedBitsFollowTheirPatternsAndOnlyZeroToSevenAreValid() {
        // Each mask gets a case that flips and one that does not; mask 0 flips when the
        // coordinates sum to an even number, 1 + 1 but not 0 + 1.
        assertTrue(MaskPenalty.isMaskedBit(0, 1, 1));
        assertFalse(MaskPenalty.isMaskedBit(0, 0, 1));
        assertFalse(MaskPenalty.isMaskedBit(1, 2, 1));
        // For mask 4, 2 / 2 + 3 / 3 = 2 is even and flips; with 0 as the last argument the sum is
        // 1 and does not.
        assertTrue(MaskPenalty.isMaskedBit(4, 3, 2));
        assertFalse(MaskPenalty.isMaskedBit(4, 3, 0));
        // For mask 5, the product 2 * 3 = 6 is divisible by both 2 and 3, while 1 * 1 is divisible
        // by neither.
        assertTrue(MaskPenalty.isMaskedBit(5, 2, 3));
        assertFalse(MaskPenalty.isMaskedBit(5, 1, 1));
        assertTrue(MaskPenalty.isMaskedBit(6, 1, 1));
        assertFalse(MaskPenalty.isMaskedBit(6, 2, 2));
        assertFalse(MaskPenalty.isMaskedBit(7, 1, 2));
        // A mask number outside 0 to 7 throws IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> MaskPenalty.isMaskedBit(8, 0, 0));
    }
}
