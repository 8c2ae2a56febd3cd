/*
 * Shows the signed-in user's course orders, with labels for total, done and remaining lesson
 * hours. initView starts two independent requests. OrderGet loads the order list and answers on
 * successOrderList or failOrderList. StudentGet loads the family profile and answers on
 * successProfile, which fills the three labels. The activity also registers itself as the
 * adapter's top-click listener.
 */
package com.ralrolix.goodboy.ui;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrolix.goodboy.App;
import com.ralrolix.goodboy.R;
import com.ralrolix.goodboy.adapters.OrderAdapter;
import com.ralrolix.goodboy.network.OrderGet;
import com.ralrolix.goodboy.network.StudentGet;
import com.ralrolix.goodboy.view.OrderListView;
import com.ralrolix.goodboy.view.StudentProfileView;
import com.jaeger.library.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_my_order)
public class MyOrderActivity extends BaseActivity implements OrderListView, OrderAdapter.OnTopClickListener, StudentProfileView {

    @ViewById(R.id.order_list_recycler)
    RecyclerView recyclerView;
    @ViewById(R.id.no_data_rl)
    RelativeLayout nodataRl;
    @ViewById(R.id.all_course_tv)
    TextView allTv;
    @ViewById(R.id.sheng_course_tv)
    TextView shengTv;
    @ViewById(R.id.done_course_tv)
    TextView doneTv;

    @ViewById(R.id.back_rl)
    RelativeLayout backRl;

    private OrderAdapter orderAdapter;

    private int page = 1;
    private List<Map<String,Object>> datas = new ArrayList<>();
    private String teacherId = "";
    private boolean isLoading = false;

    @ViewById(R.id.head_title_tv)
    TextView titleTv;

    @Override
    public void before() {
        super.before();
    }

    @Override
    public void initView() {
        StatusBarUtil.setColor(this,0xfffffffe,1);
        StatusBarUtil.setLightMode(this);
        titleTv.setText("我的课次");

        orderAdapter = new OrderAdapter(datas,this);
        recyclerView.setAdapter(orderAdapter);
        // Orders are requested in initView, right after the adapter is attached, and page 1 is
        // asked for directly.
        new OrderGet().getOrders(App.getUserid(),1,this);

        orderAdapter.setOnTopClickListener(this);

        new StudentGet().getFamilyProfile(App.getUserid(),this);
    }

    @Override
    public void initListener() {

        backRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void successOrderList(List<Map<String, Object>> maps) {
        if (maps != null){
            // page is not changed anywhere in this class, so every reply takes this branch and
            // replaces the whole list.
            if (page == 1){
                orderAdapter.clear();
                datas.clear();

                if (maps.size() == 0){
                    // The empty panel is shown only when the reply holds no orders, and hidden
                    // otherwise.
                    nodataRl.setVisibility(View.VISIBLE);
                }else {
                    nodataRl.setVisibility(View.GONE);
                }
            }
            datas.addAll(maps);
            // The adapter receives rows through its own addAll, while datas, the list it was built
            // with, is kept in step.
            orderAdapter.addAll(maps);
        }

        isLoading = false;
    }

    @Override
    public void failOrderList(String msg) {
        // A failure only shows the message; the list and the empty panel stay as they were.
        Toast.makeText(this,msg,Toast.LENGTH_SHORT).show();
    }


    @Override
    public void onTopClick(Map<String, Object> entity) {

    }

    @Override
    public void successProfile(Map<String, Object> map) {
        // Each label is set only when the string form of its field is non-empty; otherwise the
        // layout's text stays. Example: number 12 gives 全部课程：12课时.
        if (!TextUtils.isEmpty(""+map.get("number"))){
            allTv.setText("全部课程："+map.get("number")+"课时");
        }
        if (!TextUtils.isEmpty(""+map.get("number_done"))){
            doneTv.setText("已学课程："+map.get("number_done")+"课时");
        }
        if (!TextUtils.isEmpty(""+map.get("number_overplus"))){
            shengTv.setText("剩余课程："+map.get("number_overplus")+"课时");
        }
    }

    @Override
    public void failProfile(String msg) {

    }
}
