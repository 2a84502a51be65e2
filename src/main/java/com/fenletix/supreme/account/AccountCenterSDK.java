package com.fenletix.supreme.account;

/**
 * Entry of the user-centre module. It keeps the account token (the JWT of the last Supreme login)
 * that the user-centre calls carry; SupremeSDK hands the token over on every login success.
 */
public class AccountCenterSDK {

    private static volatile AccountCenterSDK instance;

    /**
     * Empty until the first login; replaced on every login.
     */
    private volatile String accountToken = "";

    private AccountCenterSDK() {
    }

    public static AccountCenterSDK getInstance() {
        if (instance == null) {
            synchronized (AccountCenterSDK.class) {
                if (instance == null) {
                    instance = new AccountCenterSDK();
                }
            }
        }
        return instance;
    }

    /**
     * A null token is kept as an empty one.
     */
    public void setAccountToken(String token) {
        accountToken = token == null ? "" : token;
    }
}
