/*
 * Hosts the four-tab main screen and runs its startup requests. onCreate saves a static reference
 * to itself, closes the welcome screen and stores the display size in App. It then fills the tab
 * name, icon and fragment arrays, builds the tab host from them, asks for storage permissions and
 * reads the app's versionCode. With that code it sends an upgrade check and a pay-type request,
 * whose answers arrive in successHandle under VERSION and PAY_TYPE. The static position field lets
 * other code choose the tab shown on the next resume.
 */
package com.melroria.module.main;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.melroria.R;
import com.melroria.common.base.App;
import com.melroria.common.base.BaseFragmentActivity;
import com.melroria.common.base.BaseFragmentNoToken;
import com.melroria.common.base.Constants;
import com.melroria.common.data.mode.commonModule.CommonModule;
import com.melroria.module.common.bean.PayTypeBean;
import com.melroria.module.expressService.FragmentExpressService;
import com.melroria.module.homePage.FragmentHomePageRW;
import com.melroria.module.manager.FragmentManage;
import com.melroria.module.manager.dialog.UpdateAppDialog;
import com.melroria.module.order.FragmentOrder;
import com.melroria.module.splash.Welcome;

import org.json.JSONObject;

/**
 * 主页
 */
public class MainActivity extends BaseFragmentActivity implements
        TabHost.OnTabChangeListener {

    /**
     * Set in onCreate so other screens can reach the running main screen.
     */
    public static MainActivity instance;

    /**
     * TabHost
     */
    private FragmentTabHost mTabHost;

    /**
     * Tab选项卡的文字
     */
    private String[] tabName = new String[Constants.INIT_NUM];

    /**
     * Tab选项卡的图片
     */
    private int[] tabPic = new int[Constants.INIT_NUM];

    /**
     * 选项内容
     */
    private Class[] mFragmentArray = new Class[Constants.INIT_NUM];

    private LayoutInflater layoutInflater;

    /**
     * Tab index to select on the next resume; onResume consumes it and resets it to -1. It starts
     * at 0, so the first resume selects the first tab.
     */
    public static int position = 0;

    private long mExitTime;

    /**
     * Stays 0 if the package lookup throws, and the upgrade check is then sent with 0.
     */
    private int versionCode;
    private static final int VERSION = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        if (Welcome.instance != null) Welcome.instance.finish();
        setContentView(R.layout.project_main);

        App.getInstance().setDisplayWidth(getWindowManager().getDefaultDisplay().getWidth());
        App.getInstance().setDisplayHeight(getWindowManager().getDefaultDisplay().getHeight());
        // Must run before initView, because the tab host reads tabName, tabPic and mFragmentArray
        // while it builds the tabs.
        initTabData();
        initView();

        checkReadAndWrite();

        String pkName = this.getPackageName();
        try {
            versionCode = this.getPackageManager().getPackageInfo(pkName, 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Upgrade answer arrives as VERSION; the pay-type answer arrives as PAY_TYPE.
        CommonModule.getInstance().upgrade(new ResultHandler(VERSION), versionCode, BaseFragmentNoToken.SUCCESS, BaseFragmentNoToken.FAILED);
        // 获取三方支付参数
        CommonModule.getInstance().payType(new ResultHandler(PAY_TYPE));

    }

    // 动态请求WRITE_EXTERNAL_STORAGE和READ_EXTERNAL_STORAGE权限
    public static final int REQUEST_CODE_TWO = 1;

    /**
     * If either storage permission is missing, both are requested together; the answer comes back
     * in onRequestPermissionsResult under REQUEST_CODE_TWO.
     */
    private void checkReadAndWrite() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                ||
                ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            //判断权限是否被拒绝
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE) ||
                    ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                //弹框申请权限
                ActivityCompat.requestPermissions(this,
                        new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        REQUEST_CODE_TWO);
            } else {
                //直接申请权限
                ActivityCompat.requestPermissions(this,
                        new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        REQUEST_CODE_TWO);
            }
        }
    }

    @Override
    protected void nullClick() {
        super.nullClick();
        CommonModule.getInstance().upgrade(new ResultHandler(VERSION), versionCode, BaseFragmentNoToken.SUCCESS, BaseFragmentNoToken.FAILED);
    }

    /**
     * 初始化数据
     */
    private void initTabData() {
        // The three arrays are parallel: index i gives the name, icon and fragment of tab i. The
        // name is also the tab tag, which is how checkItem finds a tab.
        tabName = new String[]{"首页", "寄快递", "订单", "我的"};
        tabPic = new int[]{R.drawable.tab_home_page,
                R.drawable.tab_express,
                R.drawable.tab_order,
                R.drawable.tab_manager};
        mFragmentArray = new Class[]{FragmentHomePageRW.class,
                FragmentExpressService.class,
                FragmentOrder.class,
                FragmentManage.class};
    }

    /**
     * 初始化控件
     */
    private void initView() {
        layoutInflater = LayoutInflater.from(this);

        initFragmentTabHost();
    }

    /**
     * 生成Tab选项卡的布局
     *
     * @param index 选项卡下标
     * @return 选项卡布局
     */
    private View getTabItemView(int index) {
        View view = layoutInflater.inflate(R.layout.tab_item_view, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.iv_tab_item);
        // index must lie within tabPic and tabName; initFragmentTabHost passes 0 to 3.
        imageView.setImageResource(tabPic[index]);
        TextView textView = (TextView) view.findViewById(R.id.tv_tab_item);
        textView.setText(tabName[index]);
        return view;
    }

    @Override
    public void onTabChanged(String tabId) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Example: with position set to 2 elsewhere, the next resume selects the third tab and
        // sets -1, so later resumes leave the user's current tab alone.
        if (position > -1) {
            checkItem(position);
            position = -1;
        }
    }

    /**
     * 当前选择
     *
     * @param position 选项卡下标
     */
    public void checkItem(int position) {
        // An index outside tabName throws inside the try, and the exception is only printed.
        try {
            mTabHost.setCurrentTabByTag(tabName[position]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化fragmentTabHost内容
     */
    private void initFragmentTabHost() {
        mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        // setup must be called before any addTab; the fragments are shown in
        // R.id.main_tab_content.
        mTabHost.setup(this, getSupportFragmentManager(), R.id.main_tab_content);

        // 使得默认的分隔符失效
        mTabHost.getTabWidget().setDividerDrawable(null);

        // 建立TabSpec
        // 使用for循环设置每一个Tab
        int count = mFragmentArray.length;
        for (int i = 0; i < count; i++) {
            TabHost.TabSpec tabSpec = mTabHost.newTabSpec(tabName[i]).setIndicator(
                    getTabItemView(i));
            mTabHost.addTab(tabSpec, mFragmentArray[i], null);
        }

        try {
            // The first tab is selected before the listener is attached.
            mTabHost.setCurrentTabByTag(tabName[0]);
            mTabHost.setOnTabChangedListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static final int PAY_TYPE = 2;

    @Override
    protected void successHandle(Object obj, int netNum) {
        super.successHandle(obj, netNum);
        switch (netNum) {
            case VERSION:
                JSONObject json = (JSONObject) obj;
                // The dialog appears only for an exact "Yes"; optString gives an empty string for
                // a missing key, so a missing flag shows nothing.
                if (json.optString("update").equals("Yes")) {
                    String message = json.optString("update_log");
                    String path = json.optString("path");
                    String versionName = json.optString("versionName");
                    UpdateAppDialog updateAppDialog = new UpdateAppDialog(this, message, path, versionName);
                    updateAppDialog.show();
                }
                break;
            case PAY_TYPE:
                PayTypeBean payTypeBean = (PayTypeBean) obj;
                // The pay switches are written into static Constants fields, so they apply to the
                // whole app once this response has arrived.
                Constants.THIRD_PARTY_PAY_WX = payTypeBean.getWxOpen();
                Constants.THIRD_PARTY_PAY_ALI = payTypeBean.getAliOpen();
                Constants.THIRD_PARTY_PAY = payTypeBean.getHdOpen();
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_TWO://权限请求结果
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                }
                break;
        }
    }
}
