/*
 * Shows the user's leave records as a paged list, with pull-to-refresh and loading of further
 * pages on scroll. page and isLoading are shared by the pull listener, the scroll listener and the
 * two result callbacks. A request sets isLoading, and successOrderList or failOrderList settles it
 * again. Page 1 replaces the list and later pages are appended. The header's text button opens
 * TakeLeaveActivity_.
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

@EActivity(R.layout.activity_leave)
public class LeaveActivity extends BaseActivity implements OrderListView {

    @ViewById(R.id.save_tv)
    TextView saveTv;
    @ViewById(R.id.back_rl)
    RelativeLayout backRl;
    @ViewById(R.id.head_title_tv)
    TextView titleTv;
    @ViewById(R.id.leave_recycler)
    RecyclerView recyclerView;
    @ViewById(R.id.no_data_rl)
    RelativeLayout nodataRl;
    @ViewById(R.id.no_data_tv)
    TextView nodataTv;
    @ViewById(R.id.leave_swipelayout)
    MySwipeRefreshLayout mySwipeRefreshLayout;

    /**
     * These three views belong to the pull header inflated in initView; the pull listener and the
     * result callbacks switch them between the idle, release and refreshing states.
     */
    private TextView textView;
    private ProgressBar progressBar;
    private ImageView imageView;
    private LeaveAdapter leaveAdapter;
    /**
     * The last page requested; it is read back when the result arrives to decide whether to
     * replace the list or append to it.
     */
    private int page = 1;
    private List<Map<String, Object>> datas = new ArrayList<>();
    /**
     * Blocks the scroll listener from asking for another page while a request is on its way.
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
        saveTv.setText("请假");
        saveTv.setTextColor(getResources().getColor(R.color.teacher_red_color));
        View v = LayoutInflater.from(mySwipeRefreshLayout.getContext()).inflate(R.layout.layout_head, null);
        progressBar = (ProgressBar) v.findViewById(R.id.pb_view);
        textView = (TextView) v.findViewById(R.id.text_view);
        textView.setText("下拉刷新");
        imageView = (ImageView) v.findViewById(R.id.image_view);
        imageView.setVisibility(View.VISIBLE);
        imageView.setImageResource(R.mipmap.refresh_image);
        progressBar.setVisibility(View.GONE);

        mySwipeRefreshLayout.setHeaderView(v);
        mySwipeRefreshLayout.setOnPullRefreshListener(new MySwipeRefreshLayout.OnPullRefreshListener() {
            @Override
            public void onRefresh() {
                textView.setText("正在刷新");
                imageView.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                // A refresh starts over from page 1, which makes successOrderList replace the list
                // instead of appending to it; no next page is asked for until it arrives.
                page = 1;
                isLoading = true;
                new OrderGet().getLeaveList(App.getUserid(), 1, page, LeaveActivity.this);
            }

            @Override
            public void onPullDistance(int distance) {
                System.out.println("debug:distance = " + distance);
            }

            @Override
            public void onPullEnable(boolean enable) {
                textView.setText(enable ? "松开刷新" : "下拉刷新");
                imageView.setVisibility(View.VISIBLE);
                // The arrow turns 180 degrees once the pull is far enough that releasing starts a
                // refresh.
                imageView.setRotation(enable ? 180 : 0);
            }
        });
        leaveAdapter = new LeaveAdapter(datas, this);
        recyclerView.setAdapter(leaveAdapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // 接近列表末尾时加载下一页
                if (!isLoading) {
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    View footView = recyclerView.getChildAt(recyclerView.getChildCount() - 1);
                    int position = recyclerView.getChildAdapterPosition(footView);

                    if ((adapter.getItemCount() - position) < 5) {
                        isLoading = true;
                        page++;
                        new OrderGet().getLeaveList(App.getUserid(), 1, page, LeaveActivity.this);
                    }
                }
            }
        });
    }

    @Override
    public void initData() {
        // The first load uses page 1, so successOrderList builds the list from scratch.
        new OrderGet().getLeaveList(App.getUserid(), 1, page, this);
    }

    @Override
    public void initListener() {
        backRl.setOnClickListener(v -> finish());
        saveTv.setOnClickListener(v -> startActivity(TakeLeaveActivity_.intent(this).get()));
    }

    @Override
    public void successOrderList(List<Map<String, Object>> orderList) {
        // A null list changes no rows but still ends the refresh and clears isLoading. An empty
        // later page means no more pages follow, so isLoading stays set until page 1 comes again.
        if (orderList != null) {
            if (page == 1) {
                leaveAdapter.clear();
                // datas and the adapter are cleared and filled side by side. The empty placeholder
                // is decided only on page 1, so an empty later page never shows it.
                datas.clear();
                if (orderList.size() == 0) {
                    nodataRl.setVisibility(View.VISIBLE);
                } else {
                    nodataRl.setVisibility(View.GONE);
                }
            }
            datas.addAll(orderList);
            leaveAdapter.addAll(orderList);
        }
        mySwipeRefreshLayout.setRefreshing(false);
        progressBar.setVisibility(View.GONE);
        isLoading = page > 1 && orderList != null && orderList.size() == 0;

    }

    @Override
    public void failOrderList(String error) {
        // Every failure stops the refresh spinner and the header's progress bar, so the header
        // does not stay in the refreshing state.
        mySwipeRefreshLayout.setRefreshing(false);
        progressBar.setVisibility(View.GONE);
        // A failed next page is taken back, so that the next scroll asks for it again.
        if (page > 1) {
            page--;
        }
        isLoading = false;
    }
}
