package com.ixlerel.dev291430.app682247;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Request codes for PendingIntents. Intents that differ only in their extras would otherwise
 * share one PendingIntent.
 */
public class IdGenerator {

    private static final AtomicInteger NEXT = new AtomicInteger();

    /**
     * A code not handed out before in this process.
     */
    public static int next() {
        return NEXT.incrementAndGet();
    }
}
