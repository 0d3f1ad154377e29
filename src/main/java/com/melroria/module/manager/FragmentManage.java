package com.melroria.module.manager;

import android.view.View;

import com.melroria.R;
import com.melroria.common.base.BaseFragmentNoToken;

/**
 * The 我的 tab: its title bar and the empty state.
 */
public class FragmentManage extends BaseFragmentNoToken {

    @Override
    protected void initView(View rootView) {
        setTitleNames(null, "我的", null);
    }

    @Override
    protected void initData() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.tab_page;
    }
}
