/*
 * Holds one static flag, false by default, visible to subclasses and the package.
 */
package net.evnotec.countdown.util.utils;

public class Logging {
    protected static boolean enabled;
}
