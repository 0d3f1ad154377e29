package com.melroria.module.expressService.bean;

/**
 * The user's default address, where express is received.
 */
public class ExpressReceiveInfo {

    private String id;
    private String name;
    private String mobile;
    private String address;
    private String province;
    private String city;
    private String regionName;
}
