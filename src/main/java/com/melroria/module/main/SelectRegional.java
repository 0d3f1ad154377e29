/*
 * Lets the user pick a delivery region in three steps and returns the choice to the caller. On
 * start it loads the top-level list. Which header text views already have text decides what a tap
 * means. The first tap is kept in nation and shown in tv_province, and the second in city and
 * shown in tv_city; each of these empties the list and requests the children of the picked id. The
 * third tap fills country and returns all three as extras with RESULT_OK. successHandle replaces
 * the list with whatever response arrives, whatever its netNum.
 */
package com.melroria.module.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.melroria.R;
import com.melroria.common.base.BaseActivity;
import com.melroria.common.data.mode.commonModule.CommonModule;
import com.melroria.module.main.adapter.SelectRegionAdapter;
import com.melroria.module.main.bean.RegionBean;

import java.util.ArrayList;

/**
 * 配送区域选择
 */
public class SelectRegional extends BaseActivity implements View.OnClickListener {
    private SelectRegionAdapter adapter;
    private TextView tv_province, tv_city, tv_select, select_all, tv_delete;
    private ListView select_regional_list;
    /**
     * Holds only the level currently shown. A pick empties it and the response fills it.
     */
    private ArrayList<RegionBean> addressList = new ArrayList<>();

    /**
     * Picked first, second and third levels. They travel as Intent extras, so RegionBean must be
     * Serializable or Parcelable.
     */
    RegionBean nation = new RegionBean();
    RegionBean city = new RegionBean();
    RegionBean country = new RegionBean();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_regional);
        initContext();
        // Top-level list is requested as 0, child lists as 1; successHandle treats both the same.
        CommonModule.getInstance().getProvince(new ResultHandler(0));
    }

    @Override
    protected void successHandle(Object obj, int netNum) {
        // Each response replaces the whole list, so the list always shows the level that was last
        // requested.
        ArrayList<RegionBean> regions = (ArrayList<RegionBean>) obj;
        addressList.clear();
        addressList.addAll(regions);
        adapter.notifyDataSetChanged();
    }

    private void initContext() {
        tv_province = (TextView) findViewById(R.id.tv_province);
        // Both headers start empty, because the length of their text is the state that onItemClick
        // reads to know the current level.
        tv_province.setText("");
        tv_city = (TextView) findViewById(R.id.tv_city);
        tv_city.setText("");
        tv_select = (TextView) findViewById(R.id.tv_select);
        tv_delete = (TextView) findViewById(R.id.tv_delete);
        tv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        select_regional_list = (ListView) findViewById(R.id.select_regional_list);
        select_all = (TextView) findViewById(R.id.select_all);
        select_all.setOnClickListener(this);
        // The adapter wraps this same list object, so clear or addAll followed by
        // notifyDataSetChanged is enough to redraw it.
        adapter = new SelectRegionAdapter(addressList);
        select_regional_list.setAdapter(adapter);
        select_regional_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Example: tv_province is empty, so a tap on the first row shows that name in
                // tv_province, stores it in nation, empties the list and requests that region's
                // children; the next tap then takes the tv_city branch.
                if (tv_province.getText().toString().trim().length() > 0) {
                    if (tv_city.getText().toString().trim().length() > 0) {
                        // Third level: both headers are filled, so this tap completes the choice
                        // and returns all three beans.
                        country.setRegionId(addressList.get(i).getRegionId());
                        country.setRegionName(addressList.get(i).getRegionName());
                        Intent intent = new Intent();
                        intent.putExtra("nation", nation);
                        intent.putExtra("city", city);
                        intent.putExtra("country", country);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        tv_city.setVisibility(View.VISIBLE);
                        tv_city.setText(addressList.get(i).getRegionName());
                        city.setRegionId(addressList.get(i).getRegionId());
                        city.setRegionName(addressList.get(i).getRegionName());
                        // The list is emptied at once, so the old level cannot be tapped while the
                        // child list is loading.
                        addressList.clear();
                        adapter.notifyDataSetChanged();
                        CommonModule.getInstance().getRegion(new ResultHandler(1), city.getRegionId());
                    }
                } else {
                    tv_province.setVisibility(View.VISIBLE);
                    tv_province.setText(addressList.get(i).getRegionName());
                    nation.setRegionId(addressList.get(i).getRegionId());
                    nation.setRegionName(addressList.get(i).getRegionName());
                    addressList.clear();
                    adapter.notifyDataSetChanged();
                    CommonModule.getInstance().getRegion(new ResultHandler(1), nation.getRegionId());
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Finishes without setResult, so the caller receives RESULT_CANCELED and no extras;
        // tv_delete does the same.
        finish();
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_select:
                break;
        }

    }
}
