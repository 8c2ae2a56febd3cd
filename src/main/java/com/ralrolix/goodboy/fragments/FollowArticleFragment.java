/*
 * Pages through the list that ParentGet.getFollowParentList returns for the current user id, shown
 * in an XRecyclerView with pull-to-refresh and load-more. successParentList replaces the rows on
 * page 1, appends them on later pages, and shows a no-data panel when the first page is empty.
 * failParentList shows the message, and both callbacks end the list's refresh or load state.
 */
package com.ralrolix.goodboy.fragments;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrolix.goodboy.App;
import com.ralrolix.goodboy.R;
import com.ralrolix.goodboy.adapters.ParentAdapter;
import com.ralrolix.goodboy.network.ParentGet;
import com.ralrolix.goodboy.view.ParentListView;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_follow_article)
public class FollowArticleFragment extends MyBaseFragment implements ParentListView {

    @ViewById(R.id.parent_recycler)
    XRecyclerView recyclerView;

    @ViewById(R.id.no_data_tv)
    TextView nodataTv;

    @ViewById(R.id.no_data_rl)
    RelativeLayout nodataRl;

    private ParentAdapter parentAdapter;
    private int page = 1;
    private List<Map<String, Object>> datas = new ArrayList<>();

    @Override
    public void before() {
        super.before();
    }

    @Override
    public void initView() {
        // The empty-state panel gets its text here; successParentList shows the panel only after
        // an empty first page.
        nodataTv.setText("暂无收藏");
        parentAdapter = new ParentAdapter(datas,getActivity());
        recyclerView.setAdapter(parentAdapter);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Refresh goes back to page 1 so the answer replaces the rows; load-more moves
                // page forward before asking for it.
                page = 1;
                new ParentGet().getFollowParentList(App.getUserid(),page,FollowArticleFragment.this);
            }
            @Override
            public void onLoadMore() {
                page++;
                new ParentGet().getFollowParentList(App.getUserid(),page,FollowArticleFragment.this);
            }
        });
        // First request, sent only after the adapter and the loading listener are in place.
        new ParentGet().getFollowParentList(App.getUserid(),page,this);
    }

    @Override
    public void successParentList(List<Map<String, Object>> maps) {
        if (maps != null) {
            if (page == 1) {
                datas.clear();
                if(maps.size() == 0){
                    nodataRl.setVisibility(View.VISIBLE);
                } else {
                    nodataRl.setVisibility(View.GONE);
                }
            }
            datas.addAll(maps);
        }
        // Runs for a null answer too, so the refresh or load indicator always stops.
        parentAdapter.notifyDataSetChanged();
        recyclerView.refreshComplete();
    }

    @Override
    public void failParentList(String msg) {
        Toast.makeText(getActivity(),msg, Toast.LENGTH_SHORT).show();
        // A failed next page is asked for again on the next load-more.
        if (page > 1) page--;
        parentAdapter.notifyDataSetChanged();
        recyclerView.refreshComplete();
    }

}
