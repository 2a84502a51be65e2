package com.dranenor.antiaddiction;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The button of the anti-addiction pages (inflated from layout_anti_page_big). It is the login
 * SDK's press-aware button under this package's name.
 */
public class SupremeCustomButton extends com.fenletix.supremesdk.view.widget.SupremeCustomButton {

    public SupremeCustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
