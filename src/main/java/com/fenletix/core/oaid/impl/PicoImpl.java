package com.fenletix.core.oaid.impl;

/**
 * Pico (VR headsets): read through the MSA system id service, as MsaImpl does, cached under its
 * own name.
 */
public class PicoImpl extends MsaImpl {

    private static final class InstanceHolder {
        private static final PicoImpl instance = new PicoImpl();
    }

    public static PicoImpl getInstance() {
        return InstanceHolder.instance;
    }

    @Override
    public String getName() {
        return "Pico";
    }
}
