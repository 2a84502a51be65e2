/*
 * Wraps extra payment features around a plugin of type 15: SKU detail queries, voucher SKU
 * queries, and reserved-SKU setup, loading and posting. init() falls back to
 * SimpleSpecialDefaultPay when the factory returns nothing, so after init() the calls always reach
 * an implementation. Each call reports activation first. Before init() the field is null and calls
 * only log an error.
 */
package com.gs.sdk.plugin;

import com.gs.sdk.impl.SimpleSpecialDefaultPay;
import com.gs.sdk.net.GSPluginActivateUtils;
import com.gs.sdk.plugin.api.ISpecialPay;
import com.gs.sdk.utils.LogUtils;

import java.util.List;

/**
 * 支付相关特殊功能
 */
public class GSSpecialPay {

    // 基本信息
    private static GSSpecialPay instance;
    /**
     * Null only before init(); init() never leaves it null.
     */
    private ISpecialPay iSpecialPay;

    /**
     * 获取支付相关特殊功能对象
     */
    public static GSSpecialPay getInstance() {
        if (instance == null) {
            instance = new GSSpecialPay();
        }
        return instance;
    }

    /**
     * 初始化支付相关特殊功能
     */
    public void init() {
        iSpecialPay = (ISpecialPay) PluginFactory.getInstance().initPlugin(15);
        if (iSpecialPay == null) {
            iSpecialPay = new SimpleSpecialDefaultPay();
        }
    }

    /**
     * 是否支持给定的方法
     */
    public boolean isSupport(String method) {
        // Before init() this logs at debug level, while isPluginInited logs the same state as an
        // error.
        if (iSpecialPay == null) {
            LogUtils.d("[specialpay] special pay feature not implemented, please check SDK platform config");
            return false;
        }
        return iSpecialPay.isSupportMethod(method);
    }

    /**
     * 判断插件是否已经初始化
     */
    private boolean isPluginInited() {
        if (iSpecialPay == null) {
            LogUtils.e("[specialpay] The iSpecialPay plugin is not inited or inited failed.");
            return false;
        }
        return true;
    }

    /**
     * 延迟初始化
     */
    public void delayInitSDK() {
        if (isPluginInited()) {
            iSpecialPay.delayInitSDK();
        }
    }

    /**
     * 查询商品的信息
     */
    public void querySkuDetails(List<String> productIdList) {
        // The list is passed as is; any results are not returned through this method.
        GSPluginActivateUtils.getInstance().activate(15,
                "支付拓展组件");
        if (isPluginInited()) {
            iSpecialPay.querySkuDetails(productIdList);
        }
    }

    /**
     * 设置预热商品
     *
     * @param productIdList skuId
     */
    public void setReserverSkuID(List<String> productIdList) {
        // Nothing is stored locally; the list goes straight to the plugin.
        GSPluginActivateUtils.getInstance().activate(15,
                "支付拓展组件");
        if (isPluginInited()) {
            iSpecialPay.setReserverSkuID(productIdList);
        }
    }

    /**
     * 加载预热商品
     */
    public void OnLoadReservePurchase() {
        GSPluginActivateUtils.getInstance().activate(15,
                "支付拓展组件");
        if (isPluginInited()) {
            iSpecialPay.OnLoadReservePurchase();
        }
    }

    /**
     * 上传预热商品
     */
    public void OnPostReserverPurchase(List<String> skuid) {
        GSPluginActivateUtils.getInstance().activate(15,
                "支付拓展组件");
        if (isPluginInited()) {
            iSpecialPay.OnPostReserverPurchase(skuid);
        }
    }

    /**
     * Unlike the methods above, this one takes no list and calls queryVoucherSkuDetails on the
     * plugin.
     */
    public void onQueryVoucherSkuDetails() {
        GSPluginActivateUtils.getInstance().activate(15,
                "支付拓展组件");
        if (isPluginInited()) {
            iSpecialPay.queryVoucherSkuDetails();
        }
    }
}
