/*
 * Feeds the WeChat entry activity described requests and responses through AppHost.wechat, and
 * checks what comes out. Answers to the app's own requests must each produce exactly one broadcast
 * to the app's package, whose extras carry the fields and a type number. Requests in which a mini
 * program opens the app produce no broadcast; instead, their data goes to the static
 * UzWx.miniToApp context, which each test replaces with a recorder.
 */
package com.talnomex.ysj.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.webkit.ValueCallback;

import com.talnomex.ysj.AppHost;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzmodules.uzWx.UzWx;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    private AppHost host;
    private final List<JSONObject> miniToApp = new ArrayList<JSONObject>();

    @Before
    public void startApp() throws Exception {
        host = AppHost.start();
        // miniToApp is static, so it is set again before every test, with a callback that records
        // each value into this test's list.
        UzWx.miniToApp = new UZModuleContext("{}", host.activity, new ValueCallback<JSONObject>() {
            @Override
            public void onReceiveValue(JSONObject value) {
                miniToApp.add(value);
            }
        });
    }

    /**
     * Fails unless exactly one intent was sent, with the expected action and package, and returns
     * its extras as JSON text for comparison.
     */
    private String broadcast(String step) throws Exception {
        List<Intent> sent = host.wechat(new JSONObject(step));
        assertEquals(1, sent.size());
        assertEquals("com.talnomex.ysj.weixinshare", sent.get(0).getAction());
        assertEquals("com.talnomex.ysj", sent.get(0).getPackage());
        return AppHost.extras(sent.get(0)).toString();
    }

    @Test
    public void loginAnswerIsBroadcastThenTheActivityFinishes() throws Exception {
        // A login answer maps errStr to msg, keeps the code and gets type 1, and the activity is
        // finishing once the broadcast is sent.
        assertEquals("{\"errCode\":-2,\"msg\":\"用户取消\",\"code\":\"c-1\",\"type\":1}",
                broadcast("{\"wechat\":\"SendAuth.Resp\",\"errCode\":-2,\"errStr\":\"用户取消\",\"code\":\"c-1\"}"));
        assertTrue(host.wxEntryActivity.isFinishing());
    }

    @Test
    public void eachAnswerCarriesItsOwnFields() throws Exception {
        // A mini-program answer gets type 19 and passes extMsg through. With no errCode and no
        // errStr given, the answer carries errCode 0 and msg null.
        assertEquals("{\"errCode\":0,\"extMsg\":\"{\\\"k\\\":1}\",\"msg\":null,\"type\":19}",
                broadcast("{\"wechat\":\"WXLaunchMiniProgram.Resp\",\"extMsg\":\"{\\\"k\\\":1}\"}"));
        // The query string of the subscribe message is split into fields: openid becomes openId,
        // template_id becomes templateId, and scene becomes the number 7. The answer gets type 18.
        assertEquals("{\"errCode\":0,\"action\":\"confirm\",\"openId\":\"o-1\",\"reserved\":\"r\",\"msg\":null,\"type\":18,\"scene\":7,\"templateId\":\"t-1\"}",
                broadcast("{\"wechat\":\"ShowMessageFromWX.Req\",\"messageExt\":\"weixin://subscribemessage?wx_internal_resptype=subscribemessage"
                        + "&ret=0&openid=o-1&template_id=t-1&scene=7&action=confirm&reserved=r\"}"));
    }

    @Test
    public void aMiniProgramOpeningTheAppReachesUzWx() throws Exception {
        // extInfo arrives as app_params in miniToApp and sends no broadcast. A LaunchFromWX
        // request sends nothing either and adds nothing, so the size stays 1.
        assertEquals(0, host.wechat(new JSONObject("{\"wechat\":\"ShowMessageFromWX.Req\",\"extInfo\":\"{\\\"p\\\":2}\"}")).size());
        assertEquals("[{\"app_params\":\"{\\\"p\\\":2}\"}]", miniToApp.toString());

        assertEquals(0, host.wechat(new JSONObject("{\"wechat\":\"LaunchFromWX.Req\"}")).size());
        assertEquals(1, miniToApp.size());
    }
}
