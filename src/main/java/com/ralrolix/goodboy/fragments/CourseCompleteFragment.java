/*
 * Lists the student's courses from OrderGet.getStudentOrder with status argument 1, adding
 * pull-to-refresh, scroll paging and an empty-state panel. before registers on EventBus and
 * onDestroy unregisters. initView builds the custom refresh header and the scroll listener, and
 * initData loads page 1. Refresh, the update event and scroll paging all issue the same request.
 * successOrderList or failOrderList then settles the shared page, isLoading, list and header
 * state.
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
import com.ralrolix.goodboy.adapters.CourseCompleteAdapter;
import com.ralrolix.goodboy.network.OrderGet;
import com.ralrolix.goodboy.view.OrderListView;
import com.ralrolix.goodboy.widget.MySwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

@EFragment(R.layout.fragment_course_complete)
public class CourseCompleteFragment extends MyBaseFragment implements OrderListView {

    @ViewById(R.id.no_data_rl)
    RelativeLayout nodataRl;
    @ViewById(R.id.no_data_tv)
    TextView nodataTv;
    @ViewById(R.id.course_complete_swipe)
    MySwipeRefreshLayout mySwipeRefreshLayout;
    @ViewById(R.id.course_complete_recycler)
    RecyclerView recyclerView;

    private CourseCompleteAdapter courseCompleteAdapter;
    private int page = 1;
    private List<Map<String, Object>> datas = new ArrayList<>();
    /**
     * True while a scroll-triggered next page is in flight. Refreshes and event reloads never set
     * it.
     */
    private boolean isLoading = false;

    /**
     * Header widgets created in initView. The pull listener and the result callbacks switch them
     * between the arrow and the spinner.
     */
    private ProgressBar progressBar;
    private TextView textView;
    private ImageView imageView;

    @Override
    public void before() {
        super.before();
        EventBus.getDefault().register(this);
    }

    @Override
    public void initView() {
        nodataTv.setText("暂无课程");
        // The header is inflated with no parent. It starts as the arrow with pull-to-refresh text,
        // and the spinner is hidden.
        View view = LayoutInflater.from(mySwipeRefreshLayout.getContext()).inflate(R.layout.layout_head, null);
        progressBar = view.findViewById(R.id.pb_view);
        textView = view.findViewById(R.id.text_view);
        textView.setText("下拉刷新");
        imageView = view.findViewById(R.id.image_view);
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
                // Resetting page to 1 makes successOrderList clear the list and replace it rather
                // than append to it.
                page = 1;
                new OrderGet().getStudentOrder(App.getUserid(),1, page,CourseCompleteFragment.this);

            }

            @Override
            public void onPullDistance(int distance) {
                System.out.println("debug:distance = " + distance);
            }

            @Override
            public void onPullEnable(boolean enable) {
                // Once the pull passes the release point, the text switches to release-to-refresh
                // and the arrow turns 180 degrees. Dropping back below that point reverses both.
                textView.setText(enable ? "松开刷新" : "下拉刷新");
                imageView.setVisibility(View.VISIBLE);
                imageView.setRotation(enable ? 180f : 0);
            }
        });
        courseCompleteAdapter = new CourseCompleteAdapter(datas, getActivity());
        recyclerView.setAdapter(courseCompleteAdapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // isLoading stops overlapping page requests until successOrderList or
                // failOrderList clears it.
                if (!isLoading) {
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    View lastChild = recyclerView.getChildAt(recyclerView.getChildCount() - 1);  // 得到最后一个元素
                    int lastPosition = recyclerView.getChildAdapterPosition(lastChild); // 得到最后一个元素的位置
                    // Fewer than five items past the last visible one triggers the next page. For
                    // example, 10 items with the last visible row at position 6 gives 4, so page+1
                    // is loaded.
                    if (adapter.getItemCount() - lastPosition < 5) {
                        isLoading = true;
                        page++;
                        new OrderGet().getStudentOrder(App.getUserid(),1, page,CourseCompleteFragment.this);

                    }
                }
            }
        });
    }

    @Override
    public void initData() {
        // The first load uses the field default, page 1.
        new OrderGet().getStudentOrder(App.getUserid(),1, page,CourseCompleteFragment.this);
    }

    @Override
    public void successOrderList(List<Map<String, Object>> maps) {
        if (maps != null) {
            // A page-1 result replaces the list and decides the empty panel: zero maps shows it
            // and any maps hide it. Later pages only append.
            if (page == 1) {
                courseCompleteAdapter.clear();
                datas.clear();
                if (maps.size()==0){
                    nodataRl.setVisibility(View.VISIBLE);
                }else {
                    nodataRl.setVisibility(View.GONE);
                }
            }
            datas.addAll(maps);
            courseCompleteAdapter.addAll(maps);
        }
        // Every success, even one with a null list, stops the refresh header and releases the
        // paging guard.
        mySwipeRefreshLayout.setRefreshing(false);
        progressBar.setVisibility(View.GONE);
        isLoading = false;
    }

    @Override
    public void failOrderList(String msg) {
        // Clears the pull-to-refresh indicators so the header stops spinning after a failed
        // request, and takes back a failed next page so that scrolling asks for it again.
        mySwipeRefreshLayout.setRefreshing(false);
        progressBar.setVisibility(View.GONE);
        if (isLoading) {
            isLoading = false;
            page--;
        }
    }

    /**
     * Posting any String on the update tag reloads page 1 and replaces the list. The string itself
     * is not used.
     */
    @Subscriber(tag = "update")
    public void updateCourse(String name) {
        page = 1;
        new OrderGet().getStudentOrder(App.getUserid(),1, page,CourseCompleteFragment.this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in before, so events stop reaching this fragment after it
        // is destroyed.
        EventBus.getDefault().unregister(this);
    }
}
