/*
 * Declares an empty utility class with no members.
 */
package net.evnotec.countdown.util;

public class DialogUtils {
}
