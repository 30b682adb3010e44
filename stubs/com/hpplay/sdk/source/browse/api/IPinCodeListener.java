// Stand-in for the Lebo Lelink SDK (outside code that commands TVs, not to be had here).
package com.hpplay.sdk.source.browse.api;

public interface IPinCodeListener {

    void onParceResult(int resultCode, LelinkServiceInfo serviceInfo);
}
