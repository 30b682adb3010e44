// Stand-in for the Lebo Lelink SDK (outside code that commands TVs, not to be had here).
package com.hpplay.sdk.source.browse.api;

public class LelinkSetting {

    final String key;
    final String secret;

    private LelinkSetting(String key, String secret) {
        this.key = key;
        this.secret = secret;
    }

    public static class LelinkSettingBuilder {

        private final String mKey;
        private final String mSecret;

        public LelinkSettingBuilder(String key, String secret) {
            mKey = key;
            mSecret = secret;
        }

        public LelinkSetting build() {
            return new LelinkSetting(mKey, mSecret);
        }
    }
}
