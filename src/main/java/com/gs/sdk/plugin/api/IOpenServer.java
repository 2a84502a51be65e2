/*
 * Loaders that return nothing; lists arrive on method_open_server, with page 1 and pageSize 20 as
 * the wrapper's defaults.
 */
package com.gs.sdk.plugin.api;

/**
 * Game server list plugin (type 17).
 */
public interface IOpenServer {

    void loadServerGroup();

    void loadServers(int groupId, int page, int pageSize);

    void loadRecommendServerList();

    void loadDefaultServer();

    void loadLastServer();
}
