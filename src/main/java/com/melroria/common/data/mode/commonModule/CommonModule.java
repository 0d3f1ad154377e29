/*
 * Wraps a set of address, region, payment-type, version-check and login-check HTTP endpoints
 * behind one shared instance. Each method follows the same steps. It collects string parameters in
 * a map, and most of these maps include the session token from App. It appends an endpoint path to
 * NetworkConstants.API_URL. It builds a NetRequest with the caller's Handler and two int codes,
 * then issues a GET or a POST. Each callback turns the response's resultCode field into a result:
 * a Gson-parsed list of beans, a JsonUtil object, the raw string, or true. The only state kept
 * between calls is the singleton instance.
 */
package com.melroria.common.data.mode.commonModule;

import android.os.Handler;

import com.melroria.common.base.App;
import com.melroria.common.data.mode.JsonUtil;
import com.melroria.common.data.mode.NetRequest;
import com.melroria.common.data.mode.NetworkConstants;
import com.melroria.common.data.mode.VolleyModule;
import com.melroria.common.utils.GSONUtils;
import com.melroria.module.common.address.bean.AddressListBean;
import com.melroria.module.main.bean.RegionBean;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonModule extends VolleyModule {

    /**
     * Shared instance, created on the first getInstance call and returned by every later one.
     */
    private static CommonModule instance;

    public static CommonModule getInstance() {
        // Only the first call finds null and constructs the module; later calls get the same
        // object back.
        if (instance == null) {
            instance = new CommonModule();
        }
        return instance;
    }


    /**
     * app升级
     */
    public void upgrade(final Handler handler, final int versionCode, final int success, final int failed) {

        // NetRequest takes parameters as a String-to-String map, so non-string values must be
        // converted before they are added.
        final HashMap<String, String> jsonRequest = new HashMap<String, String>();
        // For example, versionCode 12 is sent as version=12.
        jsonRequest.put("version", String.valueOf(versionCode));
        String url = NetworkConstants.API_URL + "version/check.do";
        // The caller supplies the success and failed codes handed to NetRequest, while every other
        // method here passes fixed values.
        NetRequest netRequest = new NetRequest(handler, url, jsonRequest, success, failed);
        netRequest.get(new NetRequest.NetCallBack() {
            @Override
            public Object onSuccess(JSONObject result) throws JSONException {
                // optJSONObject returns null instead of throwing when resultCode is missing or is
                // not a JSON object.
                return result.optJSONObject("resultCode");
            }

        });
    }


    /**
     * 获取支付方式
     */
    public void payType(final Handler handler) {
        // No parameters are sent, not even the token, so the map stays empty.
        final HashMap<String, String> jsonRequest = new HashMap<String, String>();
        String url = NetworkConstants.API_URL + "pay/payType.do";
        NetRequest netRequest = new NetRequest(handler, url, jsonRequest, 1, 2);
        netRequest.get(new NetRequest.NetCallBack() {
            @Override
            public Object onSuccess(JSONObject result) throws JSONException {
                // With optJSONObject, JsonUtil.getPayType may be passed null when resultCode is
                // absent or is not an object.
                JSONObject resultCode = result.optJSONObject("resultCode");
                return JsonUtil.getPayType(resultCode);
            }

        });
    }


    /**
     * 获取用户地址列表
     */
    public void addressList(final Handler handler) {
        final HashMap<String, String> jsonRequest = new HashMap<String, String>();
        // The token is read from App each time the method runs, so the next call picks up a
        // changed session.
        jsonRequest.put("token", App.getInstance().getToken());
        String url = NetworkConstants.API_URL + "address/managerAddressUserList.do";
        NetRequest netRequest = new NetRequest(handler, url, jsonRequest, 1, 2);
        netRequest.get(new NetRequest.NetCallBack() {
            @Override
            public Object onSuccess(JSONObject result) throws JSONException {
                // getString throws JSONException if resultCode is absent; if it holds a JSON
                // array, org.json returns that array's JSON text, which Gson then parses.
                String json = result.getString("resultCode");
                // The anonymous TypeToken subclass keeps the full generic type
                // List<AddressListBean> at runtime. A plain List.class would lose it, and Gson
                // would then build generic maps instead of AddressListBean elements.
                Type type = new TypeToken<List<AddressListBean>>() {
                }.getType();
                return GSONUtils.parseJson(type, json);
            }

        });
    }

    /**
     * 设置地址默认
     */
    public void setAddressDefaultPQ(final Handler handler,String addressId) {
        // Builds the same parameters, endpoint and codes as setAddressDefault, so both methods
        // send an identical request.
        final HashMap<String, String> jsonRequest = new HashMap<String, String>();
        jsonRequest.put("token", App.getInstance().getToken());
        jsonRequest.put("addressId", addressId);
        String url = NetworkConstants.API_URL + "address/setDefault.do";
        // The success and failed positions get 5 and 4 here, where most methods in this class pass
        // 1 and 2.
        NetRequest netRequest = new NetRequest(handler, url, jsonRequest, 5, 4);
        netRequest.post(new NetRequest.NetCallBack() {
            @Override
            public Object onSuccess(JSONObject result) throws JSONException {
                // The response body is not read; any response that reaches onSuccess yields true.
                return true;
            }

        });
    }

    /**
     * 删除地址
     */
    public void deleteAddress(final Handler handler, String id){
        final HashMap<String, String> jsonRequest = new HashMap<String, String>();
        jsonRequest.put("token", App.getInstance().getToken());
        // The id argument is sent under the key addressId.
        jsonRequest.put("addressId",id);
        String url = NetworkConstants.API_URL + "address/del.do";
        NetRequest netRequest = new NetRequest(handler, url, jsonRequest, 1, 2);
        netRequest.post(new NetRequest.NetCallBack() {
            @Override
            public Object onSuccess(JSONObject result) throws JSONException {
                return true;
            }

        });
    }

    /**
     * 设置用户默认地址
     */
    public void setAddressDefault(final Handler handler, String addressId) {
        final HashMap<String, String> jsonRequest = new HashMap<String, String>();
        jsonRequest.put("token", App.getInstance().getToken());
        jsonRequest.put("addressId", addressId);
        String url = NetworkConstants.API_URL + "address/setDefault.do";
        // Same 5 and 4 codes as setAddressDefaultPQ.
        NetRequest netRequest = new NetRequest(handler, url, jsonRequest, 5, 4);
        netRequest.post(new NetRequest.NetCallBack() {
            @Override
            public Object onSuccess(JSONObject result) throws JSONException {
                return true;
            }

        });
    }


    /**
     * 获取用户自有地址
     * @param handler
     */
    public void addressListZy(final Handler handler) {
        final HashMap<String, String> jsonRequest = new HashMap<String, String>();
        jsonRequest.put("token", App.getInstance().getToken());
        // Differs from addressList only in the endpoint; the response is parsed into the same
        // List<AddressListBean>.
        String url = NetworkConstants.API_URL + "address/list.do";
        NetRequest netRequest = new NetRequest(handler, url, jsonRequest, 1, 2);
        netRequest.get(new NetRequest.NetCallBack() {
            @Override
            public Object onSuccess(JSONObject result) throws JSONException {
                String json = result.getString("resultCode");
                Type type = new TypeToken<List<AddressListBean>>() {
                }.getType();
                return GSONUtils.parseJson(type, json);
            }

        });
    }

    /**
     * 获取用户自有地址列表
     */
    public void addressListZy(final Handler handler, String mid, String type, String productId) {
        // This overload adds mid, type and productId to the token, then parses resultCode the same
        // way as the token-only version.
        final HashMap<String, String> jsonRequest = new HashMap<String, String>();
        jsonRequest.put("token", App.getInstance().getToken());
        jsonRequest.put("mid", mid);
        jsonRequest.put("type", type);
        jsonRequest.put("productId", productId);
        String url = NetworkConstants.API_URL + "address/zyList";
        NetRequest netRequest = new NetRequest(handler, url, jsonRequest, 1, 2);
        netRequest.get(new NetRequest.NetCallBack() {
            @Override
            public Object onSuccess(JSONObject result) throws JSONException {
                String json = result.getString("resultCode");
                // This local Type variable shadows the String parameter named type inside the
                // callback; the parameter's value was already put into the map.
                Type type = new TypeToken<List<AddressListBean>>() {
                }.getType();
                return GSONUtils.parseJson(type, json);
            }

        });
    }

    /**
     * APP用户获取物流所在地址列表
     * @param handler
     */
    public void managerAddressList(final Handler handler, String mid) {
        final HashMap<String, String> jsonRequest = new HashMap<String, String>();
        jsonRequest.put("token", App.getInstance().getToken());
        // mid is the only parameter besides the token.
        jsonRequest.put("mid", mid);
        String url = NetworkConstants.API_URL + "address/managerAddressList.do";
        NetRequest netRequest = new NetRequest(handler, url, jsonRequest, 1, 2);
        netRequest.get(new NetRequest.NetCallBack() {
            @Override
            public Object onSuccess(JSONObject result) throws JSONException {
                String json = result.getString("resultCode");
                Type type = new TypeToken<List<AddressListBean>>() {
                }.getType();
                return GSONUtils.parseJson(type, json);
            }

        });
    }

    /**
     * APP用户 物流地址添加
     * @param handler
     * @param id
     * @param mobile
     * @param name
     * @param managerAddressId
     */
    public void addAddress(final Handler handler,String id, String mobile, String name,String address, String managerAddressId) {
        final HashMap<String, String> jsonRequest = new HashMap<String, String>();
        jsonRequest.put("token", App.getInstance().getToken());
        jsonRequest.put("id", id);
        jsonRequest.put("mobile", mobile);
        jsonRequest.put("name", name);
        jsonRequest.put("address", address);
        // The managerAddressId argument is sent under the key manageAddressId.
        jsonRequest.put("manageAddressId", managerAddressId);
        String url = NetworkConstants.API_URL + "address/managerAddAddress.do";
        NetRequest netRequest = new NetRequest(handler, url, jsonRequest, 1, 2);
        netRequest.post(new NetRequest.NetCallBack() {
            @Override
            public Object onSuccess(JSONObject result) throws JSONException {
                // Returns resultCode as a string; getString throws JSONException if the field is
                // missing.
                return result.getString("resultCode");
            }

        });

    }

    /**
     * APP获取物流所在地址列表
     * @param handler
     */
    public void managerAddressListZy(final Handler handler) {
        final HashMap<String, String> jsonRequest = new HashMap<String, String>();
        jsonRequest.put("token", App.getInstance().getToken());
        // Sends the token alone, without mid, and parses the list the same way as
        // managerAddressList.
        String url = NetworkConstants.API_URL + "address/managerList.do";
        NetRequest netRequest = new NetRequest(handler, url, jsonRequest, 1, 2);
        netRequest.get(new NetRequest.NetCallBack() {
            @Override
            public Object onSuccess(JSONObject result) throws JSONException {
                String json = result.getString("resultCode");
                Type type = new TypeToken<List<AddressListBean>>() {
                }.getType();
                return GSONUtils.parseJson(type, json);
            }
        });
    }

    /**
     * APP用户 自由地址添加
     * @param handler
     * @param name
     * @param address
     * @param regionName
     * @param provinceId
     * @param cityId
     * @param regionId
     */
    public void addAddressZy(final Handler handler,String id, String mobile, String name,String address, String province, String city, String regionName, String provinceId, String cityId, String regionId) {
        final HashMap<String, String> jsonRequest = new HashMap<String, String>();
        // The map holds eleven entries: the token plus each argument under its own parameter name.
        jsonRequest.put("token", App.getInstance().getToken());
        jsonRequest.put("id", id);
        jsonRequest.put("mobile", mobile);
        jsonRequest.put("name", name);
        jsonRequest.put("address", address);
        jsonRequest.put("province", province);
        jsonRequest.put("city", city);
        jsonRequest.put("regionName", regionName);
        jsonRequest.put("provinceId", provinceId);
        jsonRequest.put("cityId", cityId);
        jsonRequest.put("regionId", regionId);

        String url = NetworkConstants.API_URL + "address/add.do";
        NetRequest netRequest = new NetRequest(handler, url, jsonRequest, 1, 2);
        netRequest.post(new NetRequest.NetCallBack() {
            @Override
            public Object onSuccess(JSONObject result) throws JSONException {
                // The raw resultCode string is the result, as in addAddress.
                return result.getString("resultCode");
            }

        });
    }

    /**
     * 获取省份列表
     */
    public void getProvince(final Handler handler) {
        final HashMap<String, String> jsonRequest = new HashMap<String, String>();
        jsonRequest.put("token", App.getInstance().getToken());
        String url = NetworkConstants.API_URL + "address/province.do";
        NetRequest netRequest = new NetRequest(handler, url, jsonRequest, 1, 2);
        netRequest.get(new NetRequest.NetCallBack() {
            @Override
            public Object onSuccess(JSONObject result) throws JSONException {
                String json = result.getString("resultCode");
                // Regions are parsed into RegionBean elements, not AddressListBean.
                Type type = new TypeToken<List<RegionBean>>() {
                }.getType();
                return GSONUtils.parseJson(type, json);
            }

        });
    }

    /**
     * 获取城镇列表
     */
    public void getRegion(final Handler handler, String regionId) {
        final HashMap<String, String> jsonRequest = new HashMap<String, String>();
        jsonRequest.put("token", App.getInstance().getToken());
        // Of the two region requests, only this one sends a regionId along with the token.
        jsonRequest.put("regionId", regionId);
        String url = NetworkConstants.API_URL + "address/region.do";
        NetRequest netRequest = new NetRequest(handler, url, jsonRequest, 1, 2);
        netRequest.get(new NetRequest.NetCallBack() {
            @Override
            public Object onSuccess(JSONObject result) throws JSONException {
                String json = result.getString("resultCode");
                Type type = new TypeToken<List<RegionBean>>() {
                }.getType();
                return GSONUtils.parseJson(type, json);
            }

        });
    }


    /**
     * App 验证登录信息
     */
    public void ifLogin(final Handler handler) {
        final HashMap<String, String> jsonRequest = new HashMap<String, String>();
        jsonRequest.put("token", App.getInstance().getToken());
        String url = NetworkConstants.API_URL + "member/ifLogin.do";
        NetRequest netRequest = new NetRequest(handler, url, jsonRequest, 1, 2);
        netRequest.get(new NetRequest.NetCallBack() {
            @Override
            public Object onSuccess(JSONObject result) throws JSONException {
                // Yields true whenever onSuccess is reached; the response body is not examined.
                return true;
            }

        });
    }
}
