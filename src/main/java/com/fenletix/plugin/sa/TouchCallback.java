package com.fenletix.plugin.sa;

/**
 * A swipe carries per-sample pressure and area arrays along with its endpoints. onTouchDataUpload
 * hands over all collected touch data as one JSON string.
 */
public interface TouchCallback {

    /**
     * 滑动事件回调
     * @param startX 起点X
     * @param startY 起点Y
     * @param endX 终点X
     * @param endY 终点Y
     * @param duration 持续时间
     * @param timestamp 时间戳
     * @param pressure 压力数组
     * @param area 面积数组
     */
    void onSwipe(float startX, float startY, float endX, float endY,
                 float duration, long timestamp, float[] pressure, long[] area);


    // 一次性上传所有触摸数据
    void onTouchDataUpload(String allTouchDataJson);

    /**
     * 错误回调
     * @param error 错误信息
     */
    void onError(String error);
}
