// Stand-in for LitePal's SaveCallback, which no registry serves: called on the main thread when
// an async save finishes.
package org.litepal.crud.callback;

/**
 * One report per listened save.
 */
public interface SaveCallback {
    void onFinish(boolean success);
}
