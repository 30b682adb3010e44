// Stand-in for the Lebo Lelink SDK (outside code that commands TVs, not to be had here).
// A receiver: the TVs are the system property lelink.receivers, entries name,ip,uid,protocol,pin separated by ';'.
package com.hpplay.sdk.source.browse.api;

public class LelinkServiceInfo {

    private final String mName;
    private final String mIp;
    private final String mUid;
    private final String mTypes;
    final int pin;
    private boolean mConnect;

    LelinkServiceInfo(String name, String ip, String uid, String types, int pin) {
        mName = name;
        mIp = ip;
        mUid = uid;
        mTypes = types;
        this.pin = pin;
    }

    public String getName() {
        return mName;
    }

    public String getIp() {
        return mIp;
    }

    public String getUid() {
        return mUid;
    }

    /** The receiver's protocol, Lelink or DLNA. */
    public String getTypes() {
        return mTypes;
    }

    /** Every receiver that the setting names is on line. */
    public boolean isOnLine() {
        return true;
    }

    public boolean isConnect() {
        return mConnect;
    }

    public void setConnect(boolean connect) {
        mConnect = connect;
    }

    @Override
    public String toString() {
        return "LelinkServiceInfo{" + mName + ", " + mIp + ", " + mUid + ", " + mTypes + "}";
    }
}
