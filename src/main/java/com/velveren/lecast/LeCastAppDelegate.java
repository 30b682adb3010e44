/*
 * Configures the casting SDK when the application is created. It reads lecastKey and lecastSecret
 * from the leCast feature in the app configuration, builds a LelinkSetting from them and installs
 * it on the LelinkServiceManager instance. The activity lifecycle callbacks do nothing.
 */
package com.velveren.lecast;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.hpplay.sdk.source.browse.api.ILelinkServiceManager;
import com.hpplay.sdk.source.browse.api.LelinkServiceManager;
import com.hpplay.sdk.source.browse.api.LelinkSetting;
import com.uzmap.pkg.uzcore.uzmodule.AppInfo;
import com.uzmap.pkg.uzcore.uzmodule.ApplicationDelegate;

public class LeCastAppDelegate extends ApplicationDelegate {


    /**
     * Public static names, the window "root" and a frame name, that other classes can read or
     * change.
     */
    public static String MainWin = "root";
    public static String MainFrame = "";
    @Override
    public void onApplicationCreate(Context context, AppInfo appInfo) {
        Log.d("lecast","app onApplicationCreate");

        // Both values are passed to the builder exactly as read, without any check.
        String lecastKey = appInfo.getFeatureValue("leCast", "lecastKey");
        String lecastSecret = appInfo.getFeatureValue("leCast", "lecastSecret");
        LelinkSetting lelinkSetting =new LelinkSetting.LelinkSettingBuilder(lecastKey, lecastSecret).build();
        ILelinkServiceManager lelinkServiceManager = LelinkServiceManager.getInstance(context);
        lelinkServiceManager.setLelinkSetting(lelinkSetting);

    }

    @Override
    public void onActivityResume(Activity activity, AppInfo appInfo) {

    }

    @Override
    public void onActivityPause(Activity activity, AppInfo appInfo) {

    }

    @Override
    public void onActivityFinish(Activity activity, AppInfo appInfo) {

    }

    @Override
    public boolean supportMulti() {
        return false;
    }
}
