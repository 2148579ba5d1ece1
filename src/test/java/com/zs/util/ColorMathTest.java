package com.zs.util;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ColorMathTest {

    private static float[] bounce(float hue) {
        return ColorMath.bounceOffset(new float[]{hue, 1, 1}, 20, 1);
    }

    /** Every hue gets borders within half the circle; glide is the wider of the two; a sector's ends close up. */
    @Test
    public void hueSectorsGiveBoundedBordersClosingAtTheirEnds() {
        // A step of 0.25 checks 1440 hues around the circle.
        for (float h = 0; h < 360; h += 0.25f) {
            float[] b = bounce(h), g = ColorMath.glideOffset(new float[]{h, 1, 1}, 20, 1);
            String at = "hue " + h + ": " + b[0] + "," + b[1] + " / " + g[0] + "," + g[1];
            assertTrue(at, b[0] >= 0 && b[1] >= 0 && g[0] <= 180 && g[1] <= 180);
            assertTrue(at, g[0] >= b[0] && g[1] >= b[1]);
        }
        // Just below a sector's end the upper border is 0; just above it the lower border is 0.
        for (float end : new float[]{15, 45, 75, 155, 186, 278, 330}) {
            assertEquals("below " + end, 0, bounce(end - 0.01f)[1], 0.1f);
            assertEquals("above " + end, 0, bounce(end + 0.01f)[0], 0.1f);
        }
    }

    /** Sector 0 runs from 330 across 0 to 15: distances wrap, and the borders meet at 0. */
    @Test
    public void sectorZeroWrapsAtZero() {
        float[] b = bounce(350);
        // Sector 0 runs from 330 to 15: at 350 the distances are 20 back and 25 on. At 10 they are
        // 40 back across 0 and 5 on.
        assertEquals(20f / 25f, b[0] / b[1], 1e-4f);
        b = bounce(10);
        assertEquals(40f / 5f, b[0] / b[1], 1e-4f);
        // Hue 0 and a hue just under 360 must give the same borders.
        assertArrayEquals(bounce(0), bounce(359.999f), 0.01f);
        assertArrayEquals(new float[]{0, 1, 1}, ColorMath.rgbToHsv(0xFFFF0000), 0);
        // Blue 0x10 above green 0 puts the hue just under 360: 360 - 16 × 60 / 255 ≈ 356.24.
        assertEquals(360 - 16 * 60 / 255f, ColorMath.rgbToHsv(0xFF0010)[0], 1e-3f);
    }
}
