package com.fenletix.network.diagnostics.tools;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The result of one check of a diagnosis run (DNS, latency, TCP, HTTP or MTR): its status, the time
 * it took, a detail line, an error message when it failed, and the route lines for MTR.
 * <p>
 * The checkers fill it on the engine's worker thread; the UI reads it after the main-thread post.
 */
public class DiagnosisItem {

    /** The checks, in run order. The screen matches its rows by these names. */
    public enum Type {
        DNS,
        LATENCY,
        TCP,
        HTTP,
        MTR
    }

    public enum Status {
        /** The check is running (or was cut short by a cancel). */
        CHECKING,
        NORMAL,
        ERROR
    }

    private final Type type;
    /** An item is made just as its check begins, so it starts as CHECKING. */
    private Status status = Status.CHECKING;
    private long costMs;
    private String detail;
    private String errorMsg;
    private List<String> hops;

    public DiagnosisItem(Type type) {
        this.type = type;
    }

    public Type getType() {
        return type;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public long getCostMs() {
        return costMs;
    }

    public void setCostMs(long costMs) {
        this.costMs = costMs;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public void setHops(List<String> hops) {
        this.hops = hops;
    }

    /**
     * This item as it appears in the report: type and status by name, costMs, and detail,
     * errorMsg and hops only when set.
     */
    JSONObject toJsonObject() {
        JSONObject json = new JSONObject(true);
        json.put("type", String.valueOf(type));
        json.put("status", String.valueOf(status));
        json.put("costMs", costMs);
        if (detail != null) {
            json.put("detail", detail);
        }
        if (errorMsg != null) {
            json.put("errorMsg", errorMsg);
        }
        if (hops != null) {
            json.put("hops", new JSONArray(new ArrayList<Object>(hops)));
        }
        return json;
    }
}
