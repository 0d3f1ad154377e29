/*
 * Turns a response's resultCode object into an ExpressReceiveInfo or PayTypeBean by writing it
 * back to text and parsing that with Gson through GSONUtils.
 */
package com.melroria.common.data.mode;

import com.melroria.common.utils.GSONUtils;
import com.melroria.module.common.bean.PayTypeBean;
import com.melroria.module.expressService.bean.ExpressReceiveInfo;

import org.json.JSONObject;

/**
 * Beans from a response's resultCode object; a missing resultCode (null) gives null.
 */
public class JsonUtil {

    public static ExpressReceiveInfo getDefaultAddress(JSONObject resultCode) {
        // The explicit type argument fixes T, because parseJson has no other way to infer it.
        return resultCode == null ? null : GSONUtils.<ExpressReceiveInfo>parseJson(ExpressReceiveInfo.class, resultCode.toString());
    }

    public static PayTypeBean getPayType(JSONObject resultCode) {
        return resultCode == null ? null : GSONUtils.<PayTypeBean>parseJson(PayTypeBean.class, resultCode.toString());
    }
}
