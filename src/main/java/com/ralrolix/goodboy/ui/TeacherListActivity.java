/*
 * Shows a list of recommended teachers for the current user with pull-to-refresh. initView builds
 * the refresh header and the adapter, then requests page 1 through TeacherGet.getTeacherList, and
 * a pull refresh requests page 1 again. Results reach successTeacherList, which empties the
 * adapter for page 1 before adding rows. Both callbacks stop the refresh indicator.
 */
package com.ralrolix.goodboy.ui;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrolix.goodboy.App;
import com.ralrolix.goodboy.R;
import com.ralrolix.goodboy.adapters.TeacherListAdapter;
import com.ralrolix.goodboy.network.TeacherGet;
import com.ralrolix.goodboy.view.TeacherListView;
import com.ralrolix.goodboy.widget.MySwipeRefreshLayout;
import com.jaeger.library.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_teacher_list)
public class TeacherListActivity extends BaseActivity implements TeacherListView {
    @ViewById(R.id.back_rl)
    RelativeLayout backRl;
    @ViewById(R.id.teacher_list_swipelayout)
    MySwipeRefreshLayout swipeRefreshLayout;
    @ViewById(R.id.teacher_list_recycler)
    RecyclerView recyclerView;
    @ViewById(R.id.head_title_tv)
    TextView titleTv;
    /**
     * The header's text, arrow and spinner are kept in fields so the pull callbacks can switch
     * between them.
     */
    private TextView textView;
    private ImageView imageView;
    private ProgressBar progressBar;
    private TeacherListAdapter teacherListAdapter;
    /**
     * Page sent with each request; 1 makes successTeacherList empty the adapter before adding
     * rows.
     */
    private int page = 1;
    private List<Map<String, Object>> datas = new ArrayList<>();

    @Override
    public void before() {
        super.before();
    }

    @Override
    public void initView() {
        StatusBarUtil.setColor(this, -2, 1);
        StatusBarUtil.setLightMode(this);
        titleTv.setText("推荐老师");
        // The header layout is inflated here and given to the refresh layout; it starts with the
        // arrow shown and the spinner hidden.
        View view = LayoutInflater.from(swipeRefreshLayout.getContext()).inflate(R.layout.layout_head, null);
        progressBar = (ProgressBar) view.findViewById(R.id.pb_view);
        textView = (TextView) view.findViewById(R.id.text_view);
        textView.setText("下拉刷新");
        imageView = (ImageView) view.findViewById(R.id.image_view);
        imageView.setVisibility(View.VISIBLE);
        imageView.setImageResource(R.mipmap.refresh_image);
        progressBar.setVisibility(View.GONE);
        swipeRefreshLayout.setHeaderView(view);
        swipeRefreshLayout.setOnPullRefreshListener(new MySwipeRefreshLayout.OnPullRefreshListener() {
            @Override
            public void onRefresh() {
                textView.setText("正在刷新");
                imageView.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                page = 1;
                new TeacherGet().getTeacherList(App.getUserid(), page, TeacherListActivity.this);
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
        teacherListAdapter = new TeacherListAdapter(datas, this);
        recyclerView.setAdapter(teacherListAdapter);
        // Sent at the end of initView, after the adapter is set, so the result always has an
        // adapter to fill.
        new TeacherGet().getTeacherList(App.getUserid(), page, this);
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
    public void successTeacherList(List<Map<String, Object>> teacherList) {
        if (teacherList != null){
            // An empty first page gives a short toast rather than an empty-state view.
            if (page == 1){
                teacherListAdapter.clear();
                if (teacherList.size() == 0){
                    Toast.makeText(this, "暂无数据", Toast.LENGTH_SHORT).show();
                }
            }
            datas.addAll(teacherList);
            teacherListAdapter.addAll(teacherList);
        }
        // These run for a null list too, so the refresh indicator is stopped on every successful
        // answer.
        swipeRefreshLayout.setRefreshing(false);
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void failTeacherList(String errMsg) {
        // A failure only stops the indicators; no message is shown and the current rows stay.
        swipeRefreshLayout.setRefreshing(false);
        progressBar.setVisibility(View.GONE);
    }
}
