// Stand-in for LitePal's LitePalApplication, which no registry serves: an Application that hands
// itself to the store, plus the static initialize(Context) that MyApplication calls.
package org.litepal;

import android.app.Application;
import android.content.Context;

public class LitePalApplication extends Application {
    /** Sets the context the store opens its database with. A new context reopens the database. */
    public static void initialize(Context ctx) {
        Context app = ctx.getApplicationContext();
        LitePal.useContext(app != null ? app : ctx);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initialize(this);
    }
}
