/*
 * A ScheduledThreadPoolExecutor with core pool size zero, constructible only from this package or
 * subclasses.
 */
package net.evnotec.countdown.util;

import java.util.concurrent.ScheduledThreadPoolExecutor;

public class ScheduledThreadTimePoolExecutor extends ScheduledThreadPoolExecutor {

    protected ScheduledThreadTimePoolExecutor() {
        super(0);
    }
}
