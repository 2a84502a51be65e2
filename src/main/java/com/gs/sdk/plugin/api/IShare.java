package com.gs.sdk.plugin.api;

import com.gs.sdk.IPlugin;

/**
 * Share plugin (type 4; several may be loaded). GSShare sends each share to every one; each
 * reports its result on method_share.
 */
public interface IShare extends IPlugin {

    /**
     * @param shareParams the game's share content (JSON)
     */
    void share(String shareParams);

    /**
     * The share types this plugin offers (a JSON array).
     */
    String getShareTypeList();
}
