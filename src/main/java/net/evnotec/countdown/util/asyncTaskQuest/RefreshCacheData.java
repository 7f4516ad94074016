/*
 * An AsyncTask whose background step does no work and returns null.
 */
package net.evnotec.countdown.util.asyncTaskQuest;

import android.os.AsyncTask;

public class RefreshCacheData extends AsyncTask {
    @Override
    protected Object doInBackground(Object[] objects) {
        return null;
    }
}
