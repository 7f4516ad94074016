package net.evnotec.countdown.util;

/**
 * Has no members, only the implicit default constructor.
 */
public class DialogUtils {
}
