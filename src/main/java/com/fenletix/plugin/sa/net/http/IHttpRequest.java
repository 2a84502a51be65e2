package com.fenletix.plugin.sa.net.http;

//底层网络请求接口
public interface IHttpRequest {
    //设置访问地址
    void setUrl(String url);
    //设置请求参数
    void setData(String data);

    //设置回调
    void setListener(CallBackListener callBackListener);
    //设置失败重试次数
    void setRetryCount(int retryCount);
    //发送请求
    void execute();

}
