/*
 * Lists the logged-in user's orders page by page in a RecyclerView with pull-to-refresh. page and
 * isLoading are shared by three paths: the first load in initView, the pull refresh that resets to
 * page 1, and the scroll listener that asks for the next page near the end of the list.
 * successOrderList and failOrderList take the results, replace or append rows in both datas and
 * the adapter, and set isLoading so scrolling sends no second request while one runs. Tapping an
 * order's top area opens that student's screen.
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
import com.ralrolix.goodboy.adapters.OrderAdapter;
import com.ralrolix.goodboy.network.OrderGet;
import com.ralrolix.goodboy.view.OrderListView;
import com.ralrolix.goodboy.widget.MySwipeRefreshLayout;
import com.jaeger.library.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_teacher_order)
public class TeacherOrderActivity extends BaseActivity implements OrderListView ,OrderAdapter.OnTopClickListener{

    @ViewById(R.id.back_rl)
    RelativeLayout backRl;

    @ViewById(R.id.head_title_tv)
    TextView titleTv;

    @ViewById(R.id.order_list_recycler)
    RecyclerView recyclerView;

    @ViewById(R.id.order_list_swipelayout)
    MySwipeRefreshLayout swipeRefreshLayout;

    @ViewById(R.id.no_data_rl)
    RelativeLayout nodataRl;

    /**
     * Parts of the custom refresh header, switched between arrow, text and spinner as the pull
     * state changes.
     */
    private ImageView imageView;

    private ProgressBar progressBar;

    private TextView textView;

    /**
     * Last page requested. It starts at 1 and is increased before each load-more request.
     */
    private int page = 1;

    private OrderAdapter orderAdapter;

    /**
     * Kept in step with the adapter's own rows; both are cleared and appended together.
     */
    private List<Map<String, Object>> datas = new ArrayList<>();

    /**
     * Read from the "teacherId" extra in before(); it is null when the extra is absent.
     */
    private String teacherId = "";

    private boolean isLoading = false;


    @Override
    public void before() {
        super.before();
        teacherId = getIntent().getStringExtra("teacherId");
    }

    @Override
    public void initView() {

        StatusBarUtil.setColor(this, -2,1);

        StatusBarUtil.setLightMode(this);

        titleTv.setText("我的课程");

        // Inflated with the swipe layout's context and no parent, then given to the swipe layout
        // as its header.
        View header = LayoutInflater.from(swipeRefreshLayout.getContext()).inflate(R.layout.layout_head, null);
        progressBar = (ProgressBar) header.findViewById(R.id.pb_view);
        textView = (TextView) header.findViewById(R.id.text_view);
        textView.setText("下拉刷新");
        imageView = (ImageView) header.findViewById(R.id.image_view);
        imageView.setVisibility(View.VISIBLE);
        imageView.setImageResource(R.mipmap.refresh_image);
        progressBar.setVisibility(View.GONE);
        swipeRefreshLayout.setHeaderView(header);
        swipeRefreshLayout.setOnPullRefreshListener(new MySwipeRefreshLayout.OnPullRefreshListener() {
            @Override
            public void onRefresh() {
                textView.setText("正在刷新");
                imageView.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                // Resetting to page 1 makes successOrderList clear the old rows before adding the
                // new ones; no load-more is sent until that page arrives.
                page = 1;
                isLoading = true;
                new OrderGet().getOrders(App.getUserid(),page,TeacherOrderActivity.this);
            }

            @Override
            public void onPullDistance(int distance) {
                System.out.println("debug:distance = " + distance);
            }

            @Override
            public void onPullEnable(boolean enable) {
                // Past the release threshold the arrow turns 180 degrees and the text changes to
                // release-to-refresh.
                textView.setText(enable ? "松开刷新" : "下拉刷新");
                imageView.setVisibility(View.VISIBLE);
                imageView.setRotation(enable ? 180 : 0);
            }
        });

        orderAdapter = new OrderAdapter(datas, this);
        recyclerView.setAdapter(orderAdapter);

        // The first page loads here without setting isLoading.
        new OrderGet().getOrders(App.getUserid(),page,TeacherOrderActivity.this);

        orderAdapter.setOnTopClickListener(this);

    }

    @Override
    public void initListener() {

        backRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TeacherOrderActivity.this.finish();
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Allows only one load-more request at a time. The flag is set before the request
                // and cleared when a page arrives or fails; an empty later page leaves it set, as
                // no more pages follow.
                if (!isLoading) {
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    View lastItemChild = recyclerView.getChildAt(recyclerView.getChildCount() - 1);
                    int lastPos = recyclerView.getChildAdapterPosition(lastItemChild);
                    // Counts the items from the last visible one to the end. For example, 20 items
                    // with position 16 as the last on screen gives 4, which is below 5, so page 2
                    // is requested.
                    int count = adapter.getItemCount() - lastPos;
                    // 距离列表末尾不足5项时加载下一页
                    if (count < 5) {
                        isLoading = true;
                        page++;

                        new OrderGet().getOrders(App.getUserid(),page,TeacherOrderActivity.this);
                    }
                }
            }
        });
    }

    @Override
    public void successOrderList(List<Map<String, Object>> maps) {
        if (maps != null) {
            // Page 1 means a first load or a refresh, so the old rows are removed, and the empty
            // view shows or hides depending on whether this page has rows.
            if (page == 1) {
                orderAdapter.clear();
                datas.clear();

                if (maps.size() == 0){
                    nodataRl.setVisibility(View.VISIBLE);
                }else {
                    nodataRl.setVisibility(View.GONE);
                }

            }
            datas.addAll(maps);
            orderAdapter.addAll(maps);
        }
        swipeRefreshLayout.setRefreshing(false);
        progressBar.setVisibility(View.GONE);
        // Page 1 gives false, and page 3 with rows gives false. Page 3 with no rows gives true,
        // which blocks scrolling loads until a refresh sets page back to 1 and its result clears
        // the flag.
        isLoading = page > 1 && maps != null && maps.size() == 0;
    }

    @Override
    public void failOrderList(String msg) {
        swipeRefreshLayout.setRefreshing(false);
        progressBar.setVisibility(View.GONE);
        // A failed next page is taken back, so that the next scroll asks for it again.
        if (page > 1) {
            page--;
        }
        // Clearing the flag lets the next scroll or refresh send a new request.
        isLoading = false;
    }

    @Override
    public void onTopClick(Map<String, Object> entity) {
        // The student id is the row's s_user_id turned into text, so a missing key becomes the
        // text "null".
        startActivity(TeacherAndStudentActivity_.intent(TeacherOrderActivity.this).extra("studentId",""+entity.get("s_user_id")).get());
    }
}
