/*
 * Shows a teacher's homework list as a paged, pull-to-refresh list, each item opening a course
 * detail screen. Pull-to-refresh, a near-end scroll listener, initData and an "update" bus event
 * all request pages through TeacherGet.getWorkList with this fragment as callback. Replies land in
 * successWorkList or failWorkList, which share the page and isLoading state with the scroll
 * listener. The bus registration made in before() is removed in onDestroy.
 */
package com.ralrolix.goodboy.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrolix.goodboy.App;
import com.ralrolix.goodboy.R;
import com.ralrolix.goodboy.adapters.WorkCompleteAdapter;
import com.ralrolix.goodboy.network.TeacherGet;
import com.ralrolix.goodboy.ui.CourseDetailActivity_;
import com.ralrolix.goodboy.view.WorkView;
import com.ralrolix.goodboy.widget.MySwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

@EFragment(R.layout.fragment_work_complete)
public class TeacherWorkComendFragment extends MyBaseFragment implements WorkView, WorkCompleteAdapter.OnTopClickListener {
    @ViewById(R.id.work_complete_swipe)
    MySwipeRefreshLayout mySwipeRefreshLayout;
    @ViewById(R.id.work_complete_recycler)
    RecyclerView recyclerView;
    @ViewById(R.id.no_data_rl)RelativeLayout nodataRl;
    @ViewById(R.id.no_data_tv)TextView nodataTv;
    private ProgressBar progressBar;
    private ImageView imageView;
    private TextView textView;
    /**
     * Current page. Set back to 1 for refreshes and rolled back when a paging request fails, so it
     * tracks the last page shown.
     */
    private int page = 1;
    private boolean isLoading = false;
    private List<Map<String, Object>> datas = new ArrayList<>();
    private WorkCompleteAdapter workCompleteAdapter;

    @Override
    public void before() {
        super.before();
        EventBus.getDefault().register(this);
    }

    @Override
    public void initView() {
        nodataTv.setText("暂无作业");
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
                page = 1;
                // Every list request in this class passes the same constant 1 and differs only in
                // page.
                new TeacherGet().getWorkList(App.getUserid(), 1, page, TeacherWorkComendFragment.this);
            }

            @Override
            public void onPullDistance(int distance) {
                System.out.println("debug:distance = " + distance);
            }

            @Override
            public void onPullEnable(boolean enable) {
                textView.setText(enable ? "松开刷新" : "下拉刷新");
                imageView.setVisibility(View.VISIBLE);
                imageView.setRotation(enable ? 180 : 0);
            }
        });

        workCompleteAdapter = new WorkCompleteAdapter(datas, getActivity());
        recyclerView.setAdapter(workCompleteAdapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (!isLoading) {
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    View lastView = recyclerView.getChildAt(recyclerView.getChildCount() - 1);
                    int lastposition = recyclerView.getChildAdapterPosition(lastView);
                    // Same near-end rule as a threshold of 5 remaining items: with 12 items and
                    // last visible position 8, 12 - 8 = 4 triggers the next page.
                    if (adapter.getItemCount() - lastposition < 5) {
                        isLoading = true;
                        page++;
                        new TeacherGet().getWorkList(App.getUserid(), 1, page, TeacherWorkComendFragment.this);
                    }
                }
            }
        });
        workCompleteAdapter.setOnTopClickListener(this);
    }

    @Override
    public void initData() {
        new TeacherGet().getWorkList(App.getUserid(), 1, page, this);
    }

    /**
     * The event payload is ignored; any "update" post reloads from page 1, so the reply replaces
     * the list.
     */
    @Subscriber(tag = "update")
    public void updateWork(String upadte) {
        page = 1;
        new TeacherGet().getWorkList(App.getUserid(), 1, page, this);
    }

    @Override
    public void successWorkList(List<Map<String, Object>> maps) {
        if (maps != null) {
            // On page 1 the old items are dropped from both the backing list and the adapter, and
            // the empty placeholder is shown only when the reply has no items.
            if (page == 1) {
                workCompleteAdapter.clear();
                datas.clear();
                if (maps.size()==0){
                    nodataRl.setVisibility(View.VISIBLE);
                }else {
                    nodataRl.setVisibility(View.GONE);
                }
            }
            datas.addAll(maps);
            workCompleteAdapter.addAll(maps);

        }
        mySwipeRefreshLayout.setRefreshing(false);
        progressBar.setVisibility(View.GONE);
        isLoading = false;
    }

    /**
     * Undoes a failed paging step so the next scroll asks for the same page again. For example, a
     * failed page-3 load sets page back to 2, and the next trigger requests 3. A failed refresh
     * leaves page at 1 because isLoading is false then.
     */
    @Override
    public void failWorkList(String s) {
        mySwipeRefreshLayout.setRefreshing(false);
        progressBar.setVisibility(View.GONE);
        if (isLoading) {
            isLoading = false;
            page--;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Opens the course detail for the tapped item. Each extra is built by string concatenation, so
     * a missing key becomes "null".
     */
    @Override
    public void onTopClick(Map<String, Object> map) {
        startActivity(CourseDetailActivity_.intent(getActivity())
                .extra("orderId", "" + map.get("id"))
                .extra("imageUrl", "" + map.get("head_pic"))
                .extra("teacherName", "" + map.get("realname"))
                .extra("order", "" + map.get("order"))
                .get());
    }
}
