/*
 * Shows the current user's followers in a paged list with pull-to-refresh. page and isLoading are
 * shared by the pull handler, the scroll listener and the FollowTeacherView callbacks: each
 * request sets isLoading so that no second request starts, and the callbacks clear it. Page 1
 * replaces the list and toggles the empty-data view, and later pages are appended to both datas
 * and the adapter. initData requests the first page after initView has built the header and the
 * adapter.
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
import com.ralrolix.goodboy.adapters.MyFollowAdapter;
import com.ralrolix.goodboy.network.FengcaiGet;
import com.ralrolix.goodboy.view.FollowTeacherView;
import com.ralrolix.goodboy.widget.MySwipeRefreshLayout;
import com.jaeger.library.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.simple.eventbus.EventBus;

@EActivity(R.layout.activity_fans)
public class FansActivity extends BaseActivity implements FollowTeacherView {
    @ViewById(R.id.back_rl)
    RelativeLayout backRl;
    @ViewById(R.id.fans_recycler)
    RecyclerView recyclerView;
    @ViewById(R.id.fans_swipe)
    MySwipeRefreshLayout mySwipeRefreshLayout;

    @ViewById(R.id.head_title_tv)
    TextView titleTv;
    @ViewById(R.id.no_data_rl)
    RelativeLayout nodataRl;
    @ViewById(R.id.no_data_tv)
    TextView nodataTv;
    private ProgressBar progressBar;
    private TextView textView;
    private ImageView imageView;
    //加载标志
    private boolean isLoading = false;
    /**
     * 1-based index of the last page requested.
     */
    private int page = 1;

    private List<Map<String, Object>> datas = new ArrayList<>();
    private MyFollowAdapter fansAdapter;

    @Override
    public void before() {
        super.before();
        //注册到消息总线
        EventBus.getDefault().register(this);
    }

    @Override
    public void initView() {
        StatusBarUtil.setColor(this, -2, 1);
        StatusBarUtil.setLightMode(this);
        nodataTv.setText("暂无人关注你");
        titleTv.setText("我的粉丝");

        View headerView = LayoutInflater.from(mySwipeRefreshLayout.getContext()).inflate(R.layout.layout_head, null);
        progressBar = (ProgressBar) headerView.findViewById(R.id.pb_view);
        textView = (TextView) headerView.findViewById(R.id.text_view);
        textView.setText("下拉刷新");
        imageView = (ImageView) headerView.findViewById(R.id.image_view);
        imageView.setVisibility(View.VISIBLE);
        imageView.setImageResource(R.mipmap.refresh_image);
        progressBar.setVisibility(View.GONE);
        // The listener below swaps the header's views between the idle arrow and the spinner.
        mySwipeRefreshLayout.setHeaderView(headerView);

        mySwipeRefreshLayout.setOnPullRefreshListener(new MySwipeRefreshLayout.OnPullRefreshListener() {
            @Override
            public void onRefresh() {
                textView.setText("正在刷新");
                imageView.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                // A pull restarts from page 1 and marks a load in progress, so the scroll listener
                // cannot start another request meanwhile.
                page = 1;
                isLoading = true;

                new FengcaiGet().getFansList(App.getUserid(),page,FansActivity.this);
            }

            @Override
            public void onPullDistance(int distance) {
                System.out.println("debug:distance = " + distance);
            }

            @Override
            public void onPullEnable(boolean enable) {
                textView.setText(enable ? "松开刷新" : "下拉刷新");
                imageView.setVisibility(View.VISIBLE);
                // The arrow flips 180 degrees once the pull is far enough to release.
                imageView.setRotation(enable ? 180 : 0);
            }
        });

        //初始化话
        fansAdapter = new MyFollowAdapter(datas,FansActivity.this);
        recyclerView.setAdapter(fansAdapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if(!isLoading){
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    int totalItemCount = adapter.getItemCount() ;
                    //得到最后一个可见项的坐标
                    View lastChild = recyclerView.getChildAt(recyclerView.getChildCount() - 1);
                    int lastVisPos = recyclerView.getChildAdapterPosition(lastChild);
                    // Loads the next page when the end is near. With 20 items and the last visible
                    // child at position 16, 20 − 16 = 4 < 5, so page 2 is requested; at position
                    // 14 the gap is 6 and nothing happens.
                    if(totalItemCount - lastVisPos < 5){
                        //开始下一页
                        isLoading = true;
                        page = page + 1;
                        new FengcaiGet().getFansList(App.getUserid(),page,FansActivity.this);
                    }
                }
            }

        });


    }

    @Override
    public void initData() {
        new FengcaiGet().getFansList(App.getUserid(),page,this);
        backRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    @Override
    public void successFollowTeacher(List<Map<String, Object>> data) {
        // A null result keeps the current list but still stops the spinners and allows the next
        // load. An empty later page means no more pages follow, so none is asked for until page 1
        // is loaded again.
        if (data != null) {
            // Page 1 clears both the list and the adapter before appending, and its size alone
            // decides whether the empty-data view shows.
            if (page == 1) {
                //先清除
                fansAdapter.clear();
                datas.clear();
                if(data.size()==0){
                    nodataRl.setVisibility(View.VISIBLE);
                }else{
                    nodataRl.setVisibility(View.GONE);
                }
            }
            datas.addAll(data);
            fansAdapter.addAll(data);
        }
        mySwipeRefreshLayout.setRefreshing(false);
        progressBar.setVisibility(View.GONE);
        // Page 1 with no rows gives false, so loading stays open. Page 3 with no rows gives true,
        // which blocks scroll loads until a pull brings page back to 1.
        isLoading = page > 1 && data != null && data.size() == 0;
    }

    @Override
    public void failFollowTeacher(String msg) {
        mySwipeRefreshLayout.setRefreshing(false);
        progressBar.setVisibility(View.GONE);
        // A failed next page is taken back, so that the next scroll asks for it again.
        if (page > 1) {
            page--;
        }
        // Clearing the flag lets both scrolling and pulling start requests again, including a
        // retry of page 1.
        isLoading = false;
    }

}
