/*
 * Receives the deleted timer's id and its list index from DelSingleTimer.
 */
package net.evnotec.countdown.util.interfaceUtils;

public interface DelTimerTaskCallBack {
    public void onDeleted(long id, int toBeDeletedIndex);
}
