package com.melroria.module.homePage;

import android.view.View;

import com.melroria.R;
import com.melroria.common.base.BaseFragmentNoToken;

/**
 * The 首页 tab: its title bar and the empty state.
 */
public class FragmentHomePageRW extends BaseFragmentNoToken {

    @Override
    protected void initView(View rootView) {
        setTitleNames(null, "首页", null);
    }

    @Override
    protected void initData() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.tab_page;
    }
}
