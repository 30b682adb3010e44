// Stand-in for the uzWx module's helper: the WeChat app id is the wx feature's appId in the app's config.
package com.uzmap.pkg.uzmodules.uzWx.utils;

import android.content.Context;

import com.uzmap.pkg.uzcore.uzmodule.AppInfo;

public class Util {

    public static String getAppId(Context context) {
        return new AppInfo(context).getFeatureValue("wx", "appId");
    }
}
