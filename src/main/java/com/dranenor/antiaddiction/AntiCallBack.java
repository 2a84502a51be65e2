package com.dranenor.antiaddiction;

/**
 * Results of the anti-addiction checks, from AntiManager to the plugin that drives it: 1000 the
 * login check is over and the player may play, 1002 the player must leave the game (play time
 * used up), 1003 the player must leave the account (login refused).
 */
public interface AntiCallBack {
    void onResult(int code, String msg);
}
