// Stand-in for the Lebo Lelink SDK (outside code that commands TVs, not to be had here).
// The ad that the ad service (not rebuilt here) loaded for a cast to a receiver.
package com.hpplay.sdk.source.browse.api;

public class AdInfo {

    private final String mReceiverUid;

    public AdInfo(String receiverUid) {
        mReceiverUid = receiverUid;
    }

    @Override
    public String toString() {
        return "AdInfo{receiver=" + mReceiverUid + "}";
    }
}
