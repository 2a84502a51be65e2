package com.gs.sdk.plugin.wrapper;

import com.gs.sdk.plugin.GSShare;
import com.alibaba.fastjson.JSON;

import java.util.Map;

/**
 * Share wrapper (module "share"): passes the game's share content to GSShare as JSON; the result
 * comes back on method_share. The share types come from the share plugin.
 */
public class GSWrapperShare {

    /**
     * 分享
     */
    public void share(Map<String, String> params) {
        GSShare.getInstance().share(JSON.toJSONString(params));
    }

    /**
     * 分享类型列表（分享插件提供）
     */
    public String getShareTypeList() {
        return GSShare.getInstance().getShareTypeList();
    }
}
