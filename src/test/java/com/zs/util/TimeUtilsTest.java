/*
 * Checks that secondsSince turns an age into the upper bound of its band, from one minute up to
 * two years. It feeds timestamps counted back from TimeUtils' own current one.
 */
package com.zs.util;

import org.junit.Test;

import static org.junit.Assert.*;

public class TimeUtilsTest {

    @Test
    public void secondsSinceGivesTheBandsUpperBound() {
        int minute = 60, hour = 3600, day = 86400;
        int[][] agoAndBand = {{0, minute}, {10 * minute, 30 * minute}, {50 * minute, hour}, {2 * hour, day},
                {10 * day, 15 * day}, {20 * day, 30 * day}, {100 * day, 180 * day}, {200 * day, 365 * day},
                {400 * day, 730 * day}};
        // Taking now from TimeUtils itself keeps each age exact apart from the time the loop
        // takes.
        long now = Long.parseLong(TimeUtils.currentTimestamp());
        for (int[] c : agoAndBand)
            assertEquals("ago " + c[0], c[1], TimeUtils.secondsSince(String.valueOf(now - c[0])));
    }
}
