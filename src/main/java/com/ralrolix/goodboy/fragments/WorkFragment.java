/*
 * Shows the current user's work list as a paged RecyclerView with pull-to-refresh and load-more.
 * initView builds the refresh header and scroll listener, initData asks StudentGet for the first
 * page, and StudentGet reports back through the WorkView callbacks successWorkList and
 * failWorkList. The fields page, isLoading and datas are shared by the refresh listener, the
 * scroll listener, the callbacks and the "update" event handler. The fragment registers with
 * EventBus in before and unregisters in onDestroy, so the event handler only runs between those
 * two calls.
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
import com.ralrolix.goodboy.adapters.WorkNotAdapter;
import com.ralrolix.goodboy.network.StudentGet;
import com.ralrolix.goodboy.ui.DoWorkActivity_;
import com.ralrolix.goodboy.view.WorkView;
import com.ralrolix.goodboy.widget.MySwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

@EFragment(R.layout.fragment_blank)
public class WorkFragment extends MyBaseFragment implements WorkView, WorkNotAdapter.OnTopClickListener {
    @ViewById(R.id.work_not_swipe)
    MySwipeRefreshLayout mySwipeRefreshLayout;
    @ViewById(R.id.work_not_recycler)
    RecyclerView recyclerView;
    @ViewById(R.id.no_data_rl)
    RelativeLayout nodataRl;
    @ViewById(R.id.no_data_tv)
    TextView nodataTv;

    private WorkNotAdapter workNotAdapter;
    /**
     * One-based page number of the last request: refresh and the "update" event reset it to 1,
     * load-more raises it, and a failed load-more lowers it again.
     */
    private int page = 1;
    /**
     * Kept in step with the adapter, because successWorkList clears and extends both lists
     * together.
     */
    private List<Map<String, Object>> datas = new ArrayList<>();

    private ProgressBar progressBar;
    private TextView textView;
    private ImageView imageView;
    /**
     * Set only by the scroll listener and cleared by both callbacks, so at most one
     * scroll-triggered request runs at a time; a pull-to-refresh does not set it.
     */
    private boolean isLoading = false;

    @Override
    public void before() {
        super.before();
        EventBus.getDefault().register(this);
    }

    @Override
    public void initView() {
        nodataTv.setText("暂无作业");
        // The header is inflated with no parent because setHeaderView attaches it to the refresh
        // layout.
        final View view = LayoutInflater.from(mySwipeRefreshLayout.getContext()).inflate(R.layout.layout_head, null);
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
                // Resetting to page 1 makes successWorkList replace the list instead of appending
                // to it.
                page = 1;
                new StudentGet().getWorkList(App.getUserid(), 0, page, WorkFragment.this);
            }

            @Override
            public void onPullDistance(int distance) {
                System.out.println("debug:distance = " + distance);
            }

            @Override
            public void onPullEnable(boolean enable) {
                // enable is true once the pull has passed the release point, and the arrow turns
                // 180 degrees to show this.
                textView.setText(enable ? "松开刷新" : "下拉刷新");
                imageView.setVisibility(View.VISIBLE);
                imageView.setRotation(enable ? 180f : 0f);
            }
        });

        workNotAdapter = new WorkNotAdapter(datas, getActivity());
        recyclerView.setAdapter(workNotAdapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (!isLoading) {
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    // The last attached child is the bottom visible row, and its adapter position
                    // shows how near the end of the data the user has scrolled.
                    View lastView = recyclerView.getChildAt(recyclerView.getChildCount() - 1);
                    int lastPosition = recyclerView.getChildAdapterPosition(lastView);
                    // load the next page when close to the end of the list
                    if (adapter.getItemCount() - lastPosition < 5) {
                        isLoading = true;
                        page++;
                        new StudentGet().getWorkList(App.getUserid(), 0, page, WorkFragment.this);
                    }
                }
            }
        });
        workNotAdapter.setOnTopClickListener(this);
    }

    @Override
    public void initData() {
        // The first load uses the page field's starting value of 1 and the same second argument,
        // 0, as every other call here.
        new StudentGet().getWorkList(App.getUserid(), 0, page, this);
    }

    @Override
    public void successWorkList(List<Map<String, Object>> maps) {
        // A null result leaves the list as it is, but the indicators and the loading flag below
        // are still reset.
        if (maps != null) {
            // Only a first-page result clears the old items, and it alone decides whether the
            // empty-state panel is shown.
            if (page == 1) {
                workNotAdapter.clear();
                datas.clear();
                if (maps.size() == 0) {
                    nodataRl.setVisibility(View.VISIBLE);
                } else {
                    nodataRl.setVisibility(View.GONE);
                }
            }
            // Later pages are appended after the items already loaded.
            datas.addAll(maps);
            workNotAdapter.addAll(maps);
        }
        mySwipeRefreshLayout.setRefreshing(false);
        progressBar.setVisibility(View.GONE);
        isLoading = false;
    }

    @Override
    public void failWorkList(String msg) {
        mySwipeRefreshLayout.setRefreshing(false);
        progressBar.setVisibility(View.GONE);
        // Only a failed load-more rolls the page back. For example, if page 3 fails, page becomes
        // 2 and the next scroll near the end asks for page 3 again; a failed refresh leaves page
        // at 1.
        if (isLoading) {
            isLoading = false;
            page--;
        }
    }

    @Override
    public void onTopClick(Map<String, Object> entity) {
        // The id is turned into a string by concatenation, so an item with no "id" entry passes
        // the text "null".
        startActivity(DoWorkActivity_.intent(this).extra("orderId",  entity.get("id")+ "").get());
    }

    @Subscriber(tag = "update")
    public void updateWork(String msg) {
        // Any event posted with the "update" tag reloads from page 1, and the reply replaces the
        // whole list.
        page = 1;
        new StudentGet().getWorkList(App.getUserid(), 0, page, this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
