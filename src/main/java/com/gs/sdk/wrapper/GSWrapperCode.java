package com.gs.sdk.wrapper;

/**
 * Result code reported to the game: the processors put one under "code" in platformData, and
 * FENLETIXReflection writes its code and message into the callback JSON. A result counts as a
 * success only when it is the SUCCESS instance itself (compared by identity), so a code created
 * with create(0, ...) is still delivered as a failure.
 */
public class GSWrapperCode {

    public static final GSWrapperCode SUCCESS = new GSWrapperCode(0, "成功");

    /**
     * Generic failure, used when no more specific code applies.
     */
    public static final GSWrapperCode FAILED = new GSWrapperCode(-1, "失败");

    /**
     * Login failure; its code matches the plugin code 1 that method_login failures carry.
     */
    public static final GSWrapperCode LOGIN_FAILED = new GSWrapperCode(1, "登录失败");

    public final int code;
    public final String message;

    private GSWrapperCode(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /**
     * A new code for a result of one's own, such as a plugin-specific failure.
     */
    public static GSWrapperCode create(int code, String message) {
        return new GSWrapperCode(code, message);
    }
}
