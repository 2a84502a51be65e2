// Stand-in for the area-server service's plugin (IOpenServer, type 17), which can't be had here.
// The areas, servers, recommended and default server are the server list that the game's server
// stand-in holds (GET <fenleTix domain>/openserver/servers); the last server is the one the
// game's role report stored. Results go on method_open_server, a success/failure pair per call:
// 80/81 areaIDList, 82/83 serverList, 84/85 recommendServerList, 86/87 defaultServer, 88/89
// lastServerInfo.
package com.fenletix.stand;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenletix.core.util.net.HttpConnection;
import com.fenletix.core.util.net.OKCallBack;
import com.fenletix.core.util.pack.HostUtils;
import com.fenletix.core.util.sp.SpUtils;
import com.gs.sdk.FENLETIX;
import com.gs.sdk.plugin.api.IOpenServer;

import java.util.HashMap;
import java.util.function.Consumer;

/**
 * Every load call except loadLastServer fetches the server list anew over HTTP, with nothing
 * cached between calls, and loadLastServer reads only local preferences. A reply whose code is not
 * 0, or any runtime error while reading it, is reported with that call's failure code. In
 * loadServers, pages count from 1 and a page below 1 gives the first page; with pageSize 10, page
 * 3 starts at index 20, and a page past the end gives an empty list.
 */
public class AreaServersStandIn implements IOpenServer {

    @Override
    public void loadServerGroup() {
        fetch(81, list -> {
            JSONObject data = new JSONObject();
            data.put("areas", list.getJSONArray("areas"));
            FENLETIX.getInstance().onSuccessListenerResult(80, "method_open_server", data);
        });
    }

    @Override
    public void loadServers(int groupId, int page, int pageSize) {
        fetch(83, list -> {
            JSONArray inGroup = new JSONArray();
            for (Object server : list.getJSONArray("servers")) {
                if (((JSONObject) server).getIntValue("groupId") == groupId) {
                    inGroup.add(server);
                }
            }
            int from = Math.min(Math.max(page - 1, 0) * pageSize, inGroup.size());
            JSONObject data = new JSONObject();
            data.put("groupId", groupId);
            data.put("page", page);
            data.put("pageSize", pageSize);
            data.put("total", inGroup.size());
            data.put("servers", inGroup.subList(from, Math.min(from + Math.max(pageSize, 0), inGroup.size())));
            FENLETIX.getInstance().onSuccessListenerResult(82, "method_open_server", data);
        });
    }

    @Override
    public void loadRecommendServerList() {
        fetch(85, list -> {
            JSONArray recommended = new JSONArray();
            for (Object server : list.getJSONArray("servers")) {
                if (((JSONObject) server).getBooleanValue("recommend")) {
                    recommended.add(server);
                }
            }
            JSONObject data = new JSONObject();
            data.put("servers", recommended);
            FENLETIX.getInstance().onSuccessListenerResult(84, "method_open_server", data);
        });
    }

    @Override
    public void loadDefaultServer() {
        fetch(87, list -> {
            for (Object server : list.getJSONArray("servers")) {
                if (((JSONObject) server).getBooleanValue("default")) {
                    FENLETIX.getInstance().onSuccessListenerResult(86, "method_open_server", server);
                    return;
                }
            }
            FENLETIX.getInstance().onFailListenerResult(87, "method_open_server", "没有默认服务器");
        });
    }

    @Override
    public void loadLastServer() {
        String serverId = SpUtils.getInstance().getString(FENLETIX.getInstance().getApp(), "airisdk_shared", "srv_id", "");
        if (TextUtils.isEmpty(serverId)) {
            FENLETIX.getInstance().onFailListenerResult(89, "method_open_server", "还没有进入过服务器");
            return;
        }
        JSONObject data = new JSONObject();
        data.put("serverId", serverId);
        data.put("serverName", SpUtils.getInstance().getString(FENLETIX.getInstance().getApp(), "airisdk_shared", "name", ""));
        FENLETIX.getInstance().onSuccessListenerResult(88, "method_open_server", data);
    }

    /** The server list from the game's server, or failCode when it can't be had. */
    private static void fetch(int failCode, Consumer<JSONObject> answer) {
        String url = HostUtils.getInstance().getHostParams("fenleTix").get("domain") + "/openserver/servers";
        HttpConnection.getInstance().httpGet(null, url, new HashMap<>(), new HashMap<>(), new OKCallBack() {
            @Override
            public void onResponse(String urlOrTag, String body) {
                try {
                    JSONObject reply = JSON.parseObject(body);
                    if (reply.getIntValue("code") != 0) {
                        FENLETIX.getInstance().onFailListenerResult(failCode, "method_open_server", reply.getString("msg"));
                        return;
                    }
                    answer.accept(reply.getJSONObject("data"));
                } catch (RuntimeException e) {
                    FENLETIX.getInstance().onFailListenerResult(failCode, "method_open_server", String.valueOf(e.getMessage()));
                }
            }

            @Override
            public void onFailure(String urlOrTag, String msg) {
                FENLETIX.getInstance().onFailListenerResult(failCode, "method_open_server", msg);
            }
        });
    }
}
