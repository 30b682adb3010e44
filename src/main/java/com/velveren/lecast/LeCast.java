/*
 * Connects a JavaScript page to the Lelink casting SDK. The jsmethod_ entry points read parameters
 * from a UZModuleContext and drive an ILelinkServiceManager for device discovery and a
 * LelinkPlayer for connecting, playback and mirroring, then answer with JSON carrying a result or
 * status code. jsmethod_initLeCast must run first, and every other entry point calls checkNotInit,
 * which refuses while the service manager is null. Browse results are kept in mLelinkServiceInfos,
 * where connect and direct play look devices up by IP; disconnect, mirroring and non-direct play
 * use the player's connected-device list instead. SDK events reach three listeners, which post
 * JSON on the UI thread to whichever context was last stored in mBrowseCallback, mConnectCallback
 * or mPlayingCallback.
 */
package com.velveren.lecast;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;

import com.hpplay.sdk.source.api.IConnectListener;
import com.hpplay.sdk.source.api.ILelinkPlayerListener;
import com.hpplay.sdk.source.api.InteractiveAdListener;
import com.hpplay.sdk.source.api.LelinkPlayer;
import com.hpplay.sdk.source.api.LelinkPlayerInfo;
import com.hpplay.sdk.source.browse.api.AdInfo;
import com.hpplay.sdk.source.browse.api.IBrowseListener;
import com.hpplay.sdk.source.browse.api.ILelinkServiceManager;
import com.hpplay.sdk.source.browse.api.IPinCodeListener;
import com.hpplay.sdk.source.browse.api.IQRCodeListener;
import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;
import com.hpplay.sdk.source.browse.api.LelinkServiceManager;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves one web view. Its fields are shared between the JS entry points and the SDK
 * listener callbacks, so each new call that stores a context redirects every later event of that
 * kind to itself.
 */
public class LeCast extends UZModule {

    /**
     * Created in jsmethod_initLeCast and null before then. Entry points reach it only after
     * checkNotInit, which tests mLelinkServiceManager; that field is assigned in the same method a
     * few lines earlier.
     */
    private LelinkPlayer mLelinkPlayer;
    /**
     * A non-null value marks the module as initialised, and checkNotInit tests this field alone.
     */
    private ILelinkServiceManager mLelinkServiceManager;
    /**
     * Overwritten by every constructor call, so it holds the most recently created instance.
     */
    public static LeCast mLeCast;

    public static final String TAG = "lecast";


    /**
     * Only records the instance; the SDK objects are built later, in jsmethod_initLeCast.
     */
    public LeCast(UZWebView webView) {
        super(webView);
        mLeCast = this;
        Log.d(TAG, "===============LeCast LeCast================== ");
    }


    /**
     * Set to true when startMirror hands a mirror request to the player.
     */
    private boolean mIsMirror = false;
    /**
     * Gate for onBrowse. A browse result replaces mLelinkServiceInfos only while this is true;
     * jsmethod_browse sets it and jsmethod_stopBrowse clears it.
     */
    private boolean mIsBrowsing = false;


    /**
     * Builds the service manager and player from the calling context and wires the browse, connect
     * and player listeners before any browse or play can use them. If camera, audio-recording or
     * storage permission is missing, it requests those plus phone state, which is not itself
     * checked. It sends no reply to the page. Calling it again replaces the manager and player and
     * empties the device list.
     */
    public void jsmethod_initLeCast(UZModuleContext moduleContext) {
        Log.d(TAG, "===============jsmethod_initLeCast================== ");
        mLelinkServiceManager = LelinkServiceManager.getInstance(moduleContext.getContext());
        mLelinkServiceManager.setOption(65541, false);
        mLelinkServiceManager.setOnBrowseListener(mBrowseListener);
        mLelinkPlayer = new LelinkPlayer(moduleContext.getContext());
        mLelinkPlayer.setConnectListener(mConnectListener);
        mLelinkPlayer.setPlayerListener(mLelinkPlayerListener);
        // The first check uses the module context and the other two use getContext(). The cast on
        // the next line throws ClassCastException unless the module context is an Activity.
        if (ContextCompat.checkSelfPermission(moduleContext.getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions((Activity) moduleContext.getContext(), new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE}, 0);
        }
        // A repeated init starts from an empty list, so devices found by an earlier browse are
        // discarded.
        mLelinkServiceInfos = new ArrayList<LelinkServiceInfo>();
    }


    /**
     * Devices from the latest browse result accepted while browsing. connect, and play with
     * directPlay 1, search this list by IP.
     */
    private List<LelinkServiceInfo> mLelinkServiceInfos;


    /**
     * Context of the last play or startMirror call. Every player event is posted here, so a new
     * call takes over all later playback events.
     */
    private UZModuleContext mPlayingCallback;


    /**
     * Turns player events into JSON with a numeric status and a Chinese message: 1 loading, 2
     * playing, 3 paused, 4 completed, 5 stopped, 6 seek done, 24 volume changed, 25 progress, and
     * 7 to 23 for errors. Events that arrive before any play or mirror call are dropped by the
     * null check in runOnUi.
     */
    private ILelinkPlayerListener mLelinkPlayerListener = new ILelinkPlayerListener() {
        @Override
        public void onLoading() {
            Log.d(TAG, "onLoading:");
            runOnUi(mPlayingCallback, getStatusJson(1, "正在加载"), false);
        }

        @Override
        public void onStart() {
            Log.d(TAG, "onStart:");
            runOnUi(mPlayingCallback, getStatusJson(2,"正在播放"), false);
        }

        @Override
        public void onPause() {
            Log.d(TAG, "onPause");
            runOnUi(mPlayingCallback, getStatusJson(3,"暂停播放"), false);
        }

        @Override
        public void onCompletion() {
            Log.d(TAG, "onCompletion");
            runOnUi(mPlayingCallback, getStatusJson(4,"播放完成"), false);
        }

        @Override
        public void onStop() {
            Log.d(TAG, "onStop");
            runOnUi(mPlayingCallback, getStatusJson(5,"播放结束"), false);
        }

        @Override
        public void onSeekComplete(int position) {
            // Status 6 adds the position reported by the player to the usual status and msg keys.
            Log.d(TAG, "onSeekComplete position:" + position);
            JSONObject resObj = new JSONObject();
            try {
                resObj.put("status",6);
                resObj.put("msg","设置进度完成");
                resObj.put("position",position);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            runOnUi(mPlayingCallback,resObj, false);
        }

        // Only logged; nothing is sent to the page.
        @Override
        public void onInfo(int what, int extra) {
            Log.d(TAG, "onInfo what:" + what + " extra:" + extra);
        }

        // Maps the SDK's what/extra pair to statuses 7 to 23. Under what 210000, any unlisted
        // extra falls to status 11. Every other unlisted pair keeps status 0 and a null msg.
        // Example: extra 211026 gives status 15 under what 211000, 18 under 211010 and 22 under
        // 210020, though all three carry the same message.
        @Override
        public void onError(int what, int extra) {
            Log.d(TAG, "onError what:" + what + " extra:" + extra);
            int status = 0;
            String msg = null;
            if (what == 210000) {
                if (extra == 210001) {
                    status = 7;
                    msg = "文件不存在";
                } else if (extra == 210004) {
                    status = 8;
                    msg = "IM TV不在线";
                } else if (extra == 210002) {
                    status = 9;
                    msg = "图片错误";
                } else if (extra == 210003) {
                    status = 10;
                    msg = "IM不支持的媒体类型";
                } else {
                    status = 11;
                    msg = "未知";
                }
            } else if (what == 211000) {
                if (extra == 211001) {
                    status = 12;
                    msg = "不支持镜像";
                } else if (extra == 211002) {
                    status = 13;
                    msg = "镜像权限拒绝";
                } else if (extra == 211004) {
                    status = 14;
                    msg = "设备不支持镜像";
                } else if (extra == 211026) {
                    status = 15;
                    msg = "请输入投屏码";
                }
            } else if (what == 211010) {
                if (extra == 211012) {
                    status = 16;
                    msg = "获取镜像信息出错";
                } else if (extra == 211011) {
                    status = 17;
                    msg = "获取镜像端口出错";
                } else if (extra == 211026) {
                    status = 18;
                    msg = "请输入投屏码";
                }
            }else if (what == 210010) {
                if (extra == 210012) {
                    status = 19;
                    msg = "播放无响应";
                }
            }else if (what == 210030) {
                if (extra == 210012) {
                    status = 20;
                    msg = "退出播放无响应";
                }
            }else if (what == 210020) {
                if (extra == 210012) {
                    status = 21;
                    msg = "暂停无响应";
                }else if(extra == 211026){
                    status = 22;
                    msg = "请输入投屏码";
                }
            }else if (what == 210040) {
                if(extra == 210012){
                    status = 23;
                    msg = "恢复无响应";
                }
            }
            // Sent even when no branch matched. Putting a null msg into a JSONObject removes the
            // key, so such a reply carries only status 0.
            runOnUi(mPlayingCallback, getStatusJson(status,msg), false);
        }

        @Override
        public void onVolumeChanged(float percent) {
            // Status 24 carries the percent value exactly as the player reports it.
            Log.d(TAG, "onVolumeChanged percent:" + percent);
            JSONObject resObj = new JSONObject();
            try {
                resObj.put("status",24);
                resObj.put("msg","音量变化成功");
                resObj.put("percent",percent);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            runOnUi(mPlayingCallback,resObj, false);
        }

        // Fires repeatedly during playback, and each update becomes its own status 25 callback on
        // mPlayingCallback.
        @Override
        public void onPositionUpdate(long duration, long position) {
            Log.d(TAG, "onPositionUpdate duration:" + duration + " position:" + position);
            JSONObject resObj = new JSONObject();
            try {
                resObj.put("status",25);
                resObj.put("msg","播放进度已更新");
                resObj.put("duration",duration);
                resObj.put("position",position);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            runOnUi(mPlayingCallback,resObj, false);

        }
    };

    /**
     * Context of the last connect, QRconnect, pinConnect or disConnect call. Connection and
     * disconnection events are posted here.
     */
    private UZModuleContext mConnectCallback;
    private IConnectListener mConnectListener = new IConnectListener() {
        @Override
        public void onConnect(LelinkServiceInfo info, int type) {
            Log.d(TAG, "onConnect:" + info.getName());
            // Type 1 maps to Lelink, 3 to DLNA and 5 to NEW_LELINK; any other value keeps IM.
            String deviceType = "IM";
            if (type == 1) {
                deviceType = "Lelink";
            } else if (type == 3) {
                deviceType = "DLNA";
            } else if (type == 5) {
                deviceType = "NEW_LELINK";
            }
            JSONObject resObj = new JSONObject();
           // Any exception while building the reply is swallowed, and in that case no connect
           // event reaches the page.
           try {
               if(TextUtils.isEmpty(info.getName())){
                   resObj.put("isPin",1);
               }else {
                   resObj.put("isPin",0);
                   resObj.put("deviceName",info.getName());
               }
               resObj.put("type",deviceType);
               if(!TextUtils.isEmpty(info.getUid())){
                   resObj.put("deviceUid",info.getUid());
               }
               if(!TextUtils.isEmpty(info.getIp())){
                   resObj.put("deviceIp",info.getIp());
               }
               resObj.put("canPlayLocalVideo",mLelinkPlayer.canPlayLocalVideo(info)? 1:0);
               resObj.put("canPlayLocalPhoto",mLelinkPlayer.canPlayLocalPhoto(info)? 1:0);
               resObj.put("canPlayLocalAudio",mLelinkPlayer.canPlayLocalAudio(info)? 1:0);
               resObj.put("canPlayOnlieVideo",mLelinkPlayer.canPlayOnlieVideo(info)? 1:0);
               resObj.put("canPlayOnliePhoto",mLelinkPlayer.canPlayOnliePhoto(info)? 1:0);
               resObj.put("canPlayOnlieAudio",mLelinkPlayer.canPlayOnlieAudio(info)? 1:0);
               resObj.put("result",1);
               runOnUi(mConnectCallback, resObj, false);
           }catch (Exception e){

           }

        }

        @Override
        public void onDisconnect(LelinkServiceInfo info, int errorCode, int extra) {

            Log.d(TAG, "onDisconnect:" + info.getUid());
            JSONObject resObj = new JSONObject();
            try {
            if (errorCode == 212000) {
                if(TextUtils.isEmpty(info.getName())){
                    resObj.put("msg","pin码连接断开");
                }else {
                    resObj.put("msg","连接断开");
                    resObj.put("deviceName",info.getName());
                    resObj.put("deviceUid",info.getUid());
                }
                resObj.put("result",1);
            }else if(errorCode == 212010){
               // If extra is outside 212011 to 212015, content stays null, and putting null
               // removes the msg key from the reply.
               String content = null;
                if(extra == 212011) {
                    content = info.getName() + "连接失败";
                }else if(extra == 212012) {
                    content = info.getName() +"等待确认";
                }else if(extra == 212013) {
                    content = info.getName() +"连接拒绝";
                }else if(extra == 212014) {
                    content = info.getName() + "连接超时";
                }else if(extra == 212015) {
                    content = info.getName() + "连接黑名单";
                }
                resObj.put("msg",content);
                resObj.put("result",0);
                resObj.put("deviceName",info.getName());
                resObj.put("deviceUid",info.getUid());
            }
                runOnUi(mConnectCallback,resObj, false);
            }catch (Exception e){

            }
        }
    };


    /**
     * Context of the last browse call; every later browse result is posted here.
     */
    private UZModuleContext mBrowseCallback;
    private IBrowseListener mBrowseListener = new IBrowseListener() {

        @Override
        public void onBrowse(int resultCode, List<LelinkServiceInfo> list) {
            Log.d(TAG, "onBrowse resultCode = " + resultCode);
            if(mIsBrowsing){
                mLelinkServiceInfos.clear();
                mLelinkServiceInfos.addAll(list);
            }
            Log.d(TAG, "IBrowseListener    mLelinkServiceInfos.size()   " + mLelinkServiceInfos.size());
            if (resultCode == 1) {
                // The buffer is shared across iterations, so the log line for device i holds
                // devices 0 to i. It only feeds Log.d and never reaches the page.
                StringBuffer buffer = new StringBuffer();
                JSONObject resObj = new JSONObject();
                JSONArray jsonArray =new JSONArray();
                int length = list.size();
                for (int i = 0; i < length; i++) {
                    buffer.append("name：").append(list.get(i).getName()).append(" ip: ").append(list.get(i).getIp())
                            .append(" isOnLine: ").append(list.get(i).isOnLine()).append(
                            " isConnect: " + list.get(i).isConnect()).append(" uid: ").append(list.get(i).getUid()).append(" type:").append(list.get(i).getTypes());
                    Log.d(TAG, buffer.toString());
                    try {
                        JSONObject deviceObj = new JSONObject();
                        // Null strings become empty strings and booleans become 0 or 1, so each
                        // device object carries all six keys.
                        deviceObj.put("name",list.get(i).getName()==null?"":list.get(i).getName());
                        deviceObj.put("ip",list.get(i).getIp()==null?"":list.get(i).getIp());
                        deviceObj.put("isOnLine",list.get(i).isOnLine()? 1:0);
                        deviceObj.put("isConnect",list.get(i).isConnect()? 1:0);
                        deviceObj.put("uid",list.get(i).getUid()==null?"":list.get(i).getUid());
                        deviceObj.put("type",list.get(i).getTypes() ==null? "" :list.get(i).getTypes());
                        // The indexed put keeps each array slot at the same position as its device
                        // in the list.
                        jsonArray.put(i,deviceObj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                try {
                    resObj.put("result",1);
                    resObj.put("deviceList",jsonArray);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Passes false as the deleJS flag, as every listener event does, whereas one-shot
                // replies such as stopBrowse pass true.
                runOnUi(mBrowseCallback,resObj,false);
            }else {
                try {
                    JSONObject tmp = new JSONObject();
                    tmp.put("result",0);
                    tmp.put("deviceList",new JSONArray());
                    runOnUi(mBrowseCallback, tmp, false);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };



    /**
     * Created on the first setInteractiveAdListener call and reused by later calls.
     */
    private AdListener mAdListener;

    /**
     * The last ad reported by AdListener.onAdLoaded. onInteractiveAdShow and onInteractiveAdClosed
     * reply result 0 while it is still null.
     */
    private AdInfo mAdInfo;

    /**
     * Forwards a close reported by the page for the stored ad. A status of 1 is passed as 1 and
     * any other value as 0, and duration is passed through unchanged. Replies result 1 once the
     * call has been handed to the player.
     */
    public void jsmethod_onInteractiveAdClosed(UZModuleContext moduleContext) {
        if(!checkNotInit(moduleContext)){
            if (mAdInfo == null) {
                moduleContext.success(getResultJson(0, "没有设置广告监听器或监听器没有收到回调"), true);
            } else {
                int status = moduleContext.optInt("status");
                int duration = moduleContext.optInt("duration");
                Log.d(TAG,"status = " + status);
                mLelinkPlayer.onAdClosed(mAdInfo, duration, status == 1 ? 1 : 0);
                try {
                    JSONObject tmp = new JSONObject();
                    tmp.put("result", 1);
                    moduleContext.success(tmp, true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Reports to the player that the stored ad was shown, turning status into 1 or 0 as
     * onInteractiveAdClosed does, and then replies result 1.
     */
    public void jsmethod_onInteractiveAdShow(UZModuleContext moduleContext){
        if(!checkNotInit(moduleContext)){
            if (mAdInfo == null) {
                moduleContext.success(getResultJson(0, "没有设置广告监听器或监听器没有收到回调"), true);
            } else {
                int status = moduleContext.optInt("status");
                Log.d(TAG,"status = " + status);
                mLelinkPlayer.onAdShow(mAdInfo, status == 1 ? 1 : 0);
                try {
                    JSONObject tmp = new JSONObject();
                    tmp.put("result", 1);
                    moduleContext.success(tmp, true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Registers a single shared AdListener with the player. Calling it again re-registers the same
     * object, so an mAdInfo stored earlier is kept.
     */
    public void jsmethod_setInteractiveAdListener(UZModuleContext moduleContext){
        if(!checkNotInit(moduleContext)){
            if (mAdListener == null) {
                mAdListener = new AdListener();
            }
            mLelinkPlayer.setInteractiveAdListener(mAdListener);
            try {
                JSONObject tmp = new JSONObject();
                tmp.put("result", 1);
                moduleContext.success(tmp, true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Only stores the ad for the show and close calls; it sends nothing to the page.
     */
    private class AdListener implements InteractiveAdListener {
        @Override
        public void onAdLoaded(AdInfo adInfo) {
            Log.i(TAG, "onAdLoaded:" + adInfo);
            mAdInfo = adInfo;
        }
    }



    /**
     * Replies result 1 when the player reports danmuku support and 0 when it does not.
     */
    public void jsmethod_isSupportDanmuku(UZModuleContext moduleContext){
        if(!checkNotInit(moduleContext)){
            boolean isSupport = mLelinkPlayer.isSupportDanmuku();
            try {
                JSONObject tmp = new JSONObject();
                tmp.put("result", isSupport? 1:0);
                moduleContext.success(tmp, true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Sends no reply of its own. Volume changes reported by the player arrive as status 24 on
     * mPlayingCallback.
     */
    public void jsmethod_addVolume(UZModuleContext moduleContext){
        if(!checkNotInit(moduleContext)){
            mLelinkPlayer.addVolume();
        }
    }

    public void jsmethod_subVolume(UZModuleContext moduleContext){
        if(!checkNotInit(moduleContext)){
            mLelinkPlayer.subVolume();
        }
    }

    /**
     * progress goes to seekTo unchanged. A completed seek comes back as status 6 on
     * mPlayingCallback.
     */
    public void jsmethod_seekTo(UZModuleContext moduleContext){
        if(!checkNotInit(moduleContext)){
            int progress = moduleContext.optInt("progress");
            Log.d(TAG,"progress = " + progress);
            mLelinkPlayer.seekTo(progress);
        }
    }

    /**
     * Sends no reply of its own; a stop reported by the player arrives as status 5.
     */
    public void jsmethod_stop(UZModuleContext moduleContext){
        if(!checkNotInit(moduleContext)){
            mLelinkPlayer.stop();
        }
    }

    public void jsmethod_resume(UZModuleContext moduleContext){
        if(!checkNotInit(moduleContext)){
           mLelinkPlayer.resume();
        }
    }

    public void jsmethod_pause(UZModuleContext moduleContext){
        if(!checkNotInit(moduleContext)){
            mLelinkPlayer.pause();
        }
    }


    /**
     * directPlay 1 casts to a device from the latest browse, matched by IP without regard to case.
     * directPlay 0 requires at least one connected device and sets no target. Any other value
     * skips both checks. mediaType 1, 2 or 3 becomes player type 101, 102 or 103, a local path
     * wins over netUrl, and setDataSource followed by start begins playback. Outcomes arrive as
     * status events, not as a direct reply.
     */
    public void jsmethod_play(UZModuleContext moduleContext){
        if(!checkNotInit(moduleContext)){
            int directPlay =  moduleContext.optInt("directPlay");
            LelinkServiceInfo targetInfo = null;
            Log.d(TAG,"directPlay = " + directPlay);
            if(directPlay == 1){
                String connectedTargetIp = moduleContext.optString("connectedTargetIp");
                Log.d(TAG,"connectedTargetIp = " +connectedTargetIp);
                if(TextUtils.isEmpty(connectedTargetIp)){
                    moduleContext.success(getResultJson(0, "传参错误，请检查参数"),false);
                    return;
                }
                boolean isFinddevice = false;
                if(mLelinkServiceInfos == null){
                    isFinddevice = false;
                }else {
                    // The loop does not break, so when several devices share an IP the last one in
                    // the list is used.
                    for(LelinkServiceInfo info : mLelinkServiceInfos){
                        if(info.getIp() != null &&info.getIp().equalsIgnoreCase(connectedTargetIp)){
                            isFinddevice = true;
                            targetInfo = info;
                        }
                    }
                }
                if(!isFinddevice){
                    moduleContext.success(getResultJson(0, "没有找到指定ip的设备"),false);
                    return;
                }else {
                    if(targetInfo == null){
                        moduleContext.success(getResultJson(0, "没有找到指定ip的设备,请先搜索设备"),false);
                        return;
                    }
                }
            }
            if(directPlay == 0){
                List<LelinkServiceInfo> infos = mLelinkPlayer.getConnectLelinkServiceInfos();
              if(infos == null || infos.isEmpty()){
                  try {
                      JSONObject resObj = new JSONObject();
                      resObj.put("result",0);
                      resObj.put("msg","请先连接设备");
                      // This refusal passes true as the deleJS flag, unlike the other refusals in
                      // this method, which pass false.
                      moduleContext.success(resObj,true);
                      return;
                  } catch (JSONException e) {
                      e.printStackTrace();
                      return;
                  }
              }
            }
            // Stored before the url and mediaType checks, so even a call rejected below becomes
            // the receiver of later player events.
            mPlayingCallback = moduleContext;
            int mediaType = moduleContext.optInt("mediaType");
            String localUrl = moduleContext.optString("localUrl");
            String netUrl = moduleContext.optString("netUrl");
            String screenCode = moduleContext.optString("screenCode");
            Log.d(TAG,"MediaType = " + mediaType);
            Log.d(TAG,"localUrl = " + localUrl);
            Log.d(TAG,"netUrl = " + netUrl);
            Log.d(TAG,"screenCode = " + screenCode);
            // The call is rejected only when both urls are empty; when both are given, the local
            // one is used.
            if(TextUtils.isEmpty(localUrl) && TextUtils.isEmpty(netUrl)){
                moduleContext.success(getResultJson(0,"localUrl或netUrl传参错误"),false);
            }else {
                int playerInfoType = 0;
                // Example: mediaType 2 gives player type 102, while 0 or 4 is rejected with result
                // 0.
                if(mediaType != 1 && mediaType != 2 && mediaType != 3){
                    moduleContext.success(getResultJson(0,"mediaType传参错误"),false);
                }else {
                    if(mediaType == 1){
                        playerInfoType = 101;
                    }else if(mediaType == 2){
                        playerInfoType = 102;
                    }else if(mediaType == 3){
                        playerInfoType = 103;
                    }
                    String localPath = localUrl;
                    if(!TextUtils.isEmpty(localUrl)){
                        if(localUrl.startsWith("widget://") || localUrl.startsWith("fs://")){
                            localPath = makeRealPath(localUrl);
                        }
                    }
                    LelinkPlayerInfo lelinkPlayerInfo = new LelinkPlayerInfo();
                    // For any directPlay value other than 1, no service info is set on the
                    // request.
                    if(directPlay == 1){
                        lelinkPlayerInfo.setLelinkServiceInfo(targetInfo);
                    }
                    lelinkPlayerInfo.setType(playerInfoType);
                    if(!TextUtils.isEmpty(localPath)){
                        lelinkPlayerInfo.setLocalPath(localPath);
                        Log.d(TAG,"播放本地文件");
                    }else {
                        lelinkPlayerInfo.setUrl(netUrl);
                        Log.d(TAG,"播放网络文件");
                    }

                    // 投屏码
                    lelinkPlayerInfo.setOption(65542,
                            new Object[]{TextUtils.isEmpty(screenCode) ? "" : screenCode});
                    // setDataSource comes before start so that start plays this request.
                    mLelinkPlayer.setDataSource(lelinkPlayerInfo);
                    mLelinkPlayer.start();

                }

            }
        }
    }

    /**
     * Calls the same stop as jsmethod_stop but also replies result 1, without checking whether a
     * mirror is active.
     */
    public void jsmethod_stopMirror(UZModuleContext moduleContext){
        if(!checkNotInit(moduleContext)){
            mLelinkPlayer.stop();
            JSONObject resObj = new JSONObject();
            try {
                resObj.put("result",1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            moduleContext.success(resObj, true);
        }
    }

    /**
     * Mirrors the screen to a device found by IP in the player's connected list, not in the browse
     * results. With isAudioEnnable 1, record-audio permission is checked first; if it is denied,
     * the permission is requested and the call replies result 0, so the page must call again after
     * it is granted. Result 1 only confirms that the request was handed to the player; mirroring
     * errors 12 to 18 arrive later on mPlayingCallback.
     */
    public void jsmethod_startMirror(UZModuleContext moduleContext){
        if(!checkNotInit(moduleContext)){
            // Stored before any check, so even a rejected call becomes the receiver of later
            // player events.
            mPlayingCallback = moduleContext;
            LelinkServiceInfo targetInfo = null;
            String connectedTargetIp = moduleContext.optString("connectedTargetIp");
            int resolutionLevel = moduleContext.optInt("resolutionLevel");
            // A level of 0 falls back to a default. Example: resolutionLevel 0 with bitrateLevel 3
            // ends with levels 2 and 3, and 0 with 0 ends with 2 and 5.
            if(resolutionLevel == 0){
                resolutionLevel = 2;
            }
            int bitrateLevel = moduleContext.optInt("bitrateLevel");
            if(bitrateLevel == 0){
                bitrateLevel = 5;
            }
            int isAudioEnnable = moduleContext.optInt("isAudioEnnable");
            String screenCode = moduleContext.optString("screenCode");
            Log.d(TAG,"connectedTargetIp = " + connectedTargetIp);
            if(TextUtils.isEmpty(connectedTargetIp)){
                moduleContext.success(getResultJson(0, "传参错误，请检查参数"),false);
                return;
            }else {
                boolean isFinddevice = false;
                List<LelinkServiceInfo> infos = mLelinkPlayer.getConnectLelinkServiceInfos();
                if(infos == null){
                    isFinddevice = false;
                }else {
                    for(LelinkServiceInfo info : infos){
                        if(info.getIp() != null && info.getIp().equalsIgnoreCase(connectedTargetIp)){
                            isFinddevice = true;
                            targetInfo = info;
                        }
                    }
                }
                if(isFinddevice){
                    if(targetInfo == null){
                        moduleContext.success(getResultJson(0, "没有找到指定ip的设备,或者指定的ip设备未连接，请先连接设备"),false);
                        return;
                    }else {
                        // Both branches build the same mirror request. Only this one, where
                        // isAudioEnnable is 1, enables mirror audio and gates on the permission
                        // check.
                        if(isAudioEnnable == 1){
                            if(ContextCompat.checkSelfPermission(moduleContext.getContext().getApplicationContext(), Manifest.permission.RECORD_AUDIO)
                                    == PackageManager.PERMISSION_DENIED){
                                ActivityCompat.requestPermissions((Activity) moduleContext.getContext(), new String[]{Manifest.permission.RECORD_AUDIO}, 0);
                                moduleContext.success(getResultJson(0, "没有录音权限，请授权后重试"),false);
                            }else {
                                if(null != mLelinkPlayer){
                                    mIsMirror = true;
                                    LelinkPlayerInfo lelinkPlayerInfo = new LelinkPlayerInfo();
                                    // Type 2 with an Activity attached, unlike the 101 to 103
                                    // media types used by play; the request also carries the
                                    // screen code, target, audio flag and levels.
                                    lelinkPlayerInfo.setType(2);
                                    lelinkPlayerInfo.setActivity((Activity) moduleContext.getContext());
                                    lelinkPlayerInfo.setOption(65542,
                                            new Object[]{TextUtils.isEmpty(screenCode) ? "" : screenCode});
                                    lelinkPlayerInfo.setLelinkServiceInfo(targetInfo);
                                    lelinkPlayerInfo.setMirrorAudioEnable(isAudioEnnable == 1);
                                    lelinkPlayerInfo.setResolutionLevel(resolutionLevel);
                                    lelinkPlayerInfo.setBitRateLevel(bitrateLevel);
                                    mLelinkPlayer.setDataSource(lelinkPlayerInfo);
                                    mLelinkPlayer.start();
                                    moduleContext.success(getResultJson(1, "发送镜像命令成功"),false);
                                }
                            }
                        }else {
                            if(null != mLelinkPlayer){
                                mIsMirror = true;
                                LelinkPlayerInfo lelinkPlayerInfo = new LelinkPlayerInfo();
                                lelinkPlayerInfo.setType(2);
                                lelinkPlayerInfo.setActivity((Activity) moduleContext.getContext());
                                lelinkPlayerInfo.setOption(65542,
                                        new Object[]{TextUtils.isEmpty(screenCode) ? "" : screenCode});
                                lelinkPlayerInfo.setLelinkServiceInfo(targetInfo);
                                lelinkPlayerInfo.setMirrorAudioEnable(isAudioEnnable == 1);
                                lelinkPlayerInfo.setResolutionLevel(resolutionLevel);
                                lelinkPlayerInfo.setBitRateLevel(bitrateLevel);
                                mLelinkPlayer.setDataSource(lelinkPlayerInfo);
                                mLelinkPlayer.start();
                                moduleContext.success(getResultJson(1, "发送镜像命令成功"),false);
                            }
                        }
                    }
                }else {
                    moduleContext.success(getResultJson(0, "没有找到指定ip的设备"),false);
                    return;
                }

            }
        }
    }

    /**
     * Replies with the player's connected devices, using the same six keys per device as onBrowse.
     * An empty or null list still gives result 1 with an empty deviceList, unlike a failed browse,
     * which gives result 0.
     */
    public void jsmethod_getConnectLelinkServiceInfos(UZModuleContext moduleContext){
        if(!checkNotInit(moduleContext)){
            List<LelinkServiceInfo> infos = mLelinkPlayer.getConnectLelinkServiceInfos();
            JSONObject resObj = new JSONObject();
            try {
                // Any JSONException here is swallowed, and execution then falls through to the
                // loop below.
                if (infos == null || infos.size() == 0 ) {
                resObj.put("result",1);
                resObj.put("deviceList",new JSONArray());
                moduleContext.success(resObj, true);
                return;
                }
            }catch (JSONException e){

            }
            StringBuffer buffer = new StringBuffer();
            JSONArray jsonArray = new JSONArray();
            int length = infos.size();
            for (int i = 0; i < length; i++) {
                buffer.append("name：").append(infos.get(i).getName()).append(" ip: ").append(infos.get(i).getIp())
                        .append(" isOnLine: ").append(infos.get(i).isOnLine()).append(
                        " isConnect: " + infos.get(i).isConnect()).append(" uid: ").append(infos.get(i).getUid()).append(" type:").append(infos.get(i).getTypes());
                Log.d(TAG, buffer.toString());
                try {
                    JSONObject deviceObj = new JSONObject();
                    deviceObj.put("name",infos.get(i).getName()==null?"":infos.get(i).getName());
                    deviceObj.put("ip",infos.get(i).getIp()==null?"":infos.get(i).getIp());
                    deviceObj.put("isOnLine",infos.get(i).isOnLine()? 1:0);
                    deviceObj.put("isConnect",infos.get(i).isConnect()? 1:0);
                    deviceObj.put("uid",infos.get(i).getUid()==null?"":infos.get(i).getUid());
                    deviceObj.put("type",infos.get(i).getTypes() ==null? "" :infos.get(i).getTypes());
                    jsonArray.put(i,deviceObj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            try {
                resObj.put("result",1);
                resObj.put("deviceList",jsonArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            moduleContext.success(resObj, true);
        }
    }

    /**
     * Looks up the IP in the browse results and asks the player to connect. There is no direct
     * success reply; the outcome arrives later through mConnectListener on this stored context. A
     * device that cannot be found is answered at once with result 0.
     */
    public void jsmethod_connect(UZModuleContext moduleContext){
        if(!checkNotInit(moduleContext)){
            mConnectCallback = moduleContext;
            LelinkServiceInfo targetInfo = null;
            String serviceInfoIp = moduleContext.optString("serviceInfoIp");
            Log.d(TAG,"serviceInfoIp = " + serviceInfoIp);
            if(TextUtils.isEmpty(serviceInfoIp)){
                moduleContext.success(getResultJson(0, "传参错误，请检查参数"),false);
            }else {
                boolean isFinddevice = false;
                // Searches only devices stored while browsing was active, so a device seen only
                // after stopBrowse cannot be found here.
                Log.d(TAG,"connect    mLelinkServiceInfos.size()   " + mLelinkServiceInfos.size());
                if(mLelinkServiceInfos == null){
                    isFinddevice = false;
                }else {
                    for(LelinkServiceInfo info : mLelinkServiceInfos){
                        if(info.getIp() != null && info.getIp().equalsIgnoreCase(serviceInfoIp)){
                            isFinddevice = true;
                            targetInfo = info;
                        }
                    }
                }
                Log.d(TAG,"connect isFinddevice  " + isFinddevice);
                if(isFinddevice){
                    Log.d(TAG,"connect targetInfo  " + targetInfo);
                        if(targetInfo != null){
                            mLelinkPlayer.connect(targetInfo);
                            Log.d(TAG,"connect mLelinkPlayer.connect(targetInfo)  ");
                        }else {
                            moduleContext.success(getResultJson(0, "没有找到指定ip的设备"),false);
                        }
                }else {
                    moduleContext.success(getResultJson(0, "没有找到指定ip的设备"),false);
                }
            }
        }
    }

    /**
     * Hands the QR code to the service manager. On parse result 1 it connects to the parsed device
     * and stops browsing. Any other parse result sends nothing back, so this context then gets no
     * reply.
     */
    public void jsmethod_QRconnect(UZModuleContext moduleContext){
        if(!checkNotInit(moduleContext)){
            mConnectCallback = moduleContext;
            String qrCode = moduleContext.optString("qrCode");
            Log.d(TAG,"qrCode = " + qrCode);
            if(TextUtils.isEmpty(qrCode)){
                moduleContext.success(getResultJson(0, "传参错误，请检查参数"),false);
            }else {
                mLelinkServiceManager.addQRServiceInfo(qrCode, new IQRCodeListener() {
                    @Override
                    public void onParceResult(int resultCode, LelinkServiceInfo serviceInfo) {
                        if (resultCode == 1) {
                            mLelinkPlayer.connect(serviceInfo);
                            mLelinkServiceManager.stopBrowse();
                        }
                    }
                });
            }
        }
    }

    /**
     * Accepts only a nine-character code, converts it with Integer.parseInt and hands the number
     * to the service manager. Nine digits always fit in an int, since 999999999 is below
     * 2147483647. Leading zeros are lost, so 001234567 becomes 1234567. Parse result 1 starts a
     * connection whose outcome arrives through mConnectListener; unlike QRconnect, browsing is not
     * stopped.
     */
    public void jsmethod_pinConnect(UZModuleContext moduleContext){
        if(!checkNotInit(moduleContext)){
            mConnectCallback = moduleContext;
            String pinCode = moduleContext.optString("pinCode");
            Log.d(TAG,"pinCode = " + pinCode);
            if(TextUtils.isEmpty(pinCode) || pinCode.length() != 9){
                moduleContext.success(getResultJson(0, "pin码不能为空或pin码不等于9位"),false);
            }else {
                if (!TextUtils.isEmpty(pinCode))
                    mLelinkServiceManager.addPinCodeServiceInfo(Integer.parseInt(pinCode), new IPinCodeListener() {
                        @Override
                        public void onParceResult(int resultCode, LelinkServiceInfo serviceInfo) {
                            Log.d(TAG, "addPinCodeServiceInfo resultCode:" + resultCode + " info:" + serviceInfo);
                            if (resultCode == 1)
                                mLelinkPlayer.connect(serviceInfo);
                        }
                    });

            }
        }
    }

    /**
     * Searches the player's connected list, not the browse results. Replies result 1 right after
     * calling disConnect, and because this context is also stored in mConnectCallback, any
     * disconnect event the SDK reports is posted to it as well.
     */
    public void jsmethod_disConnect(UZModuleContext moduleContext){
        if(!checkNotInit(moduleContext)){
            mConnectCallback = moduleContext;
            LelinkServiceInfo targetInfo = null;
            String serviceInfoIp = moduleContext.optString("serviceInfoIp");
            Log.d(TAG,"serviceInfoIp = " + serviceInfoIp);
            if(TextUtils.isEmpty(serviceInfoIp)){
                moduleContext.success(getResultJson(0, "传参错误，请检查参数"),false);
            }else {
                boolean isFinddevice = false;
                List<LelinkServiceInfo> infos =  mLelinkPlayer.getConnectLelinkServiceInfos();
              if(infos == null){
                  isFinddevice = false;
              }else {
                  for(LelinkServiceInfo info : infos){
                      if(info.getIp() != null && info.getIp().equalsIgnoreCase(serviceInfoIp)){
                          isFinddevice = true;
                          targetInfo = info;
                      }
                  }
              }
                if(isFinddevice){
                    if(targetInfo == null){
                        moduleContext.success(getResultJson(0, "没有找到指定ip的设备，或者设备没有连接"),false);
                    }else {
                        mLelinkPlayer.disConnect(targetInfo);
                        moduleContext.success(getResultJson(1, "断开成功"),false);
                    }
                }else {
                    moduleContext.success(getResultJson(0, "没有找到指定ip的设备，或者设备没有连接"),false);
                }
            }
        }
    }


    /**
     * Returns true after replying result 0 while the service manager is null, and returns false
     * otherwise. Every entry point except initLeCast runs its body only when this returns false.
     */
    private boolean checkNotInit(UZModuleContext moduleContext){
        if(mLelinkServiceManager == null){
            try {
                JSONObject temp = new JSONObject();
                temp.put("result",0);
                temp.put("msg","请先初始化模块");
                moduleContext.success(temp, true);
                return true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * browseType 0 passes 0 to the manager and any other value passes 1. Sends no immediate reply;
     * each later onBrowse result is posted to this context.
     */
    public void jsmethod_browse(UZModuleContext moduleContext){
       if(!checkNotInit(moduleContext)){
            int type = moduleContext.optInt("browseType");
            Log.d(TAG,"type = " + type);
            if(type == 0){
                mLelinkServiceManager.browse(0);
            }else {
                mLelinkServiceManager.browse(1);
            }
            mIsBrowsing = true;
           // Set after browse is called; onBrowse posts to whichever context this field holds when
           // a result comes in.
           mBrowseCallback = moduleContext;
        }
    }

    /**
     * Clears the flag before stopping, so any further onBrowse result is still posted but no
     * longer replaces the stored list. connect then keeps using the devices found before stopping.
     */
    public void jsmethod_stopBrowse(UZModuleContext moduleContext){
        if(!checkNotInit(moduleContext)){
            mIsBrowsing = false;
            mLelinkServiceManager.stopBrowse();
            JSONObject resObj = new JSONObject();
            try {
                resObj.put("result",1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            moduleContext.success(resObj, true);
        }
    }

    /**
     * Listener events are delivered through here so that success runs on the UI thread. A null
     * context, meaning no matching call has been made yet, drops the event.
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
     * Builds the result/msg shape used for direct replies. A null msg leaves the key out.
     */
    private  JSONObject getResultJson(int result, String msg)  {
        JSONObject tmp = new JSONObject();
        try {
            tmp.put("result", result);
            tmp.put("msg", msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return tmp;
    }

    /**
     * Builds the status/msg shape used for player events, kept apart from the result shape of
     * direct replies; the page tells them apart by which key is present.
     */
    private  JSONObject getStatusJson(int status,String msg)  {
        JSONObject tmp = new JSONObject();
        try {
            tmp.put("status",status);
            tmp.put("msg",msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return tmp;
    }



}
