package com.melroria.module.expressService;

import android.view.View;

import com.melroria.R;
import com.melroria.common.base.BaseFragmentNoToken;

/**
 * The 寄快递 tab: its title bar and the empty state.
 */
public class FragmentExpressService extends BaseFragmentNoToken {

    @Override
    protected void initView(View rootView) {
        setTitleNames(null, "寄快递", null);
    }

    @Override
    protected void initData() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.tab_page;
    }
}
