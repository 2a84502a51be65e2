package com.fenletix.plugin.sa.net;

/**
 * Only failures are reported here; there is no success callback.
 */
public interface GSAnalyticsTaskListener {

    /**
     * 功能：远程响应失败或出错通知
     *
     * @param message 错误消息
     */
    void onTaskFailure(String message);
}
