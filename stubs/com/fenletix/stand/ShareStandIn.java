// Stand-in for the share SDK's plugin (IShare, type 4), which can't be had here. It offers text,
// link and image sharing; a share prints what it shares and answers success on method_share (0),
// a share with empty content (nothing but its type) is refused (1).
package com.fenletix.stand;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.gs.sdk.FENLETIX;
import com.gs.sdk.plugin.api.IShare;

public class ShareStandIn implements IShare {

    private static final String[] TYPES = {"text", "link", "image"};

    @Override
    public void share(String shareParams) {
        JSONObject content = JSON.parseObject(shareParams);
        String type = content.getString("type");
        content.remove("type");
        boolean empty = true;
        for (Object value : content.values()) {
            empty &= value == null || String.valueOf(value).trim().isEmpty();
        }
        if (empty) {
            FENLETIX.getInstance().onFailListenerResult(1, "method_share", "分享内容为空");
            return;
        }
        System.out.println("[share] " + (type == null ? "text" : type) + ": " + content.toJSONString());
        FENLETIX.getInstance().onSuccessListenerResult(0, "method_share", shareParams);
    }

    @Override
    public String getShareTypeList() {
        return JSON.toJSONString(TYPES);
    }

    @Override
    public void delayInitSDK() {
    }

    @Override
    public boolean isSupportMethod(String methodName) {
        return "share".equals(methodName) || "getShareTypeList".equals(methodName);
    }
}
