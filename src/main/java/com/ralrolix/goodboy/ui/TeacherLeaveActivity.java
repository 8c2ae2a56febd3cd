/*
 * Shows the current user's leave records as a paged list with pull-to-refresh.
 * OrderGet.getLeaveList is called with a page number from initData, from a pull refresh and from
 * the scroll listener, and every answer comes back to successOrderList or failOrderList. These
 * paths share page, isLoading and datas: page 1 replaces the list, higher pages are appended, and
 * isLoading stops the scroll listener from sending a second request while one is pending. Tapping
 * a row opens DealLeaveActivity with that record's fields.
 */
package com.ralrolix.goodboy.ui;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrolix.goodboy.App;
import com.ralrolix.goodboy.R;
import com.ralrolix.goodboy.adapters.LeaveAdapter;
import com.ralrolix.goodboy.network.OrderGet;
import com.ralrolix.goodboy.view.OrderListView;
import com.ralrolix.goodboy.widget.MySwipeRefreshLayout;
import com.jaeger.library.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * OnTopClickListener is registered on the adapter in initView, so row taps reach onTopClick.
 */
@EActivity(R.layout.activity_leave)
public class TeacherLeaveActivity extends BaseActivity implements OrderListView, LeaveAdapter.OnTopClickListener{
    @ViewById(R.id.leave_recycler)
    RecyclerView recyclerView;
    @ViewById(R.id.leave_swipelayout)
    MySwipeRefreshLayout mySwipeRefreshLayout;
    @ViewById(R.id.head_title_tv)
    TextView titleTv;
    @ViewById(R.id.back_rl)
    RelativeLayout backRl;
    /**
     * The header's text, arrow and spinner are kept in fields so the pull callbacks can switch
     * between them.
     */
    private TextView textView;
    private ImageView imageView;
    private ProgressBar progressBar;
    private LeaveAdapter leaveAdapter;
    /**
     * Page last requested; while it is 1, the next result replaces the list instead of adding to
     * it.
     */
    private int page = 1;
    /**
     * Handed to LeaveAdapter; successOrderList clears and fills it together with the adapter.
     */
    private List<Map<String, Object>> datas = new ArrayList<>();
    @ViewById(R.id.no_data_rl)
    RelativeLayout nodataRl;
    @ViewById(R.id.no_data_tv)
    TextView nodataTv;
    /**
     * Blocks further next-page requests while one is pending, and after an empty later page, as no
     * more pages follow. Any other result or a failure clears it.
     */
    private boolean isLoading = false;

    @Override
    public void before() {
        super.before();
    }

    @Override
    public void initView() {
        StatusBarUtil.setColor(this, -2, 1);
        StatusBarUtil.setLightMode(this);
        nodataTv.setText("暂无请假记录");
        titleTv.setText("请假记录");
        // The header layout is inflated here and given to the refresh layout; it starts with the
        // arrow shown and the spinner hidden.
        View view = LayoutInflater.from(mySwipeRefreshLayout.getContext()).inflate(R.layout.layout_head, null);
        progressBar = (ProgressBar) view.findViewById(R.id.pb_view);
        textView = (TextView) view.findViewById(R.id.text_view);
        textView.setText("下拉刷新");
        imageView = (ImageView) view.findViewById(R.id.image_view);
        imageView.setVisibility(View.VISIBLE);
        imageView.setImageResource(R.mipmap.refresh_image);
        progressBar.setVisibility(View.GONE);
        mySwipeRefreshLayout.setHeaderView(view);
        mySwipeRefreshLayout.setOnPullRefreshListener(new MySwipeRefreshLayout.OnPullRefreshListener() {
            @Override
            public void onRefresh() {
                textView.setText("正在刷新");
                imageView.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                // Resetting to 1 makes successOrderList clear the old rows instead of appending to
                // them. No next page is asked for until it arrives.
                page = 1;
                isLoading = true;
                new OrderGet().getLeaveList(App.getUserid(), 0, page, TeacherLeaveActivity.this);
            }

            @Override
            public void onPullDistance(int distance) {
                System.out.println("debug:distance = " + distance);
            }

            @Override
            public void onPullEnable(boolean enable) {
                // Once the pull reaches the refresh point, the text changes and the arrow turns
                // 180 degrees; going back below it undoes both.
                textView.setText(enable ? "松开刷新" : "下拉刷新");
                imageView.setVisibility(View.VISIBLE);
                imageView.setRotation(enable ? 180 : 0);
            }
        });
        leaveAdapter = new LeaveAdapter(datas, this);
        recyclerView.setAdapter(leaveAdapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Load the next page once the last visible item is close to the end of the list
                if (!isLoading) {
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    View view = recyclerView.getChildAt(recyclerView.getChildCount() - 1);
                    // The last attached child is the lowest visible row: with 20 items and row 16
                    // last visible, 20 - 16 = 4 is under 5, so the next page is requested.
                    int lastVisiblePosition = recyclerView.getChildAdapterPosition(view);
                    if (adapter.getItemCount() - lastVisiblePosition < 5) {
                        // Set before the request so that further scroll events while it is pending
                        // are ignored.
                        isLoading = true;
                        page++;
                        new OrderGet().getLeaveList(App.getUserid(), 0, page, TeacherLeaveActivity.this);
                    }
                }
            }
        });
        leaveAdapter.setOnTopClickListener(this);
    }

    @Override
    public void initData() {
        // The first request uses the field's starting page of 1, so its result takes the path that
        // clears the list.
        new OrderGet().getLeaveList(App.getUserid(), 0, page, this);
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
    public void successOrderList(List<Map<String, Object>> orderList) {
        if (orderList != null){
            // Page 1 means a first load or a refresh: old rows are dropped, and the no-data view
            // is shown only when this first page is empty.
            if (page == 1){
                leaveAdapter.clear();
                datas.clear();
                if (orderList.size() == 0){
                    nodataRl.setVisibility(View.VISIBLE);
                }else{
                    nodataRl.setVisibility(View.GONE);
                }
            }
            datas.addAll(orderList);
            leaveAdapter.addAll(orderList);
        }
        // These run for a null list too, so the refresh indicator is stopped on every successful
        // answer.
        mySwipeRefreshLayout.setRefreshing(false);
        progressBar.setVisibility(View.GONE);
        // Page 3 returning 0 rows leaves isLoading true, which ends paging until a refresh sets
        // page back to 1; page 1 returning 0 rows, a null list, or any page with rows clears it.
        isLoading = page > 1 && orderList != null && orderList.size() == 0;
    }

    @Override
    public void failOrderList(String e) {
        mySwipeRefreshLayout.setRefreshing(false);
        progressBar.setVisibility(View.GONE);
        // A failed next page is taken back, so that the next scroll asks for it again.
        if (page > 1) {
            page--;
        }
        isLoading = false;
    }

    @Override
    public void onTopClick(Map<String, Object> entity) {
        // Each extra is the map value turned into text, so a missing key is passed as the text
        // "null".
        startActivity(DealLeaveActivity_.intent(this).extra("orderId", entity.get("id") + "")
                .extra("content", entity.get("leave_content") + "")
                .extra("teacherName", entity.get("real_name") + "")
                .extra("time", entity.get("leave_time") + "")
                .extra("studentName", entity.get("leave_name") + "").get());
    }
}
