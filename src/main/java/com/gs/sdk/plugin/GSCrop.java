/*
 * Starts image cropping, either from the gallery or from a photo, through a crop plugin that
 * PluginFactory loads as type 14. setSize and setRadio store the output size and aspect ratio,
 * which later crop calls read. Without a loaded plugin, each crop call only reports activation and
 * logs that the feature is missing.
 */
package com.gs.sdk.plugin;

import android.app.Activity;

import com.gs.sdk.net.GSPluginActivateUtils;
import com.gs.sdk.plugin.api.ICrop;
import com.gs.sdk.utils.LogUtils;

/**
 * 截图入口
 */
public class GSCrop {

    private static GSCrop instance;

    private ICrop customerPlugin;
    /**
     * Output size defaults to 100 by 100 and the aspect ratio to 1:1 until the setters change
     * them.
     */
    private int defaultWidth =100;
    private int defaultHeight =100;
    private int defaultRadioWidth=1;
    private int defaultRadioHeight=1;

    public static GSCrop getInstance() {
        if (instance == null) {
            instance = new GSCrop();
        }
        return instance;
    }

    public void init() {
        customerPlugin = (ICrop) PluginFactory.getInstance().initPlugin(14);
    }

    private boolean isPluginInited(ICrop crop) {
        if (crop == null) {
            LogUtils.d("[screenshot] screenshot feature not implemented, please check SDK platform config");
            return false;
        }

        return true;
    }

    /**
     * The values are stored without any check and persist for every later crop call.
     */
    public void setSize(int width,int height){
        defaultWidth = width;
        defaultHeight = height;
    }
    public void setRadio(int widthNum,int heightNum){
        defaultRadioWidth = widthNum;
        defaultRadioHeight = heightNum;
    }
    /**
     * Activation is reported even when no plugin is loaded.
     */
    public void cropWithGallery(Activity activity) {
        GSPluginActivateUtils.getInstance().activate(14,"游戏截图组件");
        if (isPluginInited(customerPlugin)) {
            // The current size and ratio fields are read at call time, so call setSize or setRadio
            // beforehand.
            customerPlugin.cropWithGallery(activity,defaultWidth,defaultHeight,defaultRadioWidth,defaultRadioHeight);
        }
    }

    public void cropWithPhoto(Activity activity) {
        GSPluginActivateUtils.getInstance().activate(14,"游戏截图组件");
        if (isPluginInited(customerPlugin)) {
            customerPlugin.cropWithPhoto(activity,defaultWidth,defaultHeight,defaultRadioWidth,defaultRadioHeight);
        }
    }
}
