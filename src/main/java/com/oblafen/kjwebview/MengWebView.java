/*
 * Exposes script-callable methods that inflate a WebView, insert it into the current window at a
 * requested rectangle, and hand it to ParseWebUrlHelper, which loads a page and reports the URLs
 * it finds. jsmethod_openView must run first, because it creates mWebView and parseWebUrlHelper,
 * which the close, load and history methods then use. Results go back to the caller as JSON
 * objects. The result field is 1 for a found video, 2 for the end of matching or an error, and 3
 * once openView finishes; history calls answer 1 or 0.
 */
package com.oblafen.kjwebview;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.uzmap.pkg.uzcore.UZResourcesIDFinder;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 将WebView加入到当前Window中
 */
public class MengWebView extends UZModule {

    /**
     * Null until jsmethod_openView inflates it, and null again after jsmethod_closeView; the close
     * and history methods check it and do nothing while it is null.
     */
    private WebView mWebView;
    /**
     * Assigned only in jsmethod_openView, so jsmethod_loadUrl requires openView to have run first.
     */
    private ParseWebUrlHelper parseWebUrlHelper;
    /**
     * Context that parse results are sent to. Both openView and loadUrl overwrite it, and the
     * listener reads this field rather than a captured parameter, so after loadUrl later results
     * go to the newest caller.
     */
    private UZModuleContext mUZModuleContext;

    //需要匹配的视频后缀
    private String[] videoSuffixes = {".m3u8", ".mp4", ".flv", ".avi", ".rm", ".rmvb", ".wmv", ".mov", ".mtv", ".3gp", ".amv", ".mpg"};

    public MengWebView(UZWebView uzWebView) {
        super(uzWebView);

    }

    public void jsmethod_openView(UZModuleContext moduleContext) {
        mUZModuleContext = moduleContext;
        String fixedOn = moduleContext.optString("fixedOn");
        String browserBg = moduleContext.optString("browserBg");
        // fixed defaults to true when the caller leaves it out.
        boolean fixed = moduleContext.optBoolean("fixed", true);
        String mUrl = moduleContext.optString("url");           //要访问  的url地址
        int timeout = moduleContext.optInt("timeout", ParseWebUrlHelper.mTimeOutAfterfinish);

        // Without a rect the view fills its parent at 0,0; x and y end up as left and top margins.
        int x = 0;
        int y = 0;
        int w = RelativeLayout.LayoutParams.MATCH_PARENT;
        int h = RelativeLayout.LayoutParams.MATCH_PARENT;
        JSONObject posObj = moduleContext.optJSONObject("rect");
        if (posObj != null) {
            x = posObj.optInt("x", 0);
            y = posObj.optInt("y", 0);
            w = posObj.optInt("w", RelativeLayout.LayoutParams.MATCH_PARENT);
            h = posObj.optInt("h", RelativeLayout.LayoutParams.MATCH_PARENT);
        }
        // A width or height of 0 counts as unset, so rect {x:10, y:20, w:0, h:300} gives a
        // full-width view 300 high, placed 10 from the left and 20 from the top.
        if (w == 0) {
            w = RelativeLayout.LayoutParams.MATCH_PARENT;
        }
        if (h == 0) {
            h = RelativeLayout.LayoutParams.MATCH_PARENT;
        }

        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(w, h);
        rlp.leftMargin = x;
        rlp.topMargin = y;
        Log.e("bay", "=========currentThread======" + Thread.currentThread().getName());

        Log.e("bay", "=========x======" + x);
        Log.e("bay", "=========y======" + y);
        Log.e("bay", "=========w======" + w);
        Log.e("bay", "=========h======" + h);
        Log.e("bay", "=========fixedOn======" + fixedOn);
        Log.e("bay", "=========browserBg======" + browserBg);
        Log.e("bay", "=========fixed======" + fixed);
        Log.e("bay", "=========mUrl======" + mUrl);
        Log.e("bay", "=========timeout======" + timeout);

        // Inflated with no parent, so its size and position come only from rlp when it is inserted
        // below.
        mWebView = (WebView) LayoutInflater.from(moduleContext.getContext()).inflate(UZResourcesIDFinder.getResLayoutID("androidbrowser_layout_mengwebview"), null);
        Log.e("bay", "=========mWebView======" + mWebView);
        if (TextUtils.isEmpty(fixedOn)) {
            insertViewToCurWindow(mWebView, rlp, "", fixed);
            Log.e("bay", "=========11111111111111111111======");
        } else {
            insertViewToCurWindow(mWebView, rlp, fixedOn, fixed);
            Log.e("bay", "=========222222222222222222222======");

        }
        // Color.parseColor accepts forms such as "#RRGGBB" and "#AARRGGBB" and throws
        // IllegalArgumentException for other text.
        if (!TextUtils.isEmpty(browserBg)) {
            mWebView.setBackgroundColor(Color.parseColor(browserBg));
            Log.e("bay", "=========333333333333333333======");
        }
        // 解析工具，启动
        parseWebUrlHelper = ParseWebUrlHelper
                .getInstance()
                .init((Activity) moduleContext.getContext(), mUrl, mWebView, timeout)
        ;
        // The init call above casts the module context to Activity, so this method needs an
        // Activity-backed context; the listener is attached before any parse is started.
        Log.e("bay", "=========44444444444444444444444======");
        parseWebUrlHelper.setOnParseListener(new ParseWebUrlHelper.OnParseWebUrlListener() {
            @Override
            public void onFindUrl(int type, String url, String videoUrl) {
                Log.d("bay", type + "  " + url);
                // Type 0 carries a candidate video URL and type 1 marks the end of matching; any
                // other type sends nothing.
                if (type == 0) {
                    Log.d("bay", "videoUrl： " + videoUrl);
                    //匹配视频地址，每匹配到一个后缀回调一次
                    for (int i = 0; i < videoSuffixes.length; i++) {
                        // Each suffix is tested separately with contains, so one URL can send
                        // several results: "a.rmvb" matches both ".rm" and ".rmvb" and produces
                        // two callbacks.
                        if (videoUrl.contains(videoSuffixes[i])) {
                            Log.d("bay", "找到视频： " + videoUrl);
                            JSONObject ret = new JSONObject();
                            try {
                                ret.put("result", 1);
                                ret.put("MainUrl", url);
                                ret.put("VideoUrl", videoUrl);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Sent directly from the listener's thread, whereas onError posts its
                            // result through runOnUi.
                            mUZModuleContext.success(ret, false);
                        }
                    }
                } else if (type == 1) {
                    // 匹配结束
                    JSONObject ret = new JSONObject();
                    try {
                        ret.put("result", 2);
                        ret.put("MainUrl", url);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    mUZModuleContext.success(ret, false);
                }
            }

            // Errors reuse result 2, the same code as the end of matching, so callers tell them
            // apart by the msg field versus the MainUrl field.
            @Override
            public void onError(String errorMsg) {
                // 解析失败
                runOnUi(mUZModuleContext, getResultJson(2, "加载网页结束"), false);
            }

        });

        //开始启动解析工具
        if (!TextUtils.isEmpty(mUrl)) {
            // Parsing starts only for a non-empty url; with none, the view is shown empty and
            // jsmethod_loadUrl can start a parse later.
            parseWebUrlHelper.startParse();
            Log.e("bay", "=========5555555555555555555======");

        }
        // Result 3 is sent whether or not a url was given, on the same context that later parse
        // results use.
        JSONObject ret = new JSONObject();
        try {
            ret.put("result", 3);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mUZModuleContext.success(ret, false);
    }

    /**
     * Stops and detaches the view but keeps parseWebUrlHelper, and sends no result; a second call
     * does nothing because mWebView has been nulled.
     */
    public void jsmethod_closeView(UZModuleContext moduleContext) {
        if (mWebView != null) {
            mWebView.stopLoading();
            removeViewFromCurWindow(mWebView);


            mWebView = null;
        }
    }

    public void jsmethod_loadUrl(UZModuleContext moduleContext) {
        mUZModuleContext = moduleContext;
        String mUrl = moduleContext.optString("url");

        // Reuses the helper and web view made by openView; results from this parse reach the new
        // moduleContext through mUZModuleContext.
        parseWebUrlHelper.setLoadUrl(mUrl);
        parseWebUrlHelper.startParse();
    }

    /**
     * Answers 1 after going back and 0 when there is no history; with no open view, no callback is
     * made at all.
     */
    public void jsmethod_historyBack(UZModuleContext moduleContext) {
        if (mWebView != null) {
            if (mWebView.canGoBack()) {
                mWebView.goBack();

                runOnUi(moduleContext, getResultJson(1, "后退成功"), false);
            } else {
                runOnUi(moduleContext, getResultJson(0, "后退失败"), false);
            }
        }
    }

    /**
     * Mirrors jsmethod_historyBack for forward navigation, with the same 1, 0 or no-callback
     * outcomes.
     */
    public void jsmethod_historyForward(UZModuleContext moduleContext) {
        if (mWebView != null) {
            if (mWebView.canGoForward()) {
                mWebView.goForward();

                runOnUi(moduleContext, getResultJson(1, "前进成功"), false);
            } else {
                runOnUi(moduleContext, getResultJson(0, "前进失败"), false);
            }
        }
    }

    /**
     * Posts the success call to the UI thread and skips it when the context is null.
     */
    private void runOnUi(final UZModuleContext moduleContext, final JSONObject obj, final boolean deleJS) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (moduleContext != null) {
                    moduleContext.success(obj, deleJS);
                }
            }
        });
    }

    /**
     * Builds {"result": result, "msg": msg}; a JSONException is only printed, and the object is
     * returned with whatever was added.
     */
    private JSONObject getResultJson(int result, String msg) {
        JSONObject ret = new JSONObject();
        try {
            ret.put("result", result);
            ret.put("msg", msg);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }
}
