package com.fenletix.supreme.wrapper;

/**
 * The WeChat mini-program wrapper on the "platform" module, registered by SupremeSDK.initSDK next
 * to MiniProgramProcess (results reported under "openMiniProgram") and made by FENLETIX's
 * reflection path (public no-arg constructor). The game script calls no "openMiniProgram", so
 * the class declares no method for it.
 */
public class MiniProgramWrapper {

    public MiniProgramWrapper() {
    }
}
