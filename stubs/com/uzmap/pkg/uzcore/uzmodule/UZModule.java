// Stand-in for the APICloud engine's module base class (the engine is a host program and can't be had here).
package com.uzmap.pkg.uzcore.uzmodule;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.uzmap.pkg.uzcore.UZResourcesIDFinder;
import com.uzmap.pkg.uzcore.UZWebView;

import java.io.File;

public class UZModule {

    private final UZWebView mWebView;

    public UZModule(UZWebView webView) {
        mWebView = webView;
        UZResourcesIDFinder.init(webView.getContext().getApplicationContext());
    }

    public Context getContext() {
        return mWebView.getContext();
    }

    /** Runs the action on the UI thread after the current call. */
    public void runOnUiThread(Runnable action) {
        new Handler(Looper.getMainLooper()).post(action);
    }

    /** fs:// is the app's files folder, widget:// the app's widget assets; other paths stay as they are. */
    public String makeRealPath(String path) {
        if (path.startsWith("fs://")) {
            return new File(getContext().getFilesDir(), path.substring(5)).getAbsolutePath();
        }
        if (path.startsWith("widget://")) {
            return "file:///android_asset/widget/" + path.substring(9);
        }
        return path;
    }

    /** The stand-in has one window, the one the module's web view is in; fixedOn and fixed name no other. */
    public void insertViewToCurWindow(View view, ViewGroup.LayoutParams params, String fixedOn, boolean fixed) {
        ((ViewGroup) mWebView.getParent()).addView(view, params);
    }

    public void removeViewFromCurWindow(View view) {
        ((ViewGroup) mWebView.getParent()).removeView(view);
    }
}
