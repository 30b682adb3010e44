// Stand-in for the Lebo Lelink SDK (outside code that commands TVs, not to be had here).
package com.hpplay.sdk.source.browse.api;

import java.util.List;

public interface IBrowseListener {

    void onBrowse(int resultCode, List<LelinkServiceInfo> list);
}
