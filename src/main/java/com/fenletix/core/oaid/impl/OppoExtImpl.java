package com.fenletix.core.oaid.impl;

/**
 * OPPO / OnePlus on ColorOS builds without HeyTap OpenID: the OPlus StdID service in
 * com.coloros.mcs, same call as OppoImpl.
 */
public class OppoExtImpl extends OppoImpl {

    private static final class InstanceHolder {
        private static final OppoExtImpl instance = new OppoExtImpl();
    }

    public static OppoExtImpl getInstance() {
        return InstanceHolder.instance;
    }

    private OppoExtImpl() {
        super("com.coloros.mcs", "com.oplus.stdid.IdentifyService", "action.com.oplus.stdid.ID_SERVICE",
                "com.oplus.stdid.IStdID", "OPPOExt");
    }
}
