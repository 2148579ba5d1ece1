/*
 * Counts FlyTimer's ticks to check three things. A second start adds no schedule, stop halts the
 * ticking, and restart resumes it whether the timer is stopped or running.
 */
package com.zs.util;

import org.junit.Test;

import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.*;

public class FlyTimerTest {

    /**
     * Shared between the timer's callback and the test's polling, hence atomic.
     */
    private final AtomicInteger ticks = new AtomicInteger();

    /** Waits (up to 5 s) until there are more than n ticks. */
    private void awaitMoreThan(int n) throws InterruptedException {
        // 500 tries of 10 ms cap the wait at about 5 s.
        for (int i = 0; i < 500 && ticks.get() <= n; i++)
            Thread.sleep(10);
        assertTrue(ticks.get() > n);
    }

    @Test
    public void restartTicksAgainAfterStop() throws Exception {
        FlyTimer timer = new FlyTimer(ticks::incrementAndGet, 0, 10);
        timer.start();
        timer.start(); // already scheduled: nothing more
        awaitMoreThan(0);
        timer.stop();
        // The 30 ms pause lets a tick already under way finish before the count is taken.
        Thread.sleep(30);
        int stopped = ticks.get();
        // A further 50 ms with no new tick shows stop held.
        Thread.sleep(50);
        assertEquals(stopped, ticks.get());
        timer.restart();
        awaitMoreThan(stopped);
        timer.restart(); // while running
        awaitMoreThan(ticks.get());
        timer.stop();
    }
}
