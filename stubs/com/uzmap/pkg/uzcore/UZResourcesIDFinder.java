// Stand-in for the APICloud engine's resource lookup: finds the app's resources by name.
// The engine hands it the app context when it makes a module.
package com.uzmap.pkg.uzcore;

import android.content.Context;

public class UZResourcesIDFinder {

    private static Context sContext;

    public static void init(Context context) {
        sContext = context;
    }

    public static int getResLayoutID(String name) {
        return sContext.getResources().getIdentifier(name, "layout", sContext.getPackageName());
    }
}
