/*
 * Shows the current user's followed teachers in a pull-to-refresh list that loads more pages as
 * the user nears its end. initView builds the pull header, attaches the adapter and requests page
 * 1. The refresh listener and the scroll listener also call StudentGet.getFollowTeacher, passing
 * this fragment as the FollowTeacherView callback. Replies arrive in successFollowTeacher or
 * failFollowTeacher. Those share the page counter and the isLoading flag with the scroll listener.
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
import com.ralrolix.goodboy.adapters.TeacherListAdapter;
import com.ralrolix.goodboy.network.StudentGet;
import com.ralrolix.goodboy.view.FollowTeacherView;
import com.ralrolix.goodboy.widget.MySwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_follow_teacher)
public class FollowTeacherFragment extends MyBaseFragment implements FollowTeacherView {

    @ViewById(R.id.no_data_tv)
    TextView nodataTv;
    @ViewById(R.id.no_data_rl)
    RelativeLayout nodataRl;

    private TextView textView;
    private ImageView imageView;
    private ProgressBar progressBar;

    @ViewById(R.id.teacher_list_swipelayout)
    MySwipeRefreshLayout swipeRefreshLayout;

    @ViewById(R.id.teacher_list_recycler)
    RecyclerView recyclerView;

    /**
     * One-based number of the last requested page. Refresh resets it to 1, the scroll listener
     * raises it before asking, and a failed scroll request lowers it again.
     */
    private int page = 1;
    private TeacherListAdapter teacherListAdapter;

    /**
     * Kept in step with the adapter: successFollowTeacher clears both on page 1 and adds each
     * page's rows to both.
     */
    private List<Map<String, Object>> datas = new ArrayList<>();

    /**
     * Set only by the scroll listener. The first load and pull refresh leave it false.
     */
    private boolean isLoading = false;

    @Override
    public void before() {
        super.before();
    }

    @Override
    public void initView() {
        nodataTv.setText("暂无收藏");
        // The header is inflated without a parent and handed to MySwipeRefreshLayout. Its three
        // child views are kept so the listener can switch between the arrow and the spinner.
        View headView = LayoutInflater.from(swipeRefreshLayout.getContext()).inflate(R.layout.layout_head, null);
        progressBar = (ProgressBar) headView.findViewById(R.id.pb_view);
        textView = (TextView) headView.findViewById(R.id.text_view);
        // Idle state: arrow shown, spinner hidden, "pull to refresh" prompt.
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
                // Refresh restarts from page 1 so that successFollowTeacher replaces the list
                // rather than appending to it.
                page = 1;
                new StudentGet().getFollowTeacher(App.getUserid(), page, FollowTeacherFragment.this);
            }

            @Override
            public void onPullDistance(int distance) {
                System.out.println("debug:distance = " + distance);
            }

            @Override
            public void onPullEnable(boolean enable) {
                // enable tells whether releasing now would refresh. The arrow turns 180 degrees
                // and the text switches between "release" and "pull" prompts.
                textView.setText(enable ? "松开刷新" : "下拉刷新");
                imageView.setVisibility(View.VISIBLE);
                imageView.setRotation(enable ? 180 : 0);
            }
        });
        teacherListAdapter = new TeacherListAdapter(datas, getActivity());
        recyclerView.setAdapter(teacherListAdapter);
        // First load, for page 1. isLoading stays false, so a failure here leaves page unchanged.
        new StudentGet().getFollowTeacher(App.getUserid(), page, this);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Stops a burst of scroll events from requesting several pages at once. It is
                // cleared in successFollowTeacher, or in failFollowTeacher with page taken back.
                if (isLoading) {
                    return;
                }
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                // The last attached child is the lowest row on screen, and its adapter position
                // shows how close the user is to the end.
                View targetView = recyclerView.getChildAt(recyclerView.getChildCount() - 1);
                int index = recyclerView.getChildAdapterPosition(targetView);
                // With 20 items and a last visible position of 16, 20 - 16 = 4 < 5, so the next
                // page is requested. At position 15 the difference is 5 and nothing loads.
                if (adapter.getItemCount() - index < 5) {
                    isLoading = true;
                    page++;
                    new StudentGet().getFollowTeacher(App.getUserid(), page, FollowTeacherFragment.this);
                }
            }
        });
    }

    @Override
    public void successFollowTeacher(List<Map<String, Object>> infos) {
        // A null list adds nothing, but the code below still ends the refresh and clears
        // isLoading.
        if (infos != null) {
            // Page 1 means the first load or a refresh, so old rows are dropped. The empty notice
            // is set only here, shown when page 1 has no rows; later pages never change it.
            if (page == 1) {
                teacherListAdapter.clear();
                datas.clear();
                if (infos.size() == 0) {
                    nodataRl.setVisibility(View.VISIBLE);
                } else {
                    nodataRl.setVisibility(View.GONE);
                }
            }
            datas.addAll(infos);
            teacherListAdapter.addAll(infos);
        }
        swipeRefreshLayout.setRefreshing(false);
        progressBar.setVisibility(View.GONE);
        isLoading = false;
    }

    @Override
    public void failFollowTeacher(String s) {
        swipeRefreshLayout.setRefreshing(false);
        progressBar.setVisibility(View.GONE);
        // Only a scroll request sets isLoading, so only that case undoes page++. If page 3 fails
        // it goes back to 2, and the next scroll near the end asks for 3 again.
        if (isLoading) {
            isLoading = false;
            page--;
        }
    }
}
