package com.melroria.module.common.address.bean;

/**
 * An address of the user's, or a logistics point's, as the server lists it.
 */
public class AddressListBean {

    private String id;
    private String name;
    private String mobile;
    private String address;
    private String province;
    private String city;
    private String regionName;
    private String provinceId;
    private String cityId;
    private String regionId;
    private String manageAddressId;
    private int isDefault;
}
