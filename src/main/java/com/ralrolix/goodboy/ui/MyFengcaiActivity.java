/*
 * Shows the signed-in user's own posts in an XRecyclerView that supports pull-to-refresh and
 * load-more. Pages come from FengcaiGet, with this activity as the FengcaiListView that receives
 * each reply. The page field is shared by the loading listener and the callbacks. Refresh sets it
 * to 1 and load-more raises it before each request. successFengcaiList then reads it to decide
 * whether to replace the list or append to it. The list's scroll also drives the alpha of the
 * title bar background.
 */
package com.ralrolix.goodboy.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ralrolix.goodboy.App;
import com.ralrolix.goodboy.R;
import com.ralrolix.goodboy.adapters.MyFengcaiAdapter;
import com.ralrolix.goodboy.network.FengcaiGet;
import com.ralrolix.goodboy.view.FengcaiListView;
import com.jaeger.library.StatusBarUtil;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_my_fengcai)
public class MyFengcaiActivity extends BaseActivity implements FengcaiListView {
    @ViewById(R.id.look_persion_recycler)
    XRecyclerView recyclerView;
    @ViewById(R.id.lookpersion_back_ll)
    LinearLayout titleLl;

    private MyFengcaiAdapter fengcaiPersonAdapter;

    private SimpleDraweeView headImage;
    private TextView nameTv;
    private ImageView genderImage;
    private TextView fansTv;
    private TextView addressTv;

    /**
     * Page number of the latest request; it starts at 1, so the call in initData asks for the
     * first page.
     */
    private int page = 1;
    /**
     * The same list object is given to the adapter in initView, so clearing or adding here changes
     * what the adapter shows once notifyDataSetChanged runs.
     */
    private List<Map<String,Object>> datas = new ArrayList<>();

    @ViewById(R.id.back_rl)
    RelativeLayout backRl;

    @Override
    public void before() {
        super.before();

    }

    @Override
    public void initView() {
        StatusBarUtil.setColor(this,0xfffa9595,1);

        fengcaiPersonAdapter = new MyFengcaiAdapter(datas,this);
        recyclerView.setAdapter(fengcaiPersonAdapter);


        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                page = 1;
                // Each request builds a new FengcaiGet, passes the user id twice with 0, and sends
                // the reply back to this activity.
                new FengcaiGet().getPersonFengcai(App.getUserid(),0, App.getUserid(),page,MyFengcaiActivity.this);
            }

            @Override
            public void onLoadMore() {
                // page is raised before the request, so when the reply arrives it is not equal to
                // 1 and is appended.
                page++;
                new FengcaiGet().getPersonFengcai(App.getUserid(),0, App.getUserid(),page,MyFengcaiActivity.this);
            }
        });
    }

    @Override
    public void initData() {
        new FengcaiGet().getPersonFengcai(App.getUserid(),0, App.getUserid(),page,this);
    }

    @Override
    public void initListener() {
        backRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        recyclerView.setScrollAlphaChangeListener(new XRecyclerView.ScrollAlphaChangeListener() {
            @Override
            public void onAlphaChange(int alpha) {
                // The alpha reported by the list is applied to the title bar's background drawable
                // only, so the bar's own views keep their opacity.
                titleLl.getBackground().setAlpha(alpha);
            }

            @Override
            public int setLimitHeight() {
                return 500;
            }
        });

        fengcaiPersonAdapter.setLongItemClickCallBack(new MyFengcaiAdapter.LongItemClickCallBack() {
            @Override
            public void onLongClick(int pos) {

            }
        });
    }


    @Override
    public void successFengcaiList(List<Map<String, Object>> maps) {
        if (maps != null){
            // Page 1 means a first load or a refresh, so the old rows are dropped first. Example:
            // after three load-mores page is 4; a pull sets it back to 1, and the reply replaces
            // all rows.
            if (page == 1){
                datas.clear();

                if (maps.size() == 0){

                }
            }
            datas.addAll(maps);
        }
        // Runs even when maps is null, so the list is redrawn and the refresh or load-more
        // indicator stops on every reply.
        fengcaiPersonAdapter.notifyDataSetChanged();
        recyclerView.refreshComplete();
    }

    @Override
    public void failFengcaiList(String msg) {
        // A failure shows the message and stops the indicator; the rows already shown stay in
        // place.
        Toast.makeText(this,msg,Toast.LENGTH_SHORT).show();
        fengcaiPersonAdapter.notifyDataSetChanged();
        recyclerView.refreshComplete();
    }

}
