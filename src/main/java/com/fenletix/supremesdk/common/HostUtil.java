package com.fenletix.supremesdk.common;

import com.alibaba.fastjson.JSONObject;

/**
 * The service hosts of sdk_params.json ("mainBody" -> "services" -> name), e.g. "ykSdk" with
 * loginDomain, loginDomainParked, payDomain, payDomainParked and forgetPwdDomain.
 */
public class HostUtil extends ParamsUtil {

    private final JSONObject mMainBody;

    private static class SingletonHolder {
        private static final HostUtil INSTANCE = new HostUtil();
    }

    public static HostUtil getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private HostUtil() {
        mMainBody = getAssetObject("mainBody");
    }

    /**
     * Never null: a missing service gives an empty object.
     */
    public JSONObject getHostParams(String name) {
        JSONObject services = mMainBody.getJSONObject("services");
        JSONObject params = services == null ? null : services.getJSONObject(name);
        return params == null ? new JSONObject() : params;
    }
}
