package net.evnotec.countdown.util;

/**
 * 标识管理器
 */
public class LabelManager {
}
