/*
 * Pages through the list that StoryGet.getFollowStoryList returns for the current user id, shown
 * in an XRecyclerView with pull-to-refresh and load-more. successStoryList replaces the rows on
 * page 1, appends them on later pages, and shows a no-data panel when the first page is empty.
 * Tapping a row opens the playing screen only when the row's "is_ok" value equals 1; otherwise it
 * shows a toast.
 */
package com.ralrolix.goodboy.fragments;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrolix.goodboy.App;
import com.ralrolix.goodboy.R;
import com.ralrolix.goodboy.adapters.StoryAdapter;
import com.ralrolix.goodboy.network.StoryGet;
import com.ralrolix.goodboy.ui.PlayingActivity_;
import com.ralrolix.goodboy.view.StoryListView;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_follow_story)
public class FollowStoryFragment extends MyBaseFragment implements StoryListView {

    @ViewById(R.id.story_recycler)
    XRecyclerView recyclerView;

    @ViewById(R.id.no_data_tv)
    TextView nodataTv;

    @ViewById(R.id.no_data_rl)
    RelativeLayout nodataRl;

    private StoryAdapter storyAdapter;
    private int page = 1;
    private List<Map<String, Object>> datas = new ArrayList<>();

    @Override
    public void before() {
        super.before();
    }

    @Override
    public void initView() {
        // The empty-state panel gets its text here; successStoryList shows the panel only after an
        // empty first page.
        nodataTv.setText("暂无收藏");
        storyAdapter = new StoryAdapter(datas,getActivity());
        recyclerView.setAdapter(storyAdapter);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Refresh goes back to page 1 so the answer replaces the rows; load-more moves
                // page forward before asking for it.
                page = 1;
                new StoryGet().getFollowStoryList(App.getUserid(),page,FollowStoryFragment.this);
            }
            @Override
            public void onLoadMore() {
                page++;
                new StoryGet().getFollowStoryList(App.getUserid(),page,FollowStoryFragment.this);
            }
        });
        // First request, sent only after the adapter and the loading listener are in place.
        new StoryGet().getFollowStoryList(App.getUserid(),page,this);
    }

    @Override
    public void initClick() {
        // Needs the storyAdapter that initView creates, so initView must have run before this.
        storyAdapter.setClickCallBack(new StoryAdapter.ItemClickCallBack() {
            @Override
            public void onItemClick(int pos) {
                // The value is turned into text and parsed, so a numeric 1, "1" and "1.0" all
                // count as 1, while any other number, such as 0, shows the toast instead.
                double per = Double.parseDouble(""+datas.get(pos).get("is_ok"));
                if(per == 1){
                    // Passes the row's story_id, index_img and audio_url as the storyId, imageurl
                    // and audiourl extras.
                    startActivity(PlayingActivity_.intent(getActivity()).extra("storyId",""+datas.get(pos).get("story_id")).extra("imageurl",""+datas.get(pos).get("index_img")).extra("audiourl",""+datas.get(pos).get("audio_url")).get());
                } else {
                    Toast.makeText(getActivity(),"未购买不支持试听", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void successStoryList(List<Map<String, Object>> maps) {
        if (maps != null) {
            // Only a page-1 answer changes the no-data panel; later pages append and leave the
            // panel as it is.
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
        storyAdapter.notifyDataSetChanged();
        recyclerView.refreshComplete();
    }

    @Override
    public void failStoryList(String msg) {
        Toast.makeText(getActivity(),msg, Toast.LENGTH_SHORT).show();
        // A failed next page is asked for again on the next load-more.
        if (page > 1) page--;
        storyAdapter.notifyDataSetChanged();
        recyclerView.refreshComplete();
    }

}
