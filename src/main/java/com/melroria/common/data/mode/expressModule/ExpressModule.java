/*
 * Wraps the user's express endpoints behind one shared instance: a paged list, the express info
 * lookup, deletion, placing an order and tracking a waybill. Each method sends the session token
 * from App plus its own string parameters to a path under NetworkConstants.API_URL, using
 * NetRequest with the caller's Handler and the codes 1 and 2. Each callback turns the response's
 * resultCode field into a bean list, a JsonUtil object, a single Gson-parsed bean, the raw string,
 * or true.
 */
package com.melroria.common.data.mode.expressModule;

import android.os.Handler;

import com.melroria.common.base.App;
import com.melroria.common.data.mode.JsonUtil;
import com.melroria.common.data.mode.NetRequest;
import com.melroria.common.data.mode.NetworkConstants;
import com.melroria.common.data.mode.VolleyModule;
import com.melroria.common.utils.GSONUtils;
import com.melroria.module.common.logistics.bean.LogisticsBean;
import com.melroria.module.expressService.bean.ExpressDeliveryBean;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ExpressModule extends VolleyModule {

    /**
     * Created on the first getInstance call and reused for all later calls.
     */
    private static ExpressModule instance;

    public static ExpressModule getInstance() {
        if (instance == null) {
            instance = new ExpressModule();
        }
        return instance;
    }


    /**
     * 获取用户 快递列表
     */
    public void getUserExpressList(final Handler handler, int pageNumber, int pageSize) {
        final HashMap<String, String> jsonRequest = new HashMap<String, String>();
        jsonRequest.put("token", App.getInstance().getToken());
        // Paging values go out as strings; pageNumber 1 with pageSize 10 becomes "1" and "10", and
        // the shown code applies no range check to either.
        jsonRequest.put("pageNumber", String.valueOf(pageNumber));
        jsonRequest.put("pageSize", String.valueOf(pageSize));
        String url = NetworkConstants.API_URL + "express/getUserExpressList.do";
        NetRequest netRequest = new NetRequest(handler, url, jsonRequest, 1, 2);
        netRequest.get(new NetRequest.NetCallBack() {
            @Override
            public Object onSuccess(JSONObject result) throws JSONException {
                String json = result.getString("resultCode");
                // The TypeToken subclass keeps the element type so Gson builds ExpressDeliveryBean
                // objects rather than generic maps.
                Type type = new TypeToken<List<ExpressDeliveryBean>>() {
                }.getType();
                return GSONUtils.parseJson(type, json);
            }

        });
    }


    /**
     * 获取用户收货地址
     */
    public void getExpressInfo(final Handler handler) {
        final HashMap<String, String> jsonRequest = new HashMap<String, String>();
        jsonRequest.put("token", App.getInstance().getToken());
        String url = NetworkConstants.API_URL + "express/getExpress.do";
        NetRequest netRequest = new NetRequest(handler, url, jsonRequest, 1, 2);
        netRequest.get(new NetRequest.NetCallBack() {
            @Override
            public Object onSuccess(JSONObject result) throws JSONException {
                // optJSONObject gives null when resultCode is absent or is not an object, and that
                // null goes straight to JsonUtil.getDefaultAddress.
                JSONObject resultCode = result.optJSONObject("resultCode");
                return JsonUtil.getDefaultAddress(resultCode);
            }

        });
    }

    /**
     * 删除收货地址
     */
    public void deleteExpress(final Handler handler, String id){
        final HashMap<String, String> jsonRequest = new HashMap<String, String>();
        jsonRequest.put("token", App.getInstance().getToken());
        // Deletion here sends the key id, whereas address deletion in CommonModule sends
        // addressId.
        jsonRequest.put("id",id);
        String url = NetworkConstants.API_URL + "express/delExpress.do";
        NetRequest netRequest = new NetRequest(handler, url, jsonRequest, 1, 2);
        netRequest.post(new NetRequest.NetCallBack() {
            @Override
            public Object onSuccess(JSONObject result) throws JSONException {
                // The body is not read; reaching onSuccess yields true.
                return true;
            }

        });
    }


    /**
     * 快递下单
     */
    public void expressEventAdd(final Handler handler, String addressId) {
        final HashMap<String, String> jsonRequest = new HashMap<String, String>();
        jsonRequest.put("token", App.getInstance().getToken());
        jsonRequest.put("addressId", addressId);
        String url = NetworkConstants.API_URL + "express/expressEventAdd.do";
        NetRequest netRequest = new NetRequest(handler, url, jsonRequest, 1, 2);
        netRequest.post(new NetRequest.NetCallBack() {
            @Override
            public Object onSuccess(JSONObject result) throws JSONException {
                // Returns resultCode as a string; getString throws JSONException if it is missing.
                return result.getString("resultCode");
            }

        });
    }


    /**
     * 查看物流
     */
    public void lookWuLiu(final Handler handler, String expressNumber,String expressId) {
        final HashMap<String, String> jsonRequest = new HashMap<String, String>();
        jsonRequest.put("token", App.getInstance().getToken());
        // The expressNumber argument is sent under the key waybillNo.
        jsonRequest.put("waybillNo", expressNumber);
        jsonRequest.put("expressId", expressId);
        String url = NetworkConstants.API_URL + "express/info.do";
        NetRequest request = new NetRequest(handler, url, jsonRequest, 1, 2);
        request.get(new NetRequest.NetCallBack() {
            @Override
            public Object onSuccess(JSONObject result) throws JSONException {

                // A Class is enough here because LogisticsBean is not generic; a single object is
                // parsed from resultCode, and getString throws first if that field is absent.
                return GSONUtils.parseJson(LogisticsBean.class, result.getString("resultCode"));

            }

        });
    }
}
