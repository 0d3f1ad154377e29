package com.melroria.module.common.bean;

/**
 * The payment switches: 1 turns WeChat, Alipay or the app's own payment on.
 */
public class PayTypeBean {

    private int wxOpen;
    private int aliOpen;
    private int hdOpen;

    public int getWxOpen() {
        return wxOpen;
    }

    public int getAliOpen() {
        return aliOpen;
    }

    public int getHdOpen() {
        return hdOpen;
    }
}
