/*
 * Supplies the large anti-addiction page layout to the BaseSdkDialog base and binds its content
 * text and confirm button, with the text scrolling inside its own view.
 */
package com.dranenor.antiaddiction;

import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.widget.TextView;

public class AntiBigDialog extends BaseSdkDialog {

    public AntiBigDialog(Context context) {
        super(context);
    }

    @Override
    int getLayoutId() {
        return ResUtils.getLayoutId(mActivity, "layout_anti_page_big");
    }

    @Override
    void initView() {
        // Ids are looked up by name in the activity's resources at runtime.
        mContentText = findViewById(ResUtils.getId(mActivity, "anti_big_page_content"));
        //实现scrollView滚动
        mContentText.setMovementMethod(new ScrollingMovementMethod());
        mSureButton = findViewById(ResUtils.getId(mActivity, "anti_big_page_button"));
    }
}
