package com.velveren.lecast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.hpplay.sdk.source.api.IConnectListener;
import com.hpplay.sdk.source.api.ILelinkPlayerListener;
import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;
import com.talnomex.ysj.AppHost;
import com.uzmap.pkg.uzcore.uzmodule.AppInfo;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LeCastTest {

    /**
     * %d is filled with the isConnect flag, so the same receiver can be checked before connecting
     * (0) and after (1).
     */
    private static final String LIVING_ROOM = "{\"name\":\"Living room\",\"ip\":\"127.0.0.2\",\"isOnLine\":1,\"isConnect\":%d,\"uid\":\"tv-1\",\"type\":\"Lelink\"}";
    private static final String BEDROOM = "{\"name\":\"Bedroom\",\"ip\":\"127.0.0.3\",\"isOnLine\":1,\"isConnect\":0,\"uid\":\"tv-2\",\"type\":\"DLNA\"}";
    /**
     * The tail of every connect answer: six capability flags, all 1, then result 1, with the
     * closing brace included.
     */
    private static final String CAN_PLAY = "\"canPlayLocalVideo\":1,\"canPlayLocalPhoto\":1,\"canPlayLocalAudio\":1,"
            + "\"canPlayOnlieVideo\":1,\"canPlayOnliePhoto\":1,\"canPlayOnlieAudio\":1,\"result\":1}";

    private AppHost host;

    @Before
    public void startApp() {
        // Set before AppHost.start. Each entry, separated by ';', gives name, ip, uid, protocol
        // and a nine-digit pin. The pin test uses the first receiver's pin.
        System.setProperty("lelink.receivers", "Living room,127.0.0.2,tv-1,Lelink,123456789;Bedroom,127.0.0.3,tv-2,DLNA,987654321");
        host = AppHost.start();
    }

    private List<JSONObject> call(String method, String param) throws Exception {
        return host.call(host.leCast, method, param);
    }

    private String first(String method, String param) throws Exception {
        return call(method, param).get(0).toString();
    }

    /**
     * connect looks the ip up among the receivers found by browse, so browse must come first. The
     * list returned keeps later connection callbacks, which the failure test reads.
     */
    private List<JSONObject> initBrowseConnect(String ip) throws Exception {
        call("initLeCast", "{}");
        call("browse", "{}");
        return call("connect", "{\"serviceInfoIp\":\"" + ip + "\"}");
    }

    /**
     * Reads a private LeCast field by name; renaming that field in LeCast makes getDeclaredField
     * throw NoSuchFieldException.
     */
    private Object field(String name) throws Exception {
        Field field = LeCast.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(host.leCast);
    }

    @Test
    public void appStartHandsTheConfigKeyToTheSdk() throws Exception {
        call("initLeCast", "{}");
        assertEquals("{\"result\":1,\"deviceList\":[" + String.format(LIVING_ROOM, 0) + "," + BEDROOM + "]}", first("browse", "{}"));

        // Runs the delegate with an AppInfo that answers null for every feature. Afterwards browse
        // answers result 0 with an empty list, where before it listed both receivers.
        new LeCastAppDelegate().onApplicationCreate(host.activity, new AppInfo(host.activity) {
            @Override
            public String getFeatureValue(String feature, String param) {
                return null;
            }
        });
        assertEquals("{\"result\":0,\"deviceList\":[]}", first("browse", "{}"));
    }

    @Test
    public void initSetsUpAndAsksForPermissions() throws Exception {
        // Before initLeCast, both browse and play answer not-initialised.
        String notInitialised = "{\"result\":0,\"msg\":\"请先初始化模块\"}";
        assertEquals(notInitialised, first("browse", "{}"));
        assertEquals(notInitialised, first("play", "{\"netUrl\":\"http://127.0.0.1/a.mp4\"}"));

        call("initLeCast", "{}");
        // assertArrayEquals checks the order as well, so the four permissions must be asked for in
        // exactly this order.
        assertArrayEquals(new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE},
                shadowOf(host.activity).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void browseLelinkOnlyThenStop() throws Exception {
        call("initLeCast", "{}");
        // browseType 1 lists only the Lelink receiver; the DLNA bedroom is left out.
        assertEquals("{\"result\":1,\"deviceList\":[" + String.format(LIVING_ROOM, 0) + "]}", first("browse", "{\"browseType\":1}"));
        assertEquals("{\"result\":1}", first("stopBrowse", "{}"));
    }

    @Test
    public void connectByIp() throws Exception {
        assertEquals("{\"isPin\":0,\"deviceName\":\"Living room\",\"type\":\"Lelink\",\"deviceUid\":\"tv-1\",\"deviceIp\":\"127.0.0.2\"," + CAN_PLAY,
                initBrowseConnect("127.0.0.2").get(0).toString());
        // An empty ip is refused as a parameter error, and an ip that browse did not find is
        // refused as not found.
        assertEquals("{\"result\":0,\"msg\":\"传参错误，请检查参数\"}", first("connect", "{\"serviceInfoIp\":\"\"}"));
        assertEquals("{\"result\":0,\"msg\":\"没有找到指定ip的设备\"}", first("connect", "{\"serviceInfoIp\":\"127.0.0.9\"}"));
    }

    @Test
    public void qrConnect() throws Exception {
        call("initLeCast", "{}");
        // Here the QR code is the receiver's uid, tv-2, so it connects to the DLNA bedroom.
        assertEquals("{\"isPin\":0,\"deviceName\":\"Bedroom\",\"type\":\"DLNA\",\"deviceUid\":\"tv-2\",\"deviceIp\":\"127.0.0.3\"," + CAN_PLAY,
                first("QRconnect", "{\"qrCode\":\"tv-2\"}"));
    }

    @Test
    public void pinConnectTakesNineDigits() throws Exception {
        call("initLeCast", "{}");
        // A pin connect answers isPin 1 and no deviceName. A pin of 8 digits is refused; it must
        // have exactly 9.
        assertEquals("{\"isPin\":1,\"type\":\"Lelink\",\"deviceUid\":\"tv-1\",\"deviceIp\":\"127.0.0.2\"," + CAN_PLAY,
                first("pinConnect", "{\"pinCode\":\"123456789\"}"));
        assertEquals("{\"result\":0,\"msg\":\"pin码不能为空或pin码不等于9位\"}", first("pinConnect", "{\"pinCode\":\"12345678\"}"));
    }

    @Test
    public void disConnectAnswersThenReports() throws Exception {
        initBrowseConnect("127.0.0.2");
        // disConnect gives two answers in one list: first its own success, then the report from
        // the disconnect callback, which names the receiver.
        List<JSONObject> results = call("disConnect", "{\"serviceInfoIp\":\"127.0.0.2\"}");
        assertEquals("{\"result\":1,\"msg\":\"断开成功\"}", results.get(0).toString());
        assertEquals("{\"msg\":\"连接断开\",\"deviceName\":\"Living room\",\"deviceUid\":\"tv-1\",\"result\":1}", results.get(1).toString());
    }

    @Test
    public void connectedReceivers() throws Exception {
        initBrowseConnect("127.0.0.2");
        // Once connected, the receiver shows isConnect 1, and the DLNA receiver, which is not
        // connected, is left out.
        assertEquals("{\"result\":1,\"deviceList\":[" + String.format(LIVING_ROOM, 1) + "]}", first("getConnectLelinkServiceInfos", "{}"));
    }

    @Test
    public void playAndControl() throws Exception {
        initBrowseConnect("127.0.0.2");
        // The status reports of every control call land in play's list. Trace: loading 1, playing
        // 2, pause 3, resume 2, stop 5, then the volume goes from 50 to 60 and back to 50 in steps
        // of 10 (status 24), then seek 6 at position 42.
        List<JSONObject> play = call("play", "{\"mediaType\":1,\"localUrl\":\"fs://movie.mp4\"}");
        for (String method : new String[]{"pause", "resume", "stop", "addVolume", "subVolume"}) {
            call(method, "{}");
        }
        call("seekTo", "{\"progress\":42}");
        assertEquals("[{\"status\":1,\"msg\":\"正在加载\"}, {\"status\":2,\"msg\":\"正在播放\"}, {\"status\":3,\"msg\":\"暂停播放\"}, "
                + "{\"status\":2,\"msg\":\"正在播放\"}, {\"status\":5,\"msg\":\"播放结束\"}, {\"status\":24,\"msg\":\"音量变化成功\",\"percent\":60}, "
                + "{\"status\":24,\"msg\":\"音量变化成功\",\"percent\":50}, {\"status\":6,\"msg\":\"设置进度完成\",\"position\":42}]", play.toString());
    }

    @Test
    public void playRefusesBadParameters() throws Exception {
        call("initLeCast", "{}");
        call("browse", "{}");
        // Without a connection, play is refused. With directPlay, an unknown ip is not found,
        // mediaType 4 is refused, and mediaType 2 without a url is refused. Playing directly to
        // the bedroom, which was browsed but never connected, succeeds, and its second answer is
        // playing.
        assertEquals("{\"result\":0,\"msg\":\"请先连接设备\"}", first("play", "{\"mediaType\":1,\"netUrl\":\"http://127.0.0.1/a.mp4\"}"));
        assertEquals("{\"result\":0,\"msg\":\"没有找到指定ip的设备\"}",
                first("play", "{\"directPlay\":1,\"connectedTargetIp\":\"127.0.0.9\",\"mediaType\":1,\"netUrl\":\"http://127.0.0.1/a.mp4\"}"));
        String direct = "{\"directPlay\":1,\"connectedTargetIp\":\"127.0.0.3\",";
        assertEquals("{\"result\":0,\"msg\":\"mediaType传参错误\"}", first("play", direct + "\"mediaType\":4,\"netUrl\":\"http://127.0.0.1/a.mp4\"}"));
        assertEquals("{\"result\":0,\"msg\":\"localUrl或netUrl传参错误\"}", first("play", direct + "\"mediaType\":2}"));
        assertEquals("{\"status\":2,\"msg\":\"正在播放\"}", call("play", direct + "\"mediaType\":2,\"netUrl\":\"http://127.0.0.1/a.mp3\"}").get(1).toString());
    }

    @Test
    public void playerErrorsBecomeStatuses() throws Exception {
        initBrowseConnect("127.0.0.2");
        List<JSONObject> play = call("play", "{\"mediaType\":1,\"netUrl\":\"http://127.0.0.1/a.mp4\"}");
        // Each row is what, extra, expected status. The list is cleared and the main looper
        // drained for every row, so get(0) is that error's status. The same extra maps by what:
        // with 210012, 210010 gives 19 and 210040 gives 23; with 211026, 211000 gives 15, 211010
        // gives 18 and 210020 gives 22.
        ILelinkPlayerListener listener = (ILelinkPlayerListener) field("mLelinkPlayerListener");
        int[][] errors = {{210000, 210001, 7}, {210000, 210004, 8}, {210000, 210002, 9}, {210000, 210003, 10}, {210000, 1, 11},
                {211000, 211001, 12}, {211000, 211002, 13}, {211000, 211004, 14}, {211000, 211026, 15}, {211010, 211012, 16},
                {211010, 211011, 17}, {211010, 211026, 18}, {210010, 210012, 19}, {210030, 210012, 20}, {210020, 210012, 21},
                {210020, 211026, 22}, {210040, 210012, 23}};
        for (int[] error : errors) {
            play.clear();
            listener.onError(error[0], error[1]);
            AppHost.idle();
            assertEquals(error[2], play.get(0).getInt("status"));
        }
    }

    @Test
    public void connectFailuresNameTheReceiver() throws Exception {
        List<JSONObject> connect = initBrowseConnect("127.0.0.2");
        IConnectListener listener = (IConnectListener) field("mConnectListener");
        LelinkServiceInfo info = ((List<LelinkServiceInfo>) field("mLelinkServiceInfos")).get(0);
        String[] messages = {"连接失败", "等待确认", "连接拒绝", "连接超时", "连接黑名单"};
        for (int i = 0; i < messages.length; i++) {
            connect.clear();
            // Code 212010 with extras 212011 to 212015 gives the five messages in order, each
            // prefixed with the receiver's name and with result 0.
            listener.onDisconnect(info, 212010, 212011 + i);
            AppHost.idle();
            assertEquals("{\"msg\":\"Living room" + messages[i] + "\",\"result\":0,\"deviceName\":\"Living room\",\"deviceUid\":\"tv-1\"}",
                    connect.get(0).toString());
        }
    }

    @Test
    public void mirrorToAConnectedReceiver() throws Exception {
        initBrowseConnect("127.0.0.2");
        List<JSONObject> mirror = call("startMirror", "{\"connectedTargetIp\":\"127.0.0.2\"}");
        assertEquals("{\"result\":1,\"msg\":\"发送镜像命令成功\"}", mirror.get(0).toString());
        // The answer at index 0 is the command's success, and the one at index 2 is the playing
        // status.
        assertEquals("{\"status\":2,\"msg\":\"正在播放\"}", mirror.get(2).toString());
        assertEquals("{\"result\":1}", first("stopMirror", "{}"));
        // Mirroring is refused for the bedroom, which is not connected. Asking for audio is
        // refused with a missing-permission message, as this test grants no permissions.
        assertEquals("{\"result\":0,\"msg\":\"没有找到指定ip的设备\"}", first("startMirror", "{\"connectedTargetIp\":\"127.0.0.3\"}"));
        assertEquals("{\"result\":0,\"msg\":\"没有录音权限，请授权后重试\"}", first("startMirror", "{\"connectedTargetIp\":\"127.0.0.2\",\"isAudioEnnable\":1}"));
    }

    @Test
    public void danmakuOnLelinkReceiversOnly() throws Exception {
        initBrowseConnect("127.0.0.3");
        assertEquals("{\"result\":0}", first("isSupportDanmuku", "{}"));
        call("connect", "{\"serviceInfoIp\":\"127.0.0.2\"}");
        // With only the DLNA bedroom connected, danmaku is not supported. Once the Lelink living
        // room is also connected, it is.
        assertEquals("{\"result\":1}", first("isSupportDanmuku", "{}"));
    }

    @Test
    public void adReportsNeedALoadedAd() throws Exception {
        // Ad reports are refused until the listener is set and a play has loaded an ad. Setting
        // the listener alone is not enough, as the second refusal shows.
        initBrowseConnect("127.0.0.2");
        String noAd = "{\"result\":0,\"msg\":\"没有设置广告监听器或监听器没有收到回调\"}";
        assertEquals(noAd, first("onInteractiveAdShow", "{\"status\":1}"));
        assertEquals("{\"result\":1}", first("setInteractiveAdListener", "{}"));
        assertEquals(noAd, first("onInteractiveAdClosed", "{\"status\":1,\"duration\":5}"));
        call("play", "{\"mediaType\":1,\"netUrl\":\"http://127.0.0.1/a.mp4\"}");
        assertEquals("{\"result\":1}", first("onInteractiveAdShow", "{\"status\":1}"));
        assertEquals("{\"result\":1}", first("onInteractiveAdClosed", "{\"status\":1,\"duration\":5}"));
    }
}
