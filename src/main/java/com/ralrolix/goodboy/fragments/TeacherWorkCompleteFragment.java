/*
 * Shows a teacher's work list in pages, fetched by TeacherGet.getWorkList with this fragment as
 * the WorkView callback and a fixed status argument of 2. The first page is loaded by initData, by
 * pull-to-refresh and by an EventBus event tagged "update". Scrolling near the end loads further
 * pages. All of these share the page counter, which successWorkList uses to choose between
 * replacing and appending. Tapping an item's top area opens the course detail screen.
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
public class TeacherWorkCompleteFragment extends MyBaseFragment implements WorkView, WorkCompleteAdapter.OnTopClickListener {
    @ViewById(R.id.work_complete_recycler)
    RecyclerView recyclerView;
    @ViewById(R.id.work_complete_swipe)
    MySwipeRefreshLayout mySwipeRefreshLayout;
    @ViewById(R.id.no_data_tv)
    TextView nodataTv;
    @ViewById(R.id.no_data_rl)
    RelativeLayout nodataRl;

    private WorkCompleteAdapter workCompleteAdapter;

    /**
     * A 1-based page number sent with every request. A value of 1 tells successWorkList to clear
     * the list before adding rows.
     */
    private int page = 1;
    private List<Map<String, Object>> datas = new ArrayList<>();
    /**
     * Set when a scroll-triggered page load starts and cleared in successWorkList, or in
     * failWorkList, which also takes page back. While it is set, scrolling sends no further page
     * request.
     */
    private boolean isLoading = false;

    private ProgressBar progressBar;
    private ImageView imageView;
    private TextView textView;


    /**
     * Registers with the default EventBus so updateWork receives "update" events; onDestroy
     * unregisters, so the two calls stay paired.
     */
    @Override
    public void before() {
        super.before();
        EventBus.getDefault().register(this);
    }

    @Override
    public void initView() {
        nodataTv.setText("暂无作业");

        // The header is inflated without a parent and handed to the refresh layout. Its progress
        // bar, text and arrow are kept in fields because the refresh listener and successWorkList
        // change them later.
        View headView = LayoutInflater.from(mySwipeRefreshLayout.getContext()).inflate(R.layout.layout_head, null);
        progressBar = (ProgressBar) headView.findViewById(R.id.pb_view);
        textView = (TextView) headView.findViewById(R.id.text_view);
        textView.setText("下拉刷新");
        imageView = (ImageView) headView.findViewById(R.id.image_view);
        imageView.setVisibility(View.VISIBLE);
        imageView.setImageResource(R.mipmap.refresh_image);
        progressBar.setVisibility(View.GONE);

        mySwipeRefreshLayout.setHeaderView(headView);
        mySwipeRefreshLayout.setOnPullRefreshListener(new MySwipeRefreshLayout.OnPullRefreshListener() {

            @Override
            public void onRefresh() {
                textView.setText("正在刷新");
                imageView.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);

                // Resetting to 1 before the request makes successWorkList drop the old rows
                // instead of appending to them.
                page = 1;
                new TeacherGet().getWorkList(App.getUserid(), 2, page, TeacherWorkCompleteFragment.this);
            }

            @Override
            public void onPullDistance(int distance) {
                System.out.println("debug:distance = " + distance);
            }

            @Override
            public void onPullEnable(boolean enable) {
                textView.setText(enable ? "松开刷新" : "下拉刷新");
                imageView.setVisibility(View.VISIBLE);
                // The arrow turns 180 degrees once the pull is far enough to refresh, and back to
                // 0 otherwise.
                imageView.setRotation(enable ? 180 : 0);
            }
        });

        workCompleteAdapter = new WorkCompleteAdapter(datas, getActivity());
        recyclerView.setAdapter(workCompleteAdapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Allows one scroll-triggered page request at a time; without this guard each
                // scroll event near the end would raise page again.
                if (isLoading)
                    return;
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                View view = recyclerView.getChildAt(recyclerView.getChildCount() - 1);
                int lastPosition = recyclerView.getChildAdapterPosition(view);
                // Fewer than five items past the last visible child triggers the next page. For
                // example, with 20 items and the last child at position 16, 20 - 16 = 4 requests
                // page 2.
                if ((adapter.getItemCount() - lastPosition) < 5) {
                    isLoading = true;
                    page++;
                    new TeacherGet().getWorkList(App.getUserid(), 2, page, TeacherWorkCompleteFragment.this);
                }
            }
        });

        workCompleteAdapter.setOnTopClickListener(this);
    }

    @Override
    public void initData() {
        new TeacherGet().getWorkList(App.getUserid(), 2, page, this);
    }

    @Subscriber(tag = "update")
    public void updateWork(String meg) {
        page = 1;
        new TeacherGet().getWorkList(App.getUserid(), 2, page, this);
    }

    @Override
    public void successWorkList(List<Map<String, Object>> maps) {
        if (maps != null) {
            if (page == 1) {
                workCompleteAdapter.clear();
                datas.clear();

                if (maps.size() == 0)
                    nodataRl.setVisibility(View.VISIBLE);
                else
                    nodataRl.setVisibility(View.GONE);
            }

            datas.addAll(maps);
            workCompleteAdapter.addAll(maps);
        }

        // Runs even when maps is null, so every success callback stops the spinner and clears
        // isLoading.
        mySwipeRefreshLayout.setRefreshing(false);
        progressBar.setVisibility(View.GONE);
        isLoading = false;
    }

    @Override
    public void failWorkList(String msg) {
        mySwipeRefreshLayout.setRefreshing(false);
        progressBar.setVisibility(View.GONE);
        // Only a failed scroll load steps page back. A failure loading page 3 leaves page at 2, so
        // the next scroll asks for 3 again, while a failed refresh keeps page at 1.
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

    @Override
    public void onTopClick(Map<String, Object> entity) {
        // Each extra is built by string concatenation, so a key missing from the map is passed as
        // the text "null".
        startActivity(CourseDetailActivity_.intent(getActivity()).extra("orderId", "" + entity.get("id")).extra("imageUrl", "" + entity.get("head_pic")).extra("teacherName", "" + entity.get("realname")).extra("order", "" + entity.get("order")).get());
    }
}
