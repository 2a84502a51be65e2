package com.dranenor.antiaddiction;

import com.alibaba.fastjson.JSONObject;
import com.fenletix.core.util.pack.HostUtils;

import java.util.HashMap;

/**
 * Service domains of the anti-addiction client, read from mainBody.services in sdk_params.json
 * through the core HostUtils (which also reads the encrypted config).
 */
public class HostUtil {

    private static final HostUtil INSTANCE = new HostUtil();

    public static HostUtil getInstance() {
        return INSTANCE;
    }

    /**
     * A copy of the named service's settings; an empty object when the service is not configured.
     */
    public JSONObject getHostParams(String name) {
        return new JSONObject(new HashMap<>(HostUtils.getInstance().getHostParams(name)));
    }
}
