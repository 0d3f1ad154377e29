package com.melroria.module.expressService.bean;

import com.melroria.module.common.address.bean.AddressListBean;

/**
 * The user's default address, where express is received.
 */
public class ExpressReceiveInfo extends AddressListBean {
}
