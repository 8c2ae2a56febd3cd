/*
 * Shows a paged order list for the current user and a studentId fragment argument, with a custom
 * pull-to-refresh header and load-more triggered by scrolling. Every request goes through
 * OrderGet.getTeacherAndStudent with a fixed 1 and the current page, and the results come back to
 * successOrderList or failOrderList. page and isLoading are the shared state. Refresh resets page
 * to 1, scrolling near the end increments page and sets isLoading, and a successful response
 * replaces the list when page is 1, appends otherwise, and clears isLoading.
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
import com.ralrolix.goodboy.adapters.TeacherCompleteAdapter;
import com.ralrolix.goodboy.network.OrderGet;
import com.ralrolix.goodboy.view.OrderListView;
import com.ralrolix.goodboy.widget.MySwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_teacher_complete)
public class TeacherCompleteFragment extends MyBaseFragment  implements OrderListView {

    @ViewById(R.id.course_complete_recycler)
    RecyclerView recyclerView;
    @ViewById(R.id.course_complete_swipe)
    MySwipeRefreshLayout mySwipeRefreshLayout;
    @ViewById(R.id.no_data_rl)
    RelativeLayout nodataRl;
    @ViewById(R.id.no_data_tv)
    TextView nodataTv;


    private TeacherCompleteAdapter teacherCompleteAdapter;
    private List<Map<String, Object>> datas = new ArrayList<>();
    /**
     * Pages are 1-based; page 1 means the response replaces the list rather than extending it.
     */
    private int page = 1;
    /**
     * Blocks further load-more requests while one is pending; it is reset only in
     * successOrderList.
     */
    private boolean isLoading = false;

    private ProgressBar progressBar;
    private TextView textView;
    private ImageView imageView;


    private String studentId="";

    @Override
    public void before() {
        super.before();
        // getArguments() must be non-null here; a missing "studentId" key leaves studentId null.
        studentId=getArguments().getString("studentId");
    }

    @Override
    public void initView() {

        nodataTv.setText("暂无课程");

        View head = LayoutInflater.from(mySwipeRefreshLayout.getContext()).inflate(R.layout.layout_head, null);
        progressBar = (ProgressBar) head.findViewById(R.id.pb_view);
        textView = (TextView) head.findViewById(R.id.text_view);
        textView.setText("下拉刷新");
        imageView = (ImageView) head.findViewById(R.id.image_view);
        imageView.setVisibility(View.VISIBLE);
        imageView.setImageResource(R.mipmap.refresh_image);
        progressBar.setVisibility(View.GONE);
        mySwipeRefreshLayout.setHeaderView(head);
        mySwipeRefreshLayout.setOnPullRefreshListener(new MySwipeRefreshLayout.OnPullRefreshListener() {
            @Override
            public void onRefresh() {
                textView.setText("正在刷新");
                imageView.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                // Resetting to page 1 makes successOrderList clear both the adapter and datas
                // before adding the new results.
                page= 1;
                new OrderGet().getTeacherAndStudent(App.getUserid(),studentId,1,page,TeacherCompleteFragment.this);
            }

            @Override
            public void onPullDistance(int distance) {

                System.out.println("debug:distance = " + distance);
            }

            @Override
            public void onPullEnable(boolean enable) {
                textView.setText(enable ? "松开刷新" : "下拉刷新");
                imageView.setVisibility(View.VISIBLE);
                // The arrow turns 180 degrees once the pull is far enough for a release to
                // refresh, and turns back otherwise.
                imageView.setRotation(enable ? 180 : 0);
            }
        });

        teacherCompleteAdapter =new TeacherCompleteAdapter(datas,getActivity());
        recyclerView.setAdapter(teacherCompleteAdapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if (!isLoading) {
                    int lastVisiblePosition;
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    //获取到当前屏幕最后可见的itemposition
                    View childAt = recyclerView.getChildAt(recyclerView.getChildCount() - 1);
                    lastVisiblePosition = recyclerView.getChildAdapterPosition(childAt);
                    //剩余不足5个item时去请求数据
                    if (adapter.getItemCount() - lastVisiblePosition < 5) {
                        //加载更多
                        isLoading = true;
                        // page is incremented before the response arrives, so successOrderList
                        // sees the new page number and appends.
                        page += 1;
                        new OrderGet().getTeacherAndStudent(App.getUserid(),studentId,1,page,TeacherCompleteFragment.this);

                    }
                }
            }
        });
    }

    @Override
    public void initData() {
        new OrderGet().getTeacherAndStudent(App.getUserid(),studentId,1,page,TeacherCompleteFragment.this);
    }

    @Override
    public void failOrderList(String msg) {
        // On failure only the spinners stop; page keeps its incremented value and isLoading is
        // left unchanged.
        mySwipeRefreshLayout.setRefreshing(false);
        progressBar.setVisibility(View.GONE);

    }

    @Override
    public void successOrderList(List<Map<String, Object>> maps) {
        if (maps!=null){
            if (page==1){
                // On page 1 the old rows are cleared before the new ones are added, and an empty
                // response shows the no-data layout.
                teacherCompleteAdapter.clear();
                datas.clear();
                if (maps.size()==0){
                    nodataRl.setVisibility(View.VISIBLE);
                }else {
                    nodataRl.setVisibility(View.GONE);
                }
            }
            datas.addAll(maps);
            // The same maps are added to both datas and the adapter so that the two stay in step.
            teacherCompleteAdapter.addAll(maps);
        }
        // These run on every success, including a null list, so the refresh spinner stops and
        // load-more is allowed again.
        mySwipeRefreshLayout.setRefreshing(false);
        progressBar.setVisibility(View.GONE);
        isLoading = false;
    }
}
