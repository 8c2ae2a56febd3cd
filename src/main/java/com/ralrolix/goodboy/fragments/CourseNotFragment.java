/*
 * Lists courses from OrderGet.getStudentOrder with status argument 0, using the same
 * pull-to-refresh header, scroll paging and empty panel as CourseCompleteFragment. It also starts
 * a live class for a chosen course. An EventBus event tagged maps carries a course map: its room
 * id is stored and StudentGet.getStartClass is requested. successStart then saves the returned
 * room token and opens TeacherStartCourseActivity for that room. Bus registration happens in
 * before and ends in onDestroy.
 */
package com.ralrolix.goodboy.fragments;

import android.content.Intent;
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
import com.ralrolix.goodboy.adapters.CourseNotAdapter;
import com.ralrolix.goodboy.network.OrderGet;
import com.ralrolix.goodboy.network.StudentGet;
import com.ralrolix.goodboy.ui.TeacherStartCourseActivity;
import com.ralrolix.goodboy.view.OrderListView;
import com.ralrolix.goodboy.view.StartClassView;
import com.ralrolix.goodboy.widget.MySwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

@EFragment(R.layout.fragment_course_not)
public class CourseNotFragment extends MyBaseFragment implements OrderListView,StartClassView {

    @ViewById(R.id.no_data_rl)
    RelativeLayout nodataRl;
    @ViewById(R.id.no_data_tv)
    TextView nodataTv;
    @ViewById(R.id.course_not_swipe)
    MySwipeRefreshLayout mySwipeRefreshLayout;
    @ViewById(R.id.course_not_recycler)
    RecyclerView recyclerView;

    private CourseNotAdapter courseNotAdapter;
    /**
     * Guards scroll paging only. Refreshes reset page without touching it.
     */
    private boolean isLoading = false;
    private int page = 1;
    private List<Map<String, Object>> datas = new ArrayList<>();
    /**
     * Room id from the latest maps event, which successStart later reads as the room name. A newer
     * event overwrites it, so any reply uses the most recent id.
     */
    private String roomId="";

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
        // The header is built by hand with no parent. It starts showing the arrow and
        // pull-to-refresh text, with the spinner hidden.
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
                // Setting page to 1 makes the next success clear and replace the list instead of
                // appending to it.
                page = 1;
                new OrderGet().getStudentOrder(App.getUserid(),0, page,CourseNotFragment.this);

            }

            @Override
            public void onPullDistance(int distance) {
                System.out.println("debug:distance = " + distance);
            }

            @Override
            public void onPullEnable(boolean enable) {
                // Past the release point the text reads release-to-refresh and the arrow flips 180
                // degrees. Below that point both revert.
                textView.setText(enable ? "松开刷新" : "下拉刷新");
                imageView.setVisibility(View.VISIBLE);
                imageView.setRotation(enable ? 180f : 0);
            }
        });
        courseNotAdapter = new CourseNotAdapter(datas, getActivity());
        recyclerView.setAdapter(courseNotAdapter);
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
                    // The next page loads when fewer than five items remain past the last visible
                    // one. For example, 12 items with the last visible row at 9 gives 3 < 5.
                    if (adapter.getItemCount() - lastPosition < 5) {
                        isLoading = true;
                        page++;
                        new OrderGet().getStudentOrder(App.getUserid(),0, page,CourseNotFragment.this);

                    }
                }
            }
        });
    }

    @Override
    public void initData() {
        // The initial load asks for page 1, the field default.
        new OrderGet().getStudentOrder(App.getUserid(),0, page,CourseNotFragment.this);
    }

    @Subscriber(tag = "maps")
    public void getRoomMsg(Map<String,Object> map){
        // A null event map is ignored. Otherwise, string concatenation turns a missing roomid or
        // id into the text null.
        if (map != null) {
            roomId=""+map.get("roomid");
            // This fragment serves as the StartClassView, so the reply arrives at successStart or
            // failStart.
            new StudentGet().getStartClass(App.getUserid(), ""+map.get("id"), this);
        }
    }

    @Override
    public void successOrderList(List<Map<String, Object>> maps) {
        if (maps != null) {
            // Only page 1 clears the list and decides the empty panel: zero maps shows it and any
            // maps hide it. Later pages append.
            if (page == 1) {
                courseNotAdapter.clear();
                datas.clear();
                if (maps.size()==0){
                    nodataRl.setVisibility(View.VISIBLE);
                }else {
                    nodataRl.setVisibility(View.GONE);
                }
            }
            datas.addAll(maps);
            courseNotAdapter.addAll(maps);
        }
        // Any success, even with a null list, stops the refresh animation and releases the paging
        // guard.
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

    @Override
    public void successStart(Map<String, Object> map) {
        // The room token is kept on App rather than put in the intent. The intent carries role 2,
        // the user id, the stored roomId as roomName, and fixed capture and encoding settings.
        App.setClassToken(""+map.get("room_token"));
        Intent intent = new Intent(getActivity(), TeacherStartCourseActivity.class);
        intent.putExtra("role", 2);
        intent.putExtra("username", App.getUserid());
        intent.putExtra("roomName", roomId);
        intent.putExtra("swcodec", true);
        intent.putExtra("orientation", false);
        intent.putExtra("beauty", true);
        intent.putExtra("watermark", false);
        intent.putExtra("quic", true);
        intent.putExtra("debugMode", false);
        intent.putExtra("enableStats", false);
        intent.putExtra("customSetting", false);
        intent.putExtra("audioLevelCallback", false);
        intent.putExtra("videoProfile", 0);
        intent.putExtra("yuvFilterMode", 0);
        intent.putExtra("bitrateControl","auto");
        intent.putExtra("PreviewSizeRatio",1);
        intent.putExtra("PreviewSizeLevel",2);
        intent.putExtra("EncodingSizeRatio",1);
        intent.putExtra("EncodingSizeLevel",1);
        intent.putExtra("EncodingConfig",0);
        startActivity(intent);
    }

    @Override
    public void failStart(String msg) {
        // A start failure only shows the message. roomId stays as last set.
        Toast.makeText(getActivity(),msg,Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in before, so maps events stop arriving after destroy.
        EventBus.getDefault().unregister(this);
    }

}
