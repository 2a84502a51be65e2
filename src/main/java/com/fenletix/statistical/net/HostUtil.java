/*
 * Looks up one service's settings from the "services" object inside the "mainBody" entry of the
 * SDK parameter file. The parent constructor loads the file, this constructor extracts "mainBody",
 * and getHostParams reads into the shared servers and params fields. When the name is absent, it
 * returns whatever an earlier lookup left there.
 */
package com.fenletix.statistical.net;

import com.alibaba.fastjson.JSONObject;

/**
 * @ClassName: com.fenletix.statistical.net.HostUtil
 */
public class HostUtil extends ParamsUtil{

    private JSONObject hostParams = new JSONObject();
    //services 配置项
    public static final String _HOST_SERVERS = "services";

    private JSONObject servers = new JSONObject();
    /**
     * Separate from the parent's protected params: getAssetObject reads the parent's copy, while
     * getHostParams fills and returns this one.
     */
    private JSONObject params = new JSONObject();


    public static HostUtil getInstance(){
        return HostUtil.SingletonHolder.instance;
    }

    public HostUtil(){
        // sdk配置文件信息
        hostParams = getAssetObject("mainBody");
    }


    /**
     * 获取 services 中指定服务的配置
     * @param name 服务名
     * @return 服务配置
     */
    public JSONObject getHostParams(String name){
        if (hostParams.containsKey(_HOST_SERVERS)){
            servers = hostParams.getJSONObject(_HOST_SERVERS);
            if(servers != null && servers.containsKey(name)){
                params = servers.getJSONObject(name);
                if(params == null) params = new JSONObject();
            }
        }
        return params;
    }


    private static class SingletonHolder {
        private static final HostUtil instance = new HostUtil();
    }

}
