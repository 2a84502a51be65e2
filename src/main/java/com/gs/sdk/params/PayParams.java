package com.gs.sdk.params;

import com.alibaba.fastjson.JSONObject;

/**
 * One purchase: built by GSWrapperPlatform from the game's pay request and the last reported
 * role, sent by FENLETIXRequest to create the order, then filled with the order id, the server's
 * extension and the notify URL before GSPay hands it to the pay plugin. price is in fen (cents).
 */
public class PayParams {

    private String productId;
    private String productName;
    private String productDesc;
    private int price;
    /**
     * Nothing sets the count; one product per order.
     */
    private int buyNum = 1;
    /**
     * Nothing sets the in-game coin fields; the order carries "" and 0.
     */
    private String coinName = "";
    private int coinNum;
    private int ratio;
    private String currencyCode;
    private String currencyUnit;
    private String serverId;
    private String serverName;
    private String roleId;
    private String roleName;
    private int roleLevel;
    private String extension;
    private String orderId;
    private String serverExtension;
    private String payNotifyUrl;

    public PayParams() {
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    /**
     * Price in fen.
     */
    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getBuyNum() {
        return buyNum;
    }

    public String getCoinName() {
        return coinName;
    }

    public int getCoinNum() {
        return coinNum;
    }

    /**
     * Exchange ratio between the currency unit and fen; GSWrapperPlatform always sets 100.
     */
    public void setRatio(int ratio) {
        this.ratio = ratio;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    /**
     * "0" when the game gave the price in yuan, "1" for fen; null when the game gave none.
     */
    public String getCurrencyUnit() {
        return currencyUnit;
    }

    public void setCurrencyUnit(String currencyUnit) {
        this.currencyUnit = currencyUnit;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public int getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(int roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    /**
     * The "extension" the order server returned with the order.
     */
    public void setServerExtension(String serverExtension) {
        this.serverExtension = serverExtension;
    }

    public String getPayNotifyUrl() {
        return payNotifyUrl;
    }

    public void setPayNotifyUrl(String payNotifyUrl) {
        this.payNotifyUrl = payNotifyUrl;
    }

    /**
     * JSON of every field, in declaration order; null fields are left out.
     */
    @Override
    public String toString() {
        JSONObject json = new JSONObject(true);
        json.put("productId", productId);
        json.put("productName", productName);
        json.put("productDesc", productDesc);
        json.put("price", price);
        json.put("buyNum", buyNum);
        json.put("coinName", coinName);
        json.put("coinNum", coinNum);
        json.put("ratio", ratio);
        json.put("currencyCode", currencyCode);
        json.put("currencyUnit", currencyUnit);
        json.put("serverId", serverId);
        json.put("serverName", serverName);
        json.put("roleId", roleId);
        json.put("roleName", roleName);
        json.put("roleLevel", roleLevel);
        json.put("extension", extension);
        json.put("orderId", orderId);
        json.put("serverExtension", serverExtension);
        json.put("payNotifyUrl", payNotifyUrl);
        return json.toJSONString();
    }
}
