// Stand-in for the Lebo Lelink SDK (outside code that commands TVs, not to be had here).
// What to cast: a media type (2 is the screen), its url or local path, and the receiver.
package com.hpplay.sdk.source.api;

import android.app.Activity;

import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;

public class LelinkPlayerInfo {

    int type;
    String url;
    String localPath;
    LelinkServiceInfo serviceInfo;

    public void setType(int type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public void setLelinkServiceInfo(LelinkServiceInfo serviceInfo) {
        this.serviceInfo = serviceInfo;
    }

    // The stand-in's receivers show the screen as it is: the mirror's activity, sound, resolution and bit rate,
    // and the options such as the screen code, change nothing.
    public void setActivity(Activity activity) {
    }

    public void setMirrorAudioEnable(boolean enable) {
    }

    public void setResolutionLevel(int level) {
    }

    public void setBitRateLevel(int level) {
    }

    public void setOption(int option, Object... values) {
    }
}
