/*
 * Lists a teacher's pending courses with one student as a paged, pull-to-refresh list, and starts
 * a live class when an event arrives. before() reads the student id from arguments and registers
 * on the event bus. initView() wires the refresh header and a near-end scroll listener, both of
 * which request a page through OrderGet. The results come back through successOrderList. An event
 * tagged "maps" stores the room and course ids and asks TeacherGet to start the class.
 * successStart then opens TeacherStartCourseActivity with those ids and the returned publish URL.
 * The bus registration is removed in onDestroy.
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
import com.ralrolix.goodboy.adapters.TeacherNotAdapter;
import com.ralrolix.goodboy.network.OrderGet;
import com.ralrolix.goodboy.network.TeacherGet;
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

@EFragment(R.layout.fragment_teacher_not)
public class TeacherNotFragment extends MyBaseFragment implements OrderListView, StartClassView {
    @ViewById(R.id.course_not_swipe)MySwipeRefreshLayout mySwipeRefreshLayout;
    @ViewById(R.id.course_not_recycler)RecyclerView recyclerView;
    @ViewById(R.id.no_data_rl)RelativeLayout nodataRl;
    @ViewById(R.id.no_data_tv)TextView nodataTv;
    private ProgressBar progressBar;
    private ImageView imageView;
    private TextView textView;
    /**
     * Guards the scroll listener so that only one next-page request is in flight. It is set when
     * paging starts and cleared in successOrderList.
     */
    private boolean isLoading=false;
    /**
     * Page number sent with each request. It is reset to 1 on pull-to-refresh and incremented for
     * each near-end load.
     */
    private int page=1;
    private List<Map<String,Object>>datas=new ArrayList<>();
    private TeacherNotAdapter teacherNotAdapter;
    private String studentId="";
    /**
     * The ids are captured from the event before the start-class request, so successStart can put
     * them into the intent.
     */
    private String roomId="";
    private String courseId="";

    /**
     * Needs arguments holding "studentId", since getArguments() is dereferenced directly.
     * Registration pairs with unregister in onDestroy.
     */
    @Override
    public void before() {
        super.before();
        studentId=getArguments().getString("studentId");
        EventBus.getDefault().register(this);
    }

    @Override
    public void initView() {
        nodataTv.setText("暂无课程");
        View view = LayoutInflater.from(mySwipeRefreshLayout.getContext()).inflate(R.layout.layout_head, null);
        progressBar = (ProgressBar) view.findViewById(R.id.pb_view);
        textView = (TextView) view.findViewById(R.id.text_view);
        textView.setText("下拉刷新");
        imageView=(ImageView)view.findViewById(R.id.image_view);
        imageView.setVisibility(View.VISIBLE);
        imageView.setImageResource(R.mipmap.refresh_image);
        progressBar.setVisibility(View.GONE);
        mySwipeRefreshLayout.setHeaderView(view);
        // Pull feedback: the arrow flips 180 degrees once releasing would refresh. On refresh it
        // is swapped for the spinner, which the success and fail callbacks hide again.
        mySwipeRefreshLayout.setOnPullRefreshListener(new MySwipeRefreshLayout.OnPullRefreshListener() {
            @Override
            public void onRefresh() {
                textView.setText("正在刷新");
                imageView.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                // Reset first, so successOrderList treats the reply as page 1 and replaces the
                // list instead of appending.
                page=1;
                new OrderGet().getTeacherAndStudent(App.getUserid(),studentId,0,page,TeacherNotFragment.this);
            }

            @Override
            public void onPullDistance(int distance) {
                System.out.println("debug:distance = " + distance);
            }

            @Override
            public void onPullEnable(boolean enable) {
                textView.setText(enable ? "松开刷新" : "下拉刷新");
                imageView.setVisibility(View.VISIBLE);
                imageView.setRotation(enable ? 180 : 0);
            }
        });

        teacherNotAdapter=new TeacherNotAdapter(datas,getActivity());
        recyclerView.setAdapter(teacherNotAdapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (!isLoading) {
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    View lastView = recyclerView.getChildAt(recyclerView.getChildCount() - 1);
                    int lastposition = recyclerView.getChildAdapterPosition(lastView);
                    // Loads when fewer than 5 items lie past the last visible child. For example,
                    // with 20 items and the last visible position 16, 20 - 16 = 4 < 5, so page 2
                    // is requested.
                    if (adapter.getItemCount() - lastposition < 5) {
                        isLoading = true;
                        page++;
                        new OrderGet().getTeacherAndStudent(App.getUserid(),studentId,0,page,TeacherNotFragment.this);
                    }
                }
            }
        });
    }

    @Override
    public void initData() {
        // First load uses the current page value, which is 1 on a fresh instance.
        new OrderGet().getTeacherAndStudent(App.getUserid(),studentId,0,page,this);
    }

    /**
     * A null map is ignored. Missing keys are turned into the literal text "null" by the string
     * concatenation, and that text is sent as the course id.
     */
    @Subscriber(tag = "maps")
    public void getRoomMsg(Map<String,Object> map){
        if (map!=null){
            roomId=""+map.get("roomid");
            courseId=""+map.get("id");
            new TeacherGet().getStartClass(App.getUserid(),""+map.get("id"),this);
        }
    }

    @Override
    public void successOrderList(List<Map<String, Object>> maps) {
        // A null reply leaves the list untouched but still ends the refresh and clears isLoading
        // below.
        if (maps!=null){
            // Only page 1 replaces the content and decides the empty placeholder; later pages just
            // append. Both the backing list and the adapter receive the items.
            if (page==1){
                teacherNotAdapter.clear();
                datas.clear();
                if (maps.size()==0){
                    nodataRl.setVisibility(View.VISIBLE);
                }else {
                    nodataRl.setVisibility(View.GONE);
                }
            }
            datas.addAll(maps);
            teacherNotAdapter.addAll(maps);
        }
        mySwipeRefreshLayout.setRefreshing(false);
        progressBar.setVisibility(View.GONE);
        isLoading=false;
    }

    @Override
    public void failOrderList(String s) {
        mySwipeRefreshLayout.setRefreshing(false);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Stores the returned room token on App, then passes the course id, the returned publish URL,
     * the room id, the user id and a set of fixed option values to the class activity.
     */
    @Override
    public void successStart(Map<String, Object> maps) {
        App.setClassToken(""+maps.get("room_token"));
        Intent intent = new Intent(getActivity(), TeacherStartCourseActivity.class);
        intent.putExtra("courseId",courseId);
        intent.putExtra("publishUrl",""+maps.get("rtmp_publish"));
        intent.putExtra("role",1);
        intent.putExtra("roomName",roomId);
        intent.putExtra("username",App.getUserid());
        intent.putExtra("swcodec",true);
        intent.putExtra("orientation",false);
        intent.putExtra("beauty", true);
        intent.putExtra("watermark",false);
        intent.putExtra("quic",true);
        intent.putExtra("debugMode",false);
        intent.putExtra("enableStats",false);
        intent.putExtra("customSetting",false);
        intent.putExtra("audioLevelCallback",false);
        intent.putExtra("videoProfile",0);
        intent.putExtra("yuvFilterMode",0);
        intent.putExtra("bitrateControl","auto");
        intent.putExtra("PreviewSizeRatio",1);
        intent.putExtra("PreviewSizeLevel",2);
        intent.putExtra("EncodingSizeRatio",1);
        intent.putExtra("EncodingSizeLevel",1);
        intent.putExtra("EncodingConfig",0);
        startActivity(intent);
    }

    @Override
    public void failStart(String s) {
        // Shows the server's failure text as is.
        Toast.makeText(getActivity(),s,Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
