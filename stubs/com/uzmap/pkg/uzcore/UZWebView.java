// Stand-in for the APICloud engine's web view (the engine is a host program and can't be had here):
// the host puts it into the app's window, a RelativeLayout, and makes each module on it.
package com.uzmap.pkg.uzcore;

import android.content.Context;
import android.webkit.WebView;

public class UZWebView extends WebView {

    public UZWebView(Context context) {
        super(context);
    }
}
