package com.fenletix.supremesdk.model;

/**
 * One row of the cashier's pay-type list: the type code (e.g. "1016" WeChat, "1015" Alipay), its
 * name, and whether the row is the chosen one.
 */
public class PayTypeModel {

    public String type;
    public String name;
    public boolean isChoose = false;
}
