/*
 * Receives requests and responses delivered through the opensdk IWXAPI and forwards them into the
 * app. Both onCreate and onNewIntent pass the current intent to handleIntent, which dispatches to
 * onReq or onResp. Requests that carry an app-extend message send their extInfo to the
 * UzWx.miniToApp context as app_params. Responses are packed into an Intent broadcast to this
 * package, and the activity then finishes.
 */
package com.talnomex.ysj.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.SubscribeMessage;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.uzmap.pkg.uzmodules.uzWx.UzWx;
import com.uzmap.pkg.uzmodules.uzWx.utils.Util;

import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private static final String TAG = "WXEntryActivity";
    /**
     * Created in onCreate; onNewIntent depends on it already being set.
     */
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("Tim", "=========onCreate============");
        // The app id is read through Util and must match the one the SDK delivers responses for.
        String appId = Util.getAppId(getApplicationContext());
        api = WXAPIFactory.createWXAPI(this, appId, false);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.e("Tim", "=========onNewIntent============");
        // setIntent makes later getIntent calls return this intent instead of the one that started
        // the activity.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        Log.e("Tim", "=========onReq============");
        if (req != null) {
            try {
                // For any other request type this cast throws, and the empty catch below swallows
                // it, as it does a missing message or extInfo, so only app-extend messages reach
                // miniToApp.
                ShowMessageFromWX.Req showReq = (ShowMessageFromWX.Req) req;
                if (showReq != null) {
                    WXMediaMessage wxMsg = showReq.message;
                    WXAppExtendObject obj = (WXAppExtendObject) wxMsg.mediaObject;
                    String extInfo = obj.extInfo;

                    JSONObject result = new JSONObject();
                    result.put("app_params", extInfo);
                    // Nothing is sent when no script has registered miniToApp.
                    if (UzWx.miniToApp != null) {
                        UzWx.miniToApp.success(result, false);
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onResp(BaseResp baseResp) {
        Log.e("Tim", "=========onResp============");
        Intent intent = new Intent();
        intent.putExtra("errCode", baseResp.errCode);
        intent.putExtra("type", baseResp.getType());
        intent.putExtra("msg", baseResp.errStr);

        // Beyond errCode, type and msg, the extras depend on the response type: an auth code, the
        // mini-program extMsg, or the subscribe-message fields.
        if (baseResp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            intent.putExtra("code", ((SendAuth.Resp) baseResp).code);
        } else if (baseResp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
            WXLaunchMiniProgram.Resp launchMiniProResp = (WXLaunchMiniProgram.Resp) baseResp;
            String extraData = launchMiniProResp.extMsg;

            intent.putExtra("extMsg", extraData);
        } else if (baseResp.getType() == ConstantsAPI.COMMAND_SUBSCRIBE_MESSAGE) {
            SubscribeMessage.Resp subscribeMsgResp = (SubscribeMessage.Resp) baseResp;
            intent.putExtra("templateId", subscribeMsgResp.templateID);
            intent.putExtra("action", subscribeMsgResp.action);
            intent.putExtra("openId", subscribeMsgResp.openId);
            intent.putExtra("reserved", subscribeMsgResp.reserved);
            intent.putExtra("scene", subscribeMsgResp.scene);
        }
        // The action is the package name plus ".weixinshare" and the broadcast is limited to this
        // package, so a receiver must register that exact action.
        intent.setAction(this.getPackageName() + ".weixinshare");
        intent.setPackage(this.getPackageName());
        this.sendBroadcast(intent);
        // Only logs the error code; the outcome reaches the app through the broadcast above.
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                Log.v(TAG, "发送被拒绝");
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                Log.v(TAG, "发送取消");
                break;
            case BaseResp.ErrCode.ERR_OK:
                Log.v(TAG, "发送成功");
                break;
            default:
                Log.v(TAG, "发送返回");
        }

        // Finishes after every response, so the activity stays open only while it handles the
        // result.
        finish();
    }
}
