// Stand-in for the Lebo Lelink SDK (outside code that commands TVs, not to be had here).
package com.hpplay.sdk.source.browse.api;

public interface ILelinkServiceManager {

    void setLelinkSetting(LelinkSetting setting);

    void setOption(int option, Object... values);

    void setOnBrowseListener(IBrowseListener listener);

    void browse(int type);

    void stopBrowse();

    void addQRServiceInfo(String qrCode, IQRCodeListener listener);

    void addPinCodeServiceInfo(int pinCode, IPinCodeListener listener);
}
