package com.melroria.module.expressService.bean;

/**
 * An express order placed from one of the user's addresses.
 */
public class ExpressDeliveryBean {

    private String id;
    private String waybillNo;
    private String addressId;
    private String name;
    private String mobile;
    private String address;
    private String createTime;
}
