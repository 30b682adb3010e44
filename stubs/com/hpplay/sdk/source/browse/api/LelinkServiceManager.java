// Stand-in for the Lebo Lelink SDK (outside code that commands TVs, not to be had here).
// It finds the receivers that the system property lelink.receivers names, once a setting with a key and secret was given.
package com.hpplay.sdk.source.browse.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class LelinkServiceManager implements ILelinkServiceManager {

    private static final String TAG = "LelinkServiceManager";
    private static final int RESULT_SUCCESS = 1;
    private static final int RESULT_FAILED = -1;
    private static LelinkServiceManager sInstance;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private LelinkSetting mSetting;
    private IBrowseListener mBrowseListener;

    public static synchronized LelinkServiceManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new LelinkServiceManager();
        }
        return sInstance;
    }

    @Override
    public void setLelinkSetting(LelinkSetting setting) {
        mSetting = setting;
    }

    @Override
    public void setOption(int option, Object... values) {
        Log.d(TAG, "setOption " + option + " (no use in the stand-in)");
    }

    @Override
    public void setOnBrowseListener(IBrowseListener listener) {
        mBrowseListener = listener;
    }

    /** Reports later, on the main thread: type 1 finds the Lelink receivers only, 0 all. */
    @Override
    public void browse(final int type) {
        mHandler.removeCallbacksAndMessages(null);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!isAuthorized()) {
                    mBrowseListener.onBrowse(RESULT_FAILED, new ArrayList<LelinkServiceInfo>());
                    return;
                }
                List<LelinkServiceInfo> found = new ArrayList<LelinkServiceInfo>();
                for (LelinkServiceInfo info : receivers()) {
                    if (type == 0 || "Lelink".equals(info.getTypes())) {
                        found.add(info);
                    }
                }
                mBrowseListener.onBrowse(RESULT_SUCCESS, found);
            }
        });
    }

    @Override
    public void stopBrowse() {
        mHandler.removeCallbacksAndMessages(null);
    }

    /** The QR code's text is the receiver's uid. */
    @Override
    public void addQRServiceInfo(String qrCode, IQRCodeListener listener) {
        for (LelinkServiceInfo info : receivers()) {
            if (info.getUid().equals(qrCode)) {
                listener.onParceResult(RESULT_SUCCESS, info);
                return;
            }
        }
        listener.onParceResult(RESULT_FAILED, null);
    }

    /** A receiver found by its pin is known by its uid and ip, not by its name. */
    @Override
    public void addPinCodeServiceInfo(int pinCode, IPinCodeListener listener) {
        for (LelinkServiceInfo info : receivers()) {
            if (info.pin == pinCode) {
                listener.onParceResult(RESULT_SUCCESS, new LelinkServiceInfo(null, info.getIp(), info.getUid(), info.getTypes(), pinCode));
                return;
            }
        }
        listener.onParceResult(RESULT_FAILED, null);
    }

    private boolean isAuthorized() {
        return mSetting != null && !TextUtils.isEmpty(mSetting.key) && !TextUtils.isEmpty(mSetting.secret);
    }

    private List<LelinkServiceInfo> receivers() {
        List<LelinkServiceInfo> receivers = new ArrayList<LelinkServiceInfo>();
        if (!isAuthorized()) {
            return receivers;
        }
        for (String entry : System.getProperty("lelink.receivers", "").split(";")) {
            String[] fields = entry.split(",");
            if (fields.length == 5) {
                receivers.add(new LelinkServiceInfo(fields[0].trim(), fields[1].trim(), fields[2].trim(),
                        fields[3].trim(), Integer.parseInt(fields[4].trim())));
            }
        }
        return receivers;
    }
}
