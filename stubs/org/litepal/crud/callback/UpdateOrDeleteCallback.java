// Stand-in for LitePal's UpdateOrDeleteCallback, which no registry serves: called on the main
// thread when an async update or delete finishes.
package org.litepal.crud.callback;

/**
 * One row count per listened call.
 */
public interface UpdateOrDeleteCallback {
    void onFinish(int rowsAffected);
}
