package com.fenletix.network.diagnostics.tools;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The outcome of one finished diagnosis run: the domain checked, each check's item, and whether
 * every check was NORMAL. Its JSON object is what the game receives and what the upload sends.
 */
public class DiagnosisReport {

    private String targetDomain;
    private List<DiagnosisItem> items = new ArrayList<>();
    private boolean allNormal;

    public void setTargetDomain(String targetDomain) {
        this.targetDomain = targetDomain;
    }

    public void setItems(List<DiagnosisItem> items) {
        this.items = items;
    }

    public void setAllNormal(boolean allNormal) {
        this.allNormal = allNormal;
    }

    public boolean isAllNormal() {
        return allNormal;
    }

    /**
     * A JSON object: {"targetDomain", "allNormal", "items": [{"type", "status", "costMs",
     * "detail", "errorMsg", "hops"}, ...]}, items in run order. A null domain is left out.
     */
    public String toJson() {
        JSONObject json = new JSONObject(true);
        json.put("targetDomain", targetDomain);
        json.put("allNormal", allNormal);
        JSONArray itemArray = new JSONArray();
        if (items != null) {
            for (DiagnosisItem item : items) {
                if (item != null) {
                    itemArray.add(item.toJsonObject());
                }
            }
        }
        json.put("items", itemArray);
        return json.toJSONString();
    }
}
