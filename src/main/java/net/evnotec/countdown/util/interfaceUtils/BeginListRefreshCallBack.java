/*
 * Single-method callback that DelSingleAlertQuestAsync calls after deleting an alert.
 */
package net.evnotec.countdown.util.interfaceUtils;

public interface BeginListRefreshCallBack {
     void refreshList();
}
