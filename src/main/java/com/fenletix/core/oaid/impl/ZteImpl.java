package com.fenletix.core.oaid.impl;

/**
 * ZTE: the same reads as MsaImpl (aidl.ZTEImpl), cached under its own name.
 */
public class ZteImpl extends MsaImpl {

    private static final class InstanceHolder {
        private static final ZteImpl instance = new ZteImpl();
    }

    public static ZteImpl getInstance() {
        return InstanceHolder.instance;
    }

    @Override
    public String getName() {
        return "ZTE";
    }
}
