package com.fenletix.supremesdk.listener;

/**
 * Tap on a row of a list (login method, history account, pay type), by its position.
 */
public interface ListItemChooseListener {
    void choosePosition(int position);
}
