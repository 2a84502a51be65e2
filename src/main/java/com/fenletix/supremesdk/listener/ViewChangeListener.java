package com.fenletix.supremesdk.listener;

import java.util.Map;

/**
 * Page navigation asked for by a page, handled by the dialog that hosts it.
 */
public interface ViewChangeListener {
    void goToNextPage(String name, boolean isRefresh, Map<String, String> datas);

    void backPressPage(String name);
}
