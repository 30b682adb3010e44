/*
 * Drives the app's two modules and its WeChat entry activity under Robolectric, with neither the
 * real engine nor WeChat present. start builds an activity whose window holds one UZWebView, and
 * both modules are made on that view. call, page and wechat then work on this shared host state,
 * and each one ends by running the main looper so that posted work lands before results are read.
 * run reads steps from a JSON file and sends each one to call, page or wechat, going by which key
 * the step has.
 */
package com.talnomex.ysj;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.oblafen.kjwebview.MengWebView;
import com.talnomex.ysj.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.AppInfo;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzmodules.uzWx.UzWx;
import com.velveren.lecast.LeCast;
import com.velveren.lecast.LeCastAppDelegate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Plays the APICloud engine and WeChat for the app: starts the app as the engine does, then runs the steps
 * of the JSON file that -Dcalls names and prints what the modules and WXEntryActivity hand back.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

    public Activity activity;
    public RelativeLayout window;
    public LeCast leCast;
    public MengWebView mengWebView;
    public WXEntryActivity wxEntryActivity;
    /**
     * Set only by run, so hosts made through start alone keep results quiet.
     */
    private boolean print;
    /**
     * Count of application broadcasts already handed back, so that each wechat step returns only
     * the broadcasts its own message caused.
     */
    private int broadcastsSeen;

    /** The engine's start: the app's window holds the web view that the modules are made on, then the delegate runs. */
    public static AppHost start() {
        AppHost host = new AppHost();
        // setup takes the activity through create, start and resume, so it is ready to hold the
        // content view.
        host.activity = Robolectric.buildActivity(Activity.class).setup().get();
        host.window = new RelativeLayout(host.activity);
        UZWebView webView = new UZWebView(host.activity);
        host.window.addView(webView);
        host.activity.setContentView(host.window);
        Application app = host.activity.getApplication();
        // The delegate runs after the web view sits in the window and before either module exists.
        new LeCastAppDelegate().onApplicationCreate(app, new AppInfo(app));
        // Both modules wrap the same web view, so page acts on the view that either of them
        // loaded.
        host.leCast = new LeCast(webView);
        host.mengWebView = new MengWebView(webView);
        return host;
    }

    /** Calls jsmethod_METHOD as the app's JavaScript does; the list takes each result as it comes, later ones too. */
    public List<JSONObject> call(UZModule module, String method, String param) throws Exception {
        final List<JSONObject> results = new ArrayList<JSONObject>();
        final String label = module.getClass().getSimpleName() + "." + method;
        // Every success call on this context lands here, whatever its deleteCallback flag, so
        // results posted after call returns still append to the returned list.
        UZModuleContext context = new UZModuleContext(param, activity, new ValueCallback<JSONObject>() {
            @Override
            public void onReceiveValue(JSONObject value) {
                results.add(value);
                if (print) {
                    System.out.println(label + " -> " + value);
                }
            }
        });
        // A method name with no matching jsmethod_ member throws NoSuchMethodException, and
        // exceptions thrown inside the module come back wrapped in InvocationTargetException.
        module.getClass().getMethod("jsmethod_" + method, UZModuleContext.class).invoke(module, context);
        idle();
        return results;
    }

    /** Plays the web view's engine for the page just asked for: it loads each address, then finishes. */
    public void page(JSONArray addresses) throws JSONException {
        // Takes the window's last child, which is the web view most recently added to it.
        WebView view = (WebView) window.getChildAt(window.getChildCount() - 1);
        WebViewClient client = shadowOf(view).getWebViewClient();
        String url = shadowOf(view).getLastLoadedUrl();
        client.onPageStarted(view, url, null);
        for (int i = 0; i < addresses.length(); i++) {
            client.onLoadResource(view, addresses.getString(i));
        }
        // The url goes into the view's history before onPageFinished, so the client sees it there
        // when it handles the finish.
        shadowOf(view).pushEntryToHistory(url);
        client.onPageFinished(view, url);
        // Runs every queued main-looper task, delayed ones too, so work the client posted on
        // finishing completes here.
        shadowOf(Looper.getMainLooper()).runToEndOfTasks();
    }

    /**
     * Plays WeChat: sends the step's response or request to WXEntryActivity and returns what it broadcast.
     * A request carries a WXAppExtendObject with the step's extInfo, and its messageExt: WeChat answers
     * a subscribe message with a uri there, that the OpenSDK reads back into a SubscribeMessage.Resp.
     */
    public List<Intent> wechat(JSONObject step) throws Exception {
        String kind = step.getString("wechat");
        Object message = wechatClass(kind).newInstance();
        for (Iterator<String> keys = step.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // These keys are not message fields: one names the class and two feed the request's
            // media message.
            if (!key.equals("wechat") && !key.equals("extInfo") && !key.equals("messageExt")) {
                Field field = message.getClass().getField(key);
                // Only int and String fields can be filled, and a key with no public field of that
                // name throws NoSuchFieldException.
                field.set(message, field.getType() == int.class ? step.getInt(key) : step.getString(key));
            }
        }
        if (message instanceof ShowMessageFromWX.Req) {
            WXAppExtendObject extend = new WXAppExtendObject();
            extend.extInfo = step.optString("extInfo");
            ((ShowMessageFromWX.Req) message).message = new WXMediaMessage(extend);
            ((ShowMessageFromWX.Req) message).message.messageExt = step.optString("messageExt", null);
        }
        Bundle bundle = new Bundle();
        message.getClass().getMethod("toBundle", Bundle.class).invoke(message, bundle);
        // Put after toBundle, so this value replaces any that the message wrote under the same
        // key.
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = activity.getPackageName();
        args.bundle = bundle;
        MMessageActV2.send(activity, args);
        // Robolectric records the started activity rather than launching it, and the next line
        // builds WXEntryActivity from that recorded intent, so its creation handles the message.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        wxEntryActivity = Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();
        idle();
        List<Intent> broadcasts = shadowOf(activity.getApplication()).getBroadcastIntents();
        // For example, with 2 broadcasts seen and 3 present, only the third is returned and the
        // count becomes 3.
        List<Intent> sent = new ArrayList<Intent>(broadcasts.subList(broadcastsSeen, broadcasts.size()));
        broadcastsSeen = broadcasts.size();
        return sent;
    }

    private static Class<?> wechatClass(String kind) throws ClassNotFoundException {
        // Turns a kind such as "ShowMessageFromWX.Req" into the nested class name
        // "ShowMessageFromWX$Req".
        String name = kind.replace('.', '$');
        try {
            return Class.forName("com.tencent.mm.opensdk.modelmsg." + name);
        } catch (ClassNotFoundException e) {
            // If the class is in neither package, this second ClassNotFoundException reaches the
            // caller.
            return Class.forName("com.tencent.mm.opensdk.modelbiz." + name);
        }
    }

    public static JSONObject extras(Intent intent) throws JSONException {
        JSONObject extras = new JSONObject();
        for (String key : intent.getExtras().keySet()) {
            // JSONObject.wrap turns each extra into a value that the JSON object can hold.
            extras.put(key, JSONObject.wrap(intent.getExtras().get(key)));
        }
        return extras;
    }

    public static void idle() {
        // Runs the main-looper tasks already due, so work they post runs before the caller reads
        // its results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void run() throws Exception {
        // The system property "calls" gives the path of a UTF-8 JSON array of steps.
        JSONArray steps = new JSONArray(new String(Files.readAllBytes(Paths.get(System.getProperty("calls"))), StandardCharsets.UTF_8));
        AppHost host = start();
        host.print = true;
        // Results reported through UzWx.miniToApp are printed in the same way as those from call.
        UzWx.miniToApp = new UZModuleContext("{}", host.activity, new ValueCallback<JSONObject>() {
            @Override
            public void onReceiveValue(JSONObject value) {
                System.out.println("UzWx.miniToApp -> " + value);
            }
        });
        for (int i = 0; i < steps.length(); i++) {
            JSONObject step = steps.getJSONObject(i);
            if (step.has("module")) {
                JSONObject param = step.optJSONObject("param");
                // Any module name other than "LeCast" goes to the MengWebView module.
                UZModule module = step.getString("module").equals("LeCast") ? host.leCast : host.mengWebView;
                host.call(module, step.getString("method"), param == null ? "{}" : param.toString());
            } else if (step.has("page")) {
                host.page(step.getJSONArray("page"));
            } else {
                for (Intent broadcast : host.wechat(step)) {
                    System.out.println("WXEntryActivity broadcast " + broadcast.getAction() + " -> " + extras(broadcast));
                }
            }
        }
    }
}
