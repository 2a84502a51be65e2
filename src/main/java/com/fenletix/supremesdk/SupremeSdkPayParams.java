/*
 * Holds one pay order as a value that cannot change: the Builder collects the fields, turning any
 * null into "", and build() copies them into final fields that the getters return. A field never
 * set stays "", so no getter returns null.
 */
package com.fenletix.supremesdk;

/**
 * One order handed to SupremeSdk.pay: price in yuan with two decimals, the pay type the platform
 * preselected ("" when none), and the game's order fields.
 */
public class SupremeSdkPayParams {

    private final String mPayType;
    private final String mOrderId;
    private final String mPrice;
    private final String mRoleName;
    private final String mProductName;
    private final String mExtension;
    private final String mNotifyUrl;

    /**
     * Copies the builder's values at build time, so later setter calls on the same Builder leave
     * an object already built unchanged.
     */
    private SupremeSdkPayParams(Builder builder) {
        mPayType = builder.mPayType;
        mOrderId = builder.mOrderId;
        mPrice = builder.mPrice;
        mRoleName = builder.mRoleName;
        mProductName = builder.mProductName;
        mExtension = builder.mExtension;
        mNotifyUrl = builder.mNotifyUrl;
    }

    public String getPayType() {
        return mPayType;
    }

    public String getOrderId() {
        return mOrderId;
    }

    public String getPrice() {
        return mPrice;
    }

    public String getRoleName() {
        return mRoleName;
    }

    public String getProductName() {
        return mProductName;
    }

    public String getExtension() {
        return mExtension;
    }

    public String getNotifyUrl() {
        return mNotifyUrl;
    }

    public static class Builder {
        /**
         * Every builder field starts as "", the same value a null argument gives, so "unset" and
         * "set to null" look alike to readers.
         */
        private String mPayType = "";
        private String mOrderId = "";
        private String mPrice = "";
        private String mRoleName = "";
        private String mProductName = "";
        private String mExtension = "";
        private String mNotifyUrl = "";

        public Builder setPayType(String payType) {
            mPayType = payType == null ? "" : payType;
            return this;
        }

        public Builder setOrderId(String orderId) {
            mOrderId = orderId == null ? "" : orderId;
            return this;
        }

        /**
         * Stored as given: the price format is not parsed or checked here.
         */
        public Builder setPrice(String price) {
            mPrice = price == null ? "" : price;
            return this;
        }

        public Builder setRoleName(String roleName) {
            mRoleName = roleName == null ? "" : roleName;
            return this;
        }

        public Builder setProductName(String productName) {
            mProductName = productName == null ? "" : productName;
            return this;
        }

        public Builder setExtension(String extension) {
            mExtension = extension == null ? "" : extension;
            return this;
        }

        public Builder setNotifyUrl(String notifyUrl) {
            mNotifyUrl = notifyUrl == null ? "" : notifyUrl;
            return this;
        }

        /**
         * Each call makes a new object from the values set so far, so one Builder can produce
         * several orders.
         */
        public SupremeSdkPayParams build() {
            return new SupremeSdkPayParams(this);
        }
    }
}
