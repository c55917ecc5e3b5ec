/*
 * Picks a province and then a city from the local region table, using two stacked lists. Tapping a
 * province loads its active children into the second list and makes that list the visible level.
 * Tapping a city shows the confirm text and sets the title to both names. The back button steps up
 * one level or closes the screen, and the OK button broadcasts the chosen pair through EventBus
 * before closing.
 */
package com.elvanix.patient.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.elvanix.patient.R;
import com.elvanix.patient.adapter.PCCListViewAdapter;
import com.elvanix.patient.db.RegionDao;
import com.elvanix.patient.entity.PCCEvent;
import com.elvanix.patient.entity.Region;
import com.elvanix.patient.util.BaseActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class PCCActivity extends BaseActivity {
    @ViewInject(R.id.tv_title_center)
    TextView tvTitle;
    @ViewInject(R.id.t_right_tv)
    TextView tvRight;
    @ViewInject(R.id.lv1)
    ListView lv1;
    @ViewInject(R.id.lv2)
    ListView lv2;
    @ViewInject(R.id.lv3)
    ListView lv3;

    Context context;
    RegionDao regionDao;

    /**
     * Backing lists for the levels: list1 holds active regions with level type "1", and list2
     * holds the children of the chosen province.
     */
    ArrayList<Region> list1 = new ArrayList<>();
    ArrayList<Region> list2 = new ArrayList<>();
    ArrayList<Region> list3 = new ArrayList<>();

    PCCListViewAdapter adapter1;
    PCCListViewAdapter adapter2;
    PCCListViewAdapter adapter3;

    /**
     * 选中省份  市区
     */
    Region province;
    Region city;
    Region count;

    /**
     * Level currently shown, 1 for provinces and 2 for cities; onClickBack reads it to decide
     * whether to close the screen or step back.
     */
    int viewstatus = 1;
    @OnClick(R.id.tv_back)
    public void onClickBack(View v){
        // From level 1 the screen closes. From level 2 the province list returns, the confirm text
        // is hidden and the default title is restored.
        switch (viewstatus){
            case 1:
                defaultFinish();
                break;
            case 2:
                lv1.setVisibility(View.VISIBLE);
                lv2.setVisibility(View.GONE);
                lv3.setVisibility(View.GONE);
                tvRight.setVisibility(View.GONE);
                tvTitle.setText("地区选择");
                viewstatus = 1;
                break;
            case 3:
                lv1.setVisibility(View.GONE);
                lv2.setVisibility(View.VISIBLE);
                lv3.setVisibility(View.GONE);
                viewstatus = 2;
                break;
        }
    }

    @OnClick(R.id.tv_pcc_ok)
    public void onClickOk(View v){
        // Posts the current province and city. A value not yet picked is sent as null, and city
        // keeps an earlier pick after a new province is chosen until another city is tapped.
        EventBus.getDefault().post(new PCCEvent(province,city));
        defaultFinish();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pcc);
        ViewUtils.inject(this);
        tvTitle.setText("地区选择");
        context = this;
        LogUtils.d(" 省市区 页面  onCreate");
        initData();
        initView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void initData() {
        regionDao = new RegionDao(this);
    }

    @Override
    public void initView() {
        tvRight.setVisibility(View.GONE);
        tvRight.setText("确定");
        adapter1 = new PCCListViewAdapter(context,list1);
        lv1.setAdapter(adapter1);

        adapter2 = new PCCListViewAdapter(context,list2);
        lv2.setAdapter(adapter2);

        // Filled after the adapter has been set, from active rows whose level type is "1".
        list1.addAll(regionDao.getListByLevelTypeAndisActived("1"));

        lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                // Choosing a province hides the confirm text until a city is picked again.
                tvRight.setVisibility(View.GONE);
                province = list1.get(position);
                tvTitle.setText(province.getRegionName());
                lv1.setVisibility(View.GONE);
                lv2.setVisibility(View.VISIBLE);
                lv3.setVisibility(View.GONE);
                viewstatus = 2;

                //初始化 数据
                list2.clear();
                // Clearing and notifying first empties the city list, so a lookup that returns
                // nothing leaves it blank rather than showing the previous province's cities.
                adapter2.notifyDataSetChanged();

                //添加数据
                list2.addAll(regionDao.getListByParentIdAndisActived(province.getRegionCode()));
                // Children are matched by using the province's region code as their parent id, and
                // only active rows are added.
                adapter2.notifyDataSetChanged();
            }
        });

        lv2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // A city pick keeps the list on level 2 and only updates the selection and the
                // title, which joins the province name and city name with no separator.
                tvRight.setVisibility(View.VISIBLE);
                city = list2.get(position);
                tvTitle.setText(province.getRegionName()+city.getRegionName());
            }
        });
    }
}
