package com.fenletix.core.oaid.impl;

/**
 * XTC (kids watches): read through the MSA system id service, as MsaImpl does, cached under its
 * own name.
 */
public class XtcImpl extends MsaImpl {

    private static final class InstanceHolder {
        private static final XtcImpl instance = new XtcImpl();
    }

    public static XtcImpl getInstance() {
        return InstanceHolder.instance;
    }

    @Override
    public String getName() {
        return "XTC";
    }
}
