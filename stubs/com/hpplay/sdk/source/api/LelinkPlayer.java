// Stand-in for the Lebo Lelink SDK (outside code that commands TVs, not to be had here).
// The player connects to the receivers and casts to them; a receiver answers at once.
package com.hpplay.sdk.source.api;

import android.content.Context;
import android.util.Log;

import com.hpplay.sdk.source.browse.api.AdInfo;
import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LelinkPlayer {

    private static final String TAG = "LelinkPlayer";
    private static final int MIRROR = 2;
    private static final int VOLUME_STEP = 10;

    private final List<LelinkServiceInfo> mConnected = new ArrayList<LelinkServiceInfo>();
    private IConnectListener mConnectListener;
    private ILelinkPlayerListener mPlayerListener;
    private InteractiveAdListener mAdListener;
    private LelinkPlayerInfo mDataSource;
    private boolean mPlaying;
    private int mVolume = 50;

    public LelinkPlayer(Context context) {
    }

    public void setConnectListener(IConnectListener listener) {
        mConnectListener = listener;
    }

    public void setPlayerListener(ILelinkPlayerListener listener) {
        mPlayerListener = listener;
    }

    public void setInteractiveAdListener(InteractiveAdListener listener) {
        mAdListener = listener;
    }

    /** Connects to the receiver, kept once by its uid; the listener hears 1 for a Lelink receiver, 3 for a DLNA one. */
    public void connect(LelinkServiceInfo info) {
        for (Iterator<LelinkServiceInfo> it = mConnected.iterator(); it.hasNext(); ) {
            if (it.next().getUid().equals(info.getUid())) {
                it.remove();
            }
        }
        info.setConnect(true);
        mConnected.add(info);
        mConnectListener.onConnect(info, "Lelink".equals(info.getTypes()) ? 1 : 3);
    }

    public void disConnect(LelinkServiceInfo info) {
        info.setConnect(false);
        mConnected.remove(info);
        mConnectListener.onDisconnect(info, 212000, 0);
    }

    public List<LelinkServiceInfo> getConnectLelinkServiceInfos() {
        return mConnected;
    }

    public boolean canPlayLocalVideo(LelinkServiceInfo info) {
        return mConnected.contains(info);
    }

    public boolean canPlayLocalPhoto(LelinkServiceInfo info) {
        return mConnected.contains(info);
    }

    public boolean canPlayLocalAudio(LelinkServiceInfo info) {
        return mConnected.contains(info);
    }

    public boolean canPlayOnlieVideo(LelinkServiceInfo info) {
        return mConnected.contains(info);
    }

    public boolean canPlayOnliePhoto(LelinkServiceInfo info) {
        return mConnected.contains(info);
    }

    public boolean canPlayOnlieAudio(LelinkServiceInfo info) {
        return mConnected.contains(info);
    }

    public void setDataSource(LelinkPlayerInfo info) {
        mDataSource = info;
    }

    /** Casts the data source to its receiver, or else to the connected one. */
    public void start() {
        LelinkServiceInfo target = mDataSource.serviceInfo;
        if (target == null && !mConnected.isEmpty()) {
            target = mConnected.get(0);
        }
        if (target == null) {
            mPlayerListener.onError(210000, 210004);
            return;
        }
        if (mDataSource.type == MIRROR && !"Lelink".equals(target.getTypes())) {
            mPlayerListener.onError(211000, 211004);
            return;
        }
        Log.d(TAG, "cast " + mDataSource.type + " " + (mDataSource.localPath != null ? mDataSource.localPath : mDataSource.url) + " to " + target);
        mPlaying = true;
        mPlayerListener.onLoading();
        mPlayerListener.onStart();
        if (mAdListener != null) {
            mAdListener.onAdLoaded(new AdInfo(target.getUid()));
        }
    }

    public void pause() {
        if (mPlaying) {
            mPlayerListener.onPause();
        } else {
            mPlayerListener.onError(210020, 210012);
        }
    }

    public void resume() {
        if (mPlaying) {
            mPlayerListener.onStart();
        } else {
            mPlayerListener.onError(210040, 210012);
        }
    }

    public void stop() {
        if (mPlaying) {
            mPlaying = false;
            mPlayerListener.onStop();
        } else {
            mPlayerListener.onError(210030, 210012);
        }
    }

    public void seekTo(int position) {
        mPlayerListener.onSeekComplete(position);
    }

    public void addVolume() {
        mVolume = Math.min(100, mVolume + VOLUME_STEP);
        mPlayerListener.onVolumeChanged(mVolume);
    }

    public void subVolume() {
        mVolume = Math.max(0, mVolume - VOLUME_STEP);
        mPlayerListener.onVolumeChanged(mVolume);
    }

    /** Danmaku goes to a connected Lelink receiver only. */
    public boolean isSupportDanmuku() {
        for (LelinkServiceInfo info : mConnected) {
            if ("Lelink".equals(info.getTypes())) {
                return true;
            }
        }
        return false;
    }

    public void onAdShow(AdInfo adInfo, int status) {
        Log.d(TAG, "onAdShow " + adInfo + " status " + status);
    }

    public void onAdClosed(AdInfo adInfo, int duration, int status) {
        Log.d(TAG, "onAdClosed " + adInfo + " duration " + duration + " status " + status);
    }
}
