/*
 * Shows one teacher's comments in a paged list with pull-to-refresh. The teacher id comes from the
 * launching intent, and initView loads page 1 through TeacherGet. The scroll listener asks for the
 * next page when the last visible row is within five of the end. Both callbacks share page and
 * isLoading with the refresh and scroll code: page 1 replaces the rows and toggles the empty view,
 * while later pages append.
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
import com.ralrolix.goodboy.adapters.ExampleAdapter;
import com.ralrolix.goodboy.network.TeacherGet;
import com.ralrolix.goodboy.view.CommendListView;
import com.ralrolix.goodboy.widget.MySwipeRefreshLayout;
import com.jaeger.library.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_commend_list)
public class CommendListActivity extends BaseActivity implements CommendListView {
    @ViewById(R.id.back_rl)
    RelativeLayout backRl;
    @ViewById(R.id.head_title_tv)
    TextView titleTv;
    @ViewById(R.id.no_data_rl)
    RelativeLayout nodataRl;
    @ViewById(R.id.no_data_tv)
    TextView nodataTv;
    @ViewById(R.id.commend_list_recycler)
    RecyclerView recyclerView;
    @ViewById(R.id.commend_list_swipelayout)
    MySwipeRefreshLayout swipeRefreshLayout;

    //下拉刷新头部
    private ProgressBar progressBar;
    private ImageView imageView;
    private TextView textView;

    private int page = 1;
    private ExampleAdapter exampleAdapter;
    /**
     * datas and the adapter are cleared and appended together in successCommendList, and the
     * adapter was built on this list.
     */
    private List<Map<String, Object>> datas = new ArrayList<>();
    private String teacherId = "";
    private boolean isLoading = false;

    @Override
    public void before() {
        super.before();
        teacherId = getIntent().getStringExtra("teacherId");
    }

    @Override
    public void initView() {
        StatusBarUtil.setColor(this, -2, 1);//顶部状态栏颜色
        StatusBarUtil.setLightMode(this);//亮色状态栏

        titleTv.setText("评论");
        nodataTv.setText("暂无评论");

        // The custom header is inflated with the refresh layout's context and handed to
        // MySwipeRefreshLayout. The pull callbacks below switch its text, arrow and spinner.
        View headView = LayoutInflater.from(swipeRefreshLayout.getContext()).inflate(R.layout.layout_head, null);
        progressBar = (ProgressBar) headView.findViewById(R.id.pb_view);
        textView = (TextView) headView.findViewById(R.id.text_view);
        textView.setText("下拉刷新");
        imageView = (ImageView) headView.findViewById(R.id.image_view);
        imageView.setVisibility(View.VISIBLE);
        imageView.setImageResource(R.mipmap.refresh_image);
        progressBar.setVisibility(View.GONE);
        swipeRefreshLayout.setHeaderView(headView);
        swipeRefreshLayout.setOnPullRefreshListener(new MySwipeRefreshLayout.OnPullRefreshListener() {
            @Override
            public void onRefresh() {
                textView.setText("正在刷新");
                imageView.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                // Resetting to page 1 makes successCommendList replace the list instead of
                // appending to it; no next page is asked for until it arrives.
                page = 1;
                isLoading = true;
                TeacherGet teacherGet = new TeacherGet();
                teacherGet.getCommendList(App.getUserid(), teacherId, page, CommendListActivity.this);
            }

            @Override
            public void onPullDistance(int distance) {
                System.out.println("debug:distance = " + distance);
            }

            @Override
            public void onPullEnable(boolean enable) {
                // Past the release point the arrow turns 180 degrees and the release hint shows;
                // below that point the arrow turns back and the pull hint returns.
                textView.setText(enable ? "松开刷新" : "下拉刷新");
                imageView.setVisibility(View.VISIBLE);
                imageView.setRotation(enable ? 180 : 0);
            }
        });

        exampleAdapter = new ExampleAdapter(datas, this);
        recyclerView.setAdapter(exampleAdapter);
        // Loads page 1, and the answer arrives in successCommendList or failCommendList.
        TeacherGet teacherGet = new TeacherGet();
        teacherGet.getCommendList(App.getUserid(), teacherId, page, this);
    }

    @Override
    public void initListener() {
        backRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only one page request at a time; the flag is cleared when a page arrives or fails,
                // and stays set after an empty later page, as no more pages follow.
                if (!isLoading) {
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    // The last child is the last row laid out on screen, and its adapter position
                    // is compared with the item count. For example, with 20 items and row 16 last
                    // on screen, 20 - 16 = 4 is below 5, so page is raised and the next page is
                    // requested.
                    View lastVisibleView = recyclerView.getChildAt(recyclerView.getChildCount() - 1);
                    int endPosition = recyclerView.getChildAdapterPosition(lastVisibleView);
                    if (adapter.getItemCount() - endPosition < 5) {
                        isLoading = true;
                        page++;
                        TeacherGet teacherGet = new TeacherGet();
                        teacherGet.getCommendList(App.getUserid(), teacherId, page, CommendListActivity.this);
                    }
                }
            }
        });
    }

    @Override
    public void successCommendList(List<Map<String, Object>> list) {
        if (list != null) {
            // Page 1, from the first load or a refresh, replaces the rows and shows the empty view
            // only when it has none. A null list changes no rows on any page.
            if (page == 1) {
                exampleAdapter.clear();
                datas.clear();
                if (list.size() == 0) {
                    nodataRl.setVisibility(View.VISIBLE);
                } else {
                    nodataRl.setVisibility(View.GONE);
                }
            }
            datas.addAll(list);
            exampleAdapter.addAll(list);
        }
        swipeRefreshLayout.setRefreshing(false);
        progressBar.setVisibility(View.GONE);
        // For example, page 3 returning an empty list leaves isLoading true. Page 3 returning 10
        // rows, page 1 returning an empty list, or any null list clears it.
        isLoading = page > 1 && list != null && list.size() == 0;
    }

    @Override
    public void failCommendList(String msg) {
        swipeRefreshLayout.setRefreshing(false);
        progressBar.setVisibility(View.GONE);
        // A failed next page is taken back, so that the next scroll asks for it again.
        if (page > 1) {
            page--;
        }
        isLoading = false;
    }
}
