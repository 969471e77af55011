/*
 * Tracks one five-second grace period from nanosecond timestamps that the caller supplies, and
 * holds the rule for when a stop may be deferred.
 */
package com.melbezo.shutdownsound;

public final class StopDelay {
    public static final long DELAY_NANOS = 5_000_000_000L;
    private boolean pending;
    private long startedAt;

    /**
     * Returns false and keeps the first start time while a delay is already pending.
     */
    public boolean begin(long now) {
        if (pending) return false;
        pending = true;
        startedAt = now;
        return true;
    }

    public boolean isPending() {
        return pending;
    }

    public boolean isDue(long now) {
        // Uses a difference, which stays correct across nanoTime overflow; for example, a start of
        // 1_000 and a now of 5_000_001_000 count as due.
        return pending && now - startedAt >= DELAY_NANOS;
    }

    public void reset() {
        pending = false;
    }

    public static boolean eligible(boolean immediate, boolean dedicated, boolean serverThread,
                                   boolean running, int players) {
        return !immediate && dedicated && serverThread && running && players > 0;
    }
}
