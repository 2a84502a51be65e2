/*
 * Plain mutable record with a default constructor, thirteen text fields, and a getter and setter
 * for each. No field is checked or converted.
 */
package com.fenletix.core.util.net.interceptor;

/**
 * What NetworkInterceptor records about one call; every value is text. The getters name the
 * fields when the record is turned into JSON.
 */
public class NetworkRequestInfo {

    /**
     * Every field starts null and stays null until its setter runs, so readers must allow for
     * null.
     */
    private String url;
    private String method;
    private String request_ts;
    private String request_size;
    private String task_id;
    private String task_name;
    private String record_id;
    /**
     * Unlike the other fields, this one is camelCase, and its accessors follow the same spelling.
     */
    private String requestID;
    private String protocol;
    private String received_ts;
    private String http_latency;
    /**
     * Numeric values are held as text, so the caller converts them. For example, status 200 is
     * stored as "200".
     */
    private String http_status;
    private String response_size;

    public String getUrl() {
        return url;
    }

    /**
     * Setters store the value exactly as given, with no trimming, and null is accepted.
     */
    public void setUrl(String url) {
        this.url = url;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getRequest_ts() {
        return request_ts;
    }

    public void setRequest_ts(String request_ts) {
        this.request_ts = request_ts;
    }

    public String getRequest_size() {
        return request_size;
    }

    public void setRequest_size(String request_size) {
        this.request_size = request_size;
    }

    public String getTask_id() {
        return task_id;
    }

    public void setTask_id(String task_id) {
        this.task_id = task_id;
    }

    public String getTask_name() {
        return task_name;
    }

    public void setTask_name(String task_name) {
        this.task_name = task_name;
    }

    public String getRecord_id() {
        return record_id;
    }

    public void setRecord_id(String record_id) {
        this.record_id = record_id;
    }

    public String getRequestID() {
        return requestID;
    }

    public void setRequestID(String requestID) {
        this.requestID = requestID;
    }

    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public String getReceived_ts() {
        return received_ts;
    }

    public void setReceived_ts(String received_ts) {
        this.received_ts = received_ts;
    }

    public String getHttp_latency() {
        return http_latency;
    }

    public void setHttp_latency(String http_latency) {
        this.http_latency = http_latency;
    }

    public String getHttp_status() {
        return http_status;
    }

    public void setHttp_status(String http_status) {
        this.http_status = http_status;
    }

    public String getResponse_size() {
        return response_size;
    }

    /**
     * A later call to any setter replaces the earlier value. The record keeps no history.
     */
    public void setResponse_size(String response_size) {
        this.response_size = response_size;
    }
}
