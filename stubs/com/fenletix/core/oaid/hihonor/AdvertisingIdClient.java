// Stand-in for the Honor Ads Identifier SDK's AdvertisingIdClient (com.hihonor.ads.identifier),
// which this code uses repackaged and which cannot be had here. It reports the advertising id as
// unavailable, so the callers' own fallback runs.
package com.fenletix.core.oaid.hihonor;

import android.content.Context;

import java.io.IOException;

public class AdvertisingIdClient {

    public static boolean isAdvertisingIdAvailable(Context context) {
        return false;
    }

    public static Info getAdvertisingIdInfo(Context context) throws IOException {
        throw new IOException("Honor advertising id service unavailable");
    }

    public static final class Info {
        public String id;
        public boolean isLimit;
    }
}
