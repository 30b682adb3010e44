// Stand-in for the Lebo Lelink SDK (outside code that commands TVs, not to be had here).
package com.hpplay.sdk.source.api;

import com.hpplay.sdk.source.browse.api.AdInfo;

public interface InteractiveAdListener {

    void onAdLoaded(AdInfo adInfo);
}
