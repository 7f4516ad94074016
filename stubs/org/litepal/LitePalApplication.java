// Stand-in for LitePal's LitePalApplication, which no registry serves: only the static
// initialize(Context) that MyApplication calls.
package org.litepal;

import android.content.Context;

public class LitePalApplication {
    /** Sets the context the store opens its database with. A new context reopens the database. */
    public static void initialize(Context ctx) {
        Context app = ctx.getApplicationContext();
        LitePal.useContext(app != null ? app : ctx);
    }
}
