/*
 * Hands out one shared instance, built on first use by the holder class, and forwards OneId
 * lookups to OneIdHelper. initOneId reports the helper's current map to the given Observer
 * straight away, on the calling thread.
 */
package com.gs.sdk.oneid;

import android.content.Context;

import com.fenletix.core.util.env.oneid.OneIdHelper;

import java.util.Map;
import java.util.Observer;

/**
 * Oneid 配置信息
 *
 */
public class OneId {

    public static OneId getInstance(Context context) {
        return InstanceHolder.instance;
    }

    private static final class InstanceHolder {
        private static final OneId instance = new OneId();
    }

    public void initOneId(String channelCode, Observer oneIdNotifier) {
        oneIdNotifier.update(OneIdObservable.getInstance(), OneIdHelper.getInstance().getOneId());
    }

    public Map<String, String> getOneId() {
        return OneIdHelper.getInstance().getOneId();
    }
}
