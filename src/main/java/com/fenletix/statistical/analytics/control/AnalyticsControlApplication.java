package com.fenletix.statistical.analytics.control;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.fenletix.core.util.log.GSLogger;
import com.fenletix.core.util.sp.SpUtils;
import com.fenletix.statistical.Constants;
import com.fenletix.statistical.net.HttpHelper;
import com.fenletix.statistical.net.NetCallBack;
import com.gs.sdk.FENLETIX;
import com.gs.sdk.IApplicationListener;
import com.gs.sdk.base.ISDKListener;

/**
 * The attribution-control strategy. An Application proxy (sdk_application_plugins.xml): once the
 * SDK's init has succeeded it fetches the strategy of this app and its media plugins
 * (HttpHelper.post, /v1/ad/get_data), parses it as AnalyticsModel and stores its fetch_strategy
 * under Constants.SP_NAME / SP_STRATEGY_KEY, which GSAnalytics.hasNotControler reads ("2" keeps
 * custom and pay events from the media plugins). A failed fetch keeps the strategy stored before.
 */
public class AnalyticsControlApplication implements IApplicationListener {

    @Override
    public void onProxyCreate(Application application) {
        FENLETIX.getInstance().setSDKListener(new ISDKListener() {
            @Override
            public void onSuccess(int code, String msg, Object object) {
                if (code == 18 && "method_init".equals(msg)) {    //初始化成功
                    fetchStrategy();
                }
            }

            @Override
            public void onFaile(int code, String msg, String field) {
            }
        });
    }

    private void fetchStrategy() {
        HttpHelper.getInstance().post(new NetCallBack() {
            @Override
            public void onSuccess(String data) {
                AnalyticsModel model = JSON.parseObject(data, AnalyticsModel.class);
                if (model == null || TextUtils.isEmpty(model.getFetch_strategy())) {
                    GSLogger.i(Constants.TAG, "no strategy in " + data + ", the stored one stays");
                    return;
                }
                SpUtils.getInstance().saveStringWithCommit(FENLETIX.getInstance().getContext(),
                        Constants.SP_NAME, Constants.SP_STRATEGY_KEY, model.getFetch_strategy());
                GSLogger.i(Constants.TAG, "stored strategy: " + model.getFetch_strategy());
            }

            @Override
            public void onFail(int code, String msg) {
                GSLogger.i(Constants.TAG, "strategy fetch failed, code=" + code + ", msg=" + msg + ", the stored one stays");
            }
        });
    }

    @Override
    public void onProxyAttachBaseContext(Application application, Context base) {
    }

    @Override
    public void onProxyConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void onProxyTerminate() {
    }
}
