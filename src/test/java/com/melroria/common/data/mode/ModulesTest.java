/*
 * Calls the three singleton request modules directly against a local TestServer and checks both
 * sides of each call: the method, path and params that arrived, and the Message the module posts
 * to the handler it was given. The call helper hands a Reply handler to a request lambda and waits
 * until a message lands. Token T1 is set before each test, so the calls that send a token show
 * token=T1. The last test covers the failure paths.
 */
package com.melroria.common.data.mode;

import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.melroria.TestServer;
import com.melroria.common.base.App;
import com.melroria.common.data.mode.commonModule.CommonModule;
import com.melroria.common.data.mode.expressModule.ExpressModule;
import com.melroria.common.data.mode.userModule.UserModule;
import com.melroria.common.data.volley.NetworkError;
import com.melroria.common.data.volley.ServerError;
import com.melroria.common.data.volley.VolleyError;
import com.melroria.module.common.address.bean.AddressListBean;
import com.melroria.module.common.bean.PayTypeBean;
import com.melroria.module.main.bean.RegionBean;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.function.Consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ModulesTest {

    private TestServer server;
    private final CommonModule common = CommonModule.getInstance();
    private final ExpressModule express = ExpressModule.getInstance();
    private final UserModule user = UserModule.getInstance();

    @Before
    public void setUp() throws Exception {
        server = new TestServer();
        // The calls that send a token take it from App, which is why the expected params include
        // token=T1.
        App.getInstance().setToken("T1");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The Reply is the handler passed to the module; await pumps the main looper until a message
     * arrives, failing after about five seconds.
     */
    private static Message call(Consumer<Handler> request) {
        TestServer.Reply reply = new TestServer.Reply();
        request.accept(reply);
        return reply.await();
    }

    /**
     * Beans are compared as Gson JSON, so a check only needs the named fields to appear together
     * in that order.
     */
    private static String json(Object result) {
        return new Gson().toJson(result);
    }

    @Test
    public void versionCheckAndPaymentSwitches() {
        server.answer("version/check.do", "{\"resultCode\":{\"update\":\"Yes\",\"versionName\":\"1.1\"}}")
                .answer("pay/payType.do", "{\"resultCode\":{\"wxOpen\":1,\"aliOpen\":0,\"hdOpen\":1}}");
        // With update Yes, the reply's what equals the second argument, 7, and obj holds the
        // resultCode object as a JSONObject.
        Message reply = call(h -> common.upgrade(h, 12, 7, 8));
        server.assertLastRequest("GET version/check.do", "version=12");
        assertEquals(7, reply.what);
        assertEquals("1.1", ((JSONObject) reply.obj).optString("versionName"));

        reply = call(h -> common.payType(h));
        server.assertLastRequest("GET pay/payType.do");
        // aliOpen 0 between two 1s shows each switch is read into its own field.
        PayTypeBean pay = (PayTypeBean) reply.obj;
        assertEquals(1, pay.getWxOpen());
        assertEquals(0, pay.getAliOpen());
        assertEquals(1, pay.getHdOpen());
    }

    /**
     * Each list call must post what 1 with a List whose first item is an AddressListBean carrying
     * the answer's id and name.
     */
    private void assertAddresses(Consumer<Handler> request, String methodAndPath, String... params) {
        Message reply = call(request);
        server.assertLastRequest(methodAndPath, params);
        assertEquals(1, reply.what);
        AddressListBean address = (AddressListBean) ((List<?>) reply.obj).get(0);
        assertTrue(json(address), json(address).contains("\"id\":\"7\",\"name\":\"张三\""));
    }

    @Test
    public void addressLists() {
        String list = "{\"resultCode\":[{\"id\":\"7\",\"name\":\"张三\",\"mobile\":\"13800000000\"}]}";
        // One answer serves all five paths, so only the request each call sends tells them apart.
        for (String path : new String[]{"address/managerAddressUserList.do", "address/list.do", "address/zyList", "address/managerAddressList.do", "address/managerList.do"}) {
            server.answer(path, list);
        }
        assertAddresses(h -> common.addressList(h), "GET address/managerAddressUserList.do", "token=T1");
        assertAddresses(h -> common.addressListZy(h), "GET address/list.do", "token=T1");
        // This overload sends mid, type and productId in argument order and uses address/zyList
        // instead of address/list.do.
        assertAddresses(h -> common.addressListZy(h, "13", "2", "5"), "GET address/zyList", "token=T1", "mid=13", "type=2", "productId=5");
        assertAddresses(h -> common.managerAddressList(h, "13"), "GET address/managerAddressList.do", "token=T1", "mid=13");
        assertAddresses(h -> common.managerAddressListZy(h), "GET address/managerList.do", "token=T1");
    }

    @Test
    public void addressChanges() {
        server.answer("address/managerAddAddress.do", "{\"resultCode\":\"101\"}").answer("address/add.do", "{\"resultCode\":\"102\"}");
        assertEquals("101", call(h -> common.addAddress(h, "", "13800000000", "Li", "Road1", "2")).obj);
        server.assertLastRequest("POST address/managerAddAddress.do", "token=T1", "id=", "mobile=13800000000", "name=Li", "address=Road1", "manageAddressId=2");
        // The ten arguments go out as id, mobile, name, address, province, city, regionName,
        // provinceId, cityId and regionId, in that order.
        assertEquals("102", call(h -> common.addAddressZy(h, "9", "13800000000", "Li", "Road1", "Gansu", "Qingyang", "Xifeng", "62", "6210", "621002")).obj);
        server.assertLastRequest("POST address/add.do", "token=T1", "id=9", "mobile=13800000000", "name=Li", "address=Road1", "province=Gansu",
                "city=Qingyang", "regionName=Xifeng", "provinceId=62", "cityId=6210", "regionId=621002");

        // No answer is set for setDefault.do, so the server sends {} and both methods still post
        // what 5.
        assertEquals(5, call(h -> common.setAddressDefault(h, "7")).what);
        server.assertLastRequest("POST address/setDefault.do", "token=T1", "addressId=7");
        assertEquals(5, call(h -> common.setAddressDefaultPQ(h, "8")).what);
        server.assertLastRequest("POST address/setDefault.do", "token=T1", "addressId=8");
        // del.do also gets the default {}, and deleteAddress still posts Boolean true.
        assertEquals(true, call(h -> common.deleteAddress(h, "7")).obj);
        server.assertLastRequest("POST address/del.do", "token=T1", "addressId=7");
    }

    @Test
    public void regionsAndLogInCheck() {
        server.answer("address/province.do", "{\"resultCode\":[{\"regionId\":\"62\",\"regionName\":\"甘肃省\"}]}")
                .answer("address/region.do", "{\"resultCode\":[{\"regionId\":\"6210\",\"regionName\":\"庆阳市\"}]}")
                .answer("member/ifLogin.do", "{\"resultCode\":true}");
        RegionBean province = (RegionBean) ((List<?>) call(h -> common.getProvince(h)).obj).get(0);
        server.assertLastRequest("GET address/province.do", "token=T1");
        assertEquals("甘肃省", province.getRegionName());
        // getRegion sends its parent id as regionId; parent 62 yields the one child, 6210, here.
        RegionBean city = (RegionBean) ((List<?>) call(h -> common.getRegion(h, "62")).obj).get(0);
        server.assertLastRequest("GET address/region.do", "token=T1", "regionId=62");
        assertEquals("6210", city.getRegionId());
        assertEquals(true, call(h -> common.ifLogin(h)).obj);
        server.assertLastRequest("GET member/ifLogin.do", "token=T1");
    }

    @Test
    public void expressCalls() {
        server.answer("express/getUserExpressList.do", "{\"resultCode\":[{\"id\":\"12\",\"waybillNo\":\"QY1\"}]}")
                .answer("express/getExpress.do", "{\"resultCode\":{\"id\":\"7\",\"name\":\"张三\"}}")
                .answer("express/expressEventAdd.do", "{\"resultCode\":\"12\"}")
                .answer("express/info.do", "{\"resultCode\":{\"expressId\":\"12\",\"waybillNo\":\"QY1\",\"traces\":[\"已下单\"]}}");
        // pageNumber and pageSize go out as given, 2 and 10.
        assertTrue(json(call(h -> express.getUserExpressList(h, 2, 10)).obj).contains("\"id\":\"12\",\"waybillNo\":\"QY1\""));
        server.assertLastRequest("GET express/getUserExpressList.do", "token=T1", "pageNumber=2", "pageSize=10");
        assertTrue(json(call(h -> express.getExpressInfo(h)).obj).contains("\"id\":\"7\",\"name\":\"张三\""));
        server.assertLastRequest("GET express/getExpress.do", "token=T1");
        assertEquals("12", call(h -> express.expressEventAdd(h, "7")).obj);
        server.assertLastRequest("POST express/expressEventAdd.do", "token=T1", "addressId=7");
        // lookWuLiu sends waybillNo and expressId, and the traces array reaches the posted bean.
        assertTrue(json(call(h -> express.lookWuLiu(h, "QY1", "12")).obj).contains("\"traces\":[\"已下单\"]"));
        server.assertLastRequest("GET express/info.do", "token=T1", "waybillNo=QY1", "expressId=12");
        assertEquals(true, call(h -> express.deleteExpress(h, "12")).obj);
        server.assertLastRequest("POST express/delExpress.do", "token=T1", "id=12");

        // no default address: resultCode is left out
        server.answer("express/getExpress.do", "{}");
        // Even with resultCode absent, getExpressInfo posts what 1 and a null obj, not a failure.
        Message reply = call(h -> express.getExpressInfo(h));
        assertEquals(1, reply.what);
        assertNull(reply.obj);
    }

    @Test
    public void signUpAndLogInCalls() {
        server.answer("member/getSign.do", "{\"resultCode\":\"S1\"}").answer("member/getNonce.do", "{\"resultCode\":\"N1\"}")
                .answer("member/login.do", "{\"resultCode\":\"T2\"}");
        // getSignCode sends only mobile, no token, and posts the resultCode string.
        assertEquals("S1", call(h -> user.getSignCode(h, "13800000000")).obj);
        server.assertLastRequest("GET member/getSign.do", "mobile=13800000000");
        // The data param arrives exactly as passed, still percent-encoded; the reply itself is not
        // examined.
        call(h -> user.getCheckCode(h, "a%2Bb"));
        server.assertLastRequest("GET member/sendCode.do", "data=a%2Bb");
        // register.do has no answer set, so the default {} is enough for what 1.
        assertEquals(1, call(h -> user.register(h, "13800000000", "123456", "pw")).what);
        server.assertLastRequest("POST member/register.do", "mobile=13800000000", "code=123456", "password=pw");
        assertEquals("N1", call(h -> user.getNonce(h)).obj);
        server.assertLastRequest("GET member/getNonce.do");
        // loginSDH posts the token string and also stores it in App, replacing T1 with T2.
        assertEquals("T2", call(h -> user.loginSDH(h, "x%2By")).obj);
        server.assertLastRequest("GET member/login.do", "data=x%2By");
        assertEquals("T2", App.getInstance().getToken());
    }

    @Test
    public void failuresReachTheFailedCode() {
        server.answer("member/ifLogin.do", "{\"errorCode\":80000,\"message\":\"账号已在其他设备登录\"}")
                .answer("pay/payType.do", "HTTP 500")
                .answer("address/list.do", "{}");
        // An errorCode in the body arrives as what 2, with a VolleyError carrying that code and
        // message.
        Message reply = call(h -> common.ifLogin(h));
        assertEquals(2, reply.what);
        assertEquals(80000, ((VolleyError) reply.obj).getCode());
        assertEquals("账号已在其他设备登录", ((VolleyError) reply.obj).getMessage());

        // An HTTP 500 status reaches the handler as ServerError.
        assertTrue(call(h -> common.payType(h)).obj instanceof ServerError);

        // the callback throws: resultCode is missing
        reply = call(h -> common.addressListZy(h));
        // Unlike getExpressInfo above, this missing resultCode is reported as what 2 with a
        // VolleyError.
        assertEquals(2, reply.what);
        assertTrue(reply.obj instanceof VolleyError);

        // With the server stopped, the connection fails and is posted as NetworkError.
        server.stop();
        assertTrue(call(h -> common.ifLogin(h)).obj instanceof NetworkError);
    }
}
