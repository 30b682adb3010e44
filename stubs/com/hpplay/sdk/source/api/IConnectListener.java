// Stand-in for the Lebo Lelink SDK (outside code that commands TVs, not to be had here).
package com.hpplay.sdk.source.api;

import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;

public interface IConnectListener {

    void onConnect(LelinkServiceInfo info, int type);

    void onDisconnect(LelinkServiceInfo info, int errorCode, int extra);
}
