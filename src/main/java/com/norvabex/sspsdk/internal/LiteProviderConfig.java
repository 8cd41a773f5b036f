/*
 * Provider for the lite package. It falls back to a built-in ProviderConfig with one slot id, a
 * scheme URL, a version and a type when the base class returns none.
 */
package com.norvabex.sspsdk.internal;

import java.util.Collections;

public final class LiteProviderConfig extends ProviderBase {
    public LiteProviderConfig() {
    }

    @Override
    public final ProviderConfig createConfig() {

        // Assigned before the base call, so the base createConfig runs with this package name
        // already in place.
        packageName = "com.qiyi.video.lite";

        ProviderConfig config = super.createConfig();

        if (config == null) {
            config = new ProviderConfig();
            Collections.addAll(config.slotIds, "qc_105312_101329");
            config.schemeUrl = "iqiyilite://mobile/register_business/qyvideolite";

            config.version = "2010";
            config.type = "1";

            config.packageName = "com.qiyi.video.lite";
        }

        return config;
    }

    @Override
    public final String buildParams(String tvId, String albumId) {
        // The values are inserted without encoding, and a null id appears as "null".
        return "tvId=" + tvId + "&albumId=" + albumId;
    }

    public LiteProviderConfig(ProviderConfig config) {
        super(config);
    }

    @Override
    public final String buildExtras(String tvId, String albumId) {
        return "";
    }
}
