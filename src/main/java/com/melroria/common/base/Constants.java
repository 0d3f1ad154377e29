/*
 * Holds app-wide settings as mutable static fields: a host switch, default place names, an admin
 * id, payment flags, sharing keys and share URLs. The static block picks MID and the WeChat
 * sharing credentials from host. The URLs are built once at class initialization, so changing MID
 * or host later does not update them.
 */
package com.melroria.common.base;

import com.melroria.common.data.mode.NetworkConstants;

public class Constants {

    /**
     * Selects the branch in the static block. Any value other than 0 or 1 keeps MID at "1" and
     * leaves both WeChat sharing fields null.
     */
    public static int host = 1;    //域名

    public static String CITY = "庆阳";
    public static String COUNTY = "西峰区";
    public static String HOME_PAGE_TO = "大庆阳";
    public static String BACK = "大庆阳";
    public static int INIT_NUM = 4;

    public static String MID = "1";                                     //管理员id

    public static int THIRD_PARTY_PAY = 1;
    /**
     * Left at the int default 0; nothing here assigns them.
     */
    public static int THIRD_PARTY_PAY_WX;
    public static int THIRD_PARTY_PAY_ALI;

    public static String YW_APP_KEY = "YOUR_YW_APP_KEY";                  //阿里AppKey
    public static String YW_APP_KEY_TEST = "YOUR_YW_APP_KEY_TEST";              //阿里测试AppKey

    public static String SHARE_QQ_APP_ID = "YOUR_QQ_APP_ID";            //QQ分享APP ID
    public static String SHARE_QQ_APP_KEY = "YOUR_QQ_APP_KEY";    //QQ分享APP KEY

    public static String SHARE_WX_APP_ID;                           //微信分享APP ID
    public static String SHARE_WX_APP_SECRET;                       //微信分享APP SECRET

    public static String LOGIN_ENCRYPT_KEY = "YOUR_LOGIN_ENCRYPT_KEY"; //秘钥

    public static String SHARE_CONTENT = "便捷生活从大庆阳开始";                 //分享内容

    static {
        // With host = 1, MID becomes "13", so the URLs below end in managerId=13.
        switch (host) {
            case 0:
                MID = "1";

                SHARE_WX_APP_ID = "YOUR_WX_APP_ID";
                SHARE_WX_APP_SECRET = "YOUR_WX_APP_SECRET";
                break;

            case 1:
                MID = "13";

                SHARE_WX_APP_ID = "YOUR_WX_APP_ID";
                SHARE_WX_APP_SECRET = "YOUR_WX_APP_SECRET";
                break;
        }
    }

    /**
     * Field initializers and static blocks run in text order, so these URLs, declared after the
     * static block, embed MID as it sets it.
     */
    public static String TWO_DIMENSION_CODE_ADDRESS = NetworkConstants.API_URL + "download/daQingY.html?managerId=" + MID;  //二维码地址
    public static String REGITER_INVITATION = NetworkConstants.API_URL + "download/daQingY.html?managerId=" + MID;
    public static String WZSL = NetworkConstants.API_URL + "h5/wzDQY.html?managerId=" + MID;   //违章受理地址

    /**
     * Ends with an empty joinNo parameter, so callers append the value directly, as in
     * FIND_PRODUCT_SHARE + joinNo.
     */
    public static String FIND_PRODUCT_SHARE =  NetworkConstants.API_URL + "product/share.do?managerId=" + MID + "&joinNo=";
}
