// Stand-in for LitePal's LitePalApplication (org.litepal): only the context it was given.
package org.litepal;

import android.content.Context;

public class LitePalApplication {
    public static Context getContext() {
        return LitePal.getContext();
    }
}
