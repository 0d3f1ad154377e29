package com.melroria.module.order;

import android.view.View;

import com.melroria.R;
import com.melroria.common.base.BaseFragmentNoToken;

/**
 * The 订单 tab: its title bar and the empty state.
 */
public class FragmentOrder extends BaseFragmentNoToken {

    @Override
    protected void initView(View rootView) {
        setTitleNames(null, "订单", null);
    }

    @Override
    protected void initData() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.tab_page;
    }
}
