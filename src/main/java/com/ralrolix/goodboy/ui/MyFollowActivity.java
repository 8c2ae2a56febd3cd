/*
 * Lists the users that the signed-in user follows. It adds a custom pull-down header on
 * MySwipeRefreshLayout and loads further pages when the RecyclerView scrolls near its end. Each
 * request goes through FengcaiGet.getFollowList, and the reply arrives in successFollowTeacher or
 * failFollowTeacher. The page and isLoading fields are shared by the pull handler, the scroll
 * listener and both callbacks. A request sets isLoading, a reply clears it, and page decides
 * whether the reply replaces the list or extends it.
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
import com.ralrolix.goodboy.adapters.FansAdapter;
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

@EActivity(R.layout.activity_my_follow)
public class MyFollowActivity extends BaseActivity implements FollowTeacherView {
    @ViewById(R.id.fans_swipe)
    MySwipeRefreshLayout mySwipeRefreshLayout;
    @ViewById(R.id.fans_recycler)
    RecyclerView recyclerView;
    @ViewById(R.id.no_data_tv)
    TextView nodataTv;
    @ViewById(R.id.no_data_rl)
    RelativeLayout nodataRl;

    private ProgressBar progressBar;
    private TextView textView;
    private ImageView imageView;
    /**
     * Also set by a pull refresh, so scroll events during a refresh send no request for the next
     * page.
     */
    private boolean isLoading = false;

    private FansAdapter fansAdapter;
    private int page = 1;
    private List<Map<String,Object>> datas = new ArrayList<>();
    @ViewById(R.id.back_rl)
    RelativeLayout backRl;
    @ViewById(R.id.head_title_tv)
    TextView titleTv;

    @Override
    public void before() {
        super.before();
        // Registers on the default EventBus in before, ahead of view setup.
        EventBus.getDefault().register(this);
    }

    @Override
    public void initView() {
        StatusBarUtil.setColor(this,0xfffffffe,1);
        StatusBarUtil.setLightMode(this);
        nodataTv.setText("暂无关注的人");
        titleTv.setText("关注的人");
        // The header is inflated without a parent and handed to the swipe layout. Its progress
        // bar, text and arrow image are kept in fields so the pull callbacks can change them.
        View view_head = LayoutInflater.from(mySwipeRefreshLayout.getContext()).inflate(R.layout.layout_head, null);
        progressBar = (ProgressBar) view_head.findViewById(R.id.pb_view);
        textView = (TextView) view_head.findViewById(R.id.text_view);
        textView.setText("下拉刷新");
        imageView = (ImageView) view_head.findViewById(R.id.image_view);
        // Resting state of the header: the arrow is shown, the progress bar is hidden and the text
        // is the pull hint.
        imageView.setVisibility(View.VISIBLE);
        imageView.setImageResource(R.mipmap.refresh_image);
        progressBar.setVisibility(View.GONE);
        mySwipeRefreshLayout.setHeaderView(view_head);
        mySwipeRefreshLayout.setOnPullRefreshListener(new MySwipeRefreshLayout.OnPullRefreshListener() {

            @Override
            public void onRefresh() {
                // While a refresh runs, the arrow gives way to the progress bar; both callbacks
                // hide the bar again.
                textView.setText("正在刷新");
                imageView.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                // Page 1 makes successFollowTeacher clear the old rows and decide again whether to
                // show the empty panel.
                page = 1;
                isLoading = true;
                new FengcaiGet().getFollowList(App.getUserid(),page,MyFollowActivity.this);
            }

            @Override
            public void onPullDistance(int distance) {
                System.out.println("debug:distance = " + distance);

            }

            @Override
            public void onPullEnable(boolean enable) {
                // enable switches between the release hint and the pull hint. It also turns the
                // arrow by 180 degrees. Example: pulling past the threshold passes true, so the
                // text becomes 松开刷新 and the arrow is flipped.
                textView.setText(enable ? "松开刷新" : "下拉刷新");
                imageView.setVisibility(View.VISIBLE);
                imageView.setRotation(enable ? 180 : 0);

            }
        });

        fansAdapter = new FansAdapter(datas,this);
        recyclerView.setAdapter(fansAdapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // isLoading keeps the stream of scroll events from firing repeated requests. It is
                // set before the request and cleared when the page arrives or fails; an empty later
                // page leaves it set, as no more pages follow.
                if (!isLoading) {
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    // The last child is the last row that is laid out; getChildAdapterPosition
                    // turns it into its index in the adapter.
                    View lastViewItem = recyclerView.getChildAt(recyclerView.getChildCount() - 1);

                    int lastVisiblePosition = recyclerView.getChildAdapterPosition(lastViewItem);//获得最后一个可见view的position
                    int totalItemCount = adapter.getItemCount(); //获得总条目数

                    // 距离末尾不足5条时加载下一页
                    if (totalItemCount - lastVisiblePosition < 5 ) {
                        // Example: with 20 rows, a last visible index of 16 gives 20 - 16 = 4,
                        // which is below 5. page then moves from 1 to 2 and one request is sent,
                        // because isLoading blocks the scroll events that follow.
                        isLoading = true;
                        page++;
                        new FengcaiGet().getFollowList(App.getUserid(),page,MyFollowActivity.this);
                    }
                }
            }
        });
    }

    @Override
    public void initData() {
        // The first page is requested here. The back button is also wired here, because this class
        // has no initListener.
        new FengcaiGet().getFollowList(App.getUserid(),page,this);
        backRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void successFollowTeacher(List<Map<String, Object>> maps) {
        if (maps != null){
            if (page == 1){
                // The adapter is refilled through its own clear and addAll, and datas, the list it
                // was built with, is kept in step.
                fansAdapter.clear();
                datas.clear();

                if (maps.size() == 0){
                    // The empty panel is decided only for page 1, so an empty later page leaves
                    // the current rows and panel as they are.
                    nodataRl.setVisibility(View.VISIBLE);
                }else {
                    nodataRl.setVisibility(View.GONE);
                }
            }
            datas.addAll(maps);
            fansAdapter.addAll(maps);
        }
        mySwipeRefreshLayout.setRefreshing(false);
        progressBar.setVisibility(View.GONE);
        // Example: page 3 arriving with 0 rows leaves isLoading true, so scrolling stops asking.
        // An empty page 1 or any non-empty page gives false.
        isLoading = page > 1 && maps != null && maps.size() == 0;
    }

    @Override
    public void failFollowTeacher(String msg) {
        mySwipeRefreshLayout.setRefreshing(false);
        progressBar.setVisibility(View.GONE);
        // A failed next page is taken back, so that the next scroll asks for it again.
        if (page > 1) {
            page--;
        }
        // Cleared on every failure, including a failed refresh, so a new pull or scroll can try
        // again.
        isLoading = false;
    }
}
