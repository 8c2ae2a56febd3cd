/*
 * Shows a paged list of parenting articles with a header that holds an ad banner and four category
 * buttons. initView() builds the adapter over the shared datas list, adds the header, and starts
 * two requests: page 1 of category 1 and the banner ads. ParentGet answers through
 * successParentList/failParentList and successAdList/failAdList. The page and type fields are
 * shared by pull-to-refresh, load-more and the category buttons, and successParentList uses page
 * to decide between replacing and appending the rows.
 */
package com.ralrolix.goodboy.ui;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ralrolix.goodboy.App;
import com.ralrolix.goodboy.R;
import com.ralrolix.goodboy.adapters.ParentAdapter;
import com.ralrolix.goodboy.network.ParentGet;
import com.ralrolix.goodboy.view.AddListView;
import com.ralrolix.goodboy.view.ParentListView;
import com.jaeger.library.StatusBarUtil;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_parent)
public class ParentActivity extends BaseActivity implements AddListView, ParentListView {


    @ViewById(R.id.back_rl)
    RelativeLayout backRl;
    @ViewById(R.id.parent_recycler)
    XRecyclerView recyclerView;
    private ParentAdapter parentAdapter;
    private LinearLayout familyImage;
    private LinearLayout teachImage;
    private LinearLayout contactImage;
    private LinearLayout tourImage;
    private TextView mainTv;
    private ConvenientBanner convenientBanner;
    @ViewById(R.id.parent_list_back_ll)
    LinearLayout titleLl;
    private ImageView backImage;


    /**
     * The page number of the last list request; 1 means the next response replaces the list, while
     * any higher number appends to it.
     */
    private int page=1;
    private List<Map<String,Object>> datas=new ArrayList<>();
    private ArrayList<String> localImages = new ArrayList<>();
    /**
     * Ad maps kept in the same order as localImages, so banner position i maps to adds.get(i) when
     * it is clicked.
     */
    private List<Map<String,Object>> adds=new ArrayList<>();

    /**
     * The category sent with each list request, from 1 to 4, set by the four header buttons.
     */
    private int type=1;


    @Override
    public void before() {
        super.before();
    }

    @Override
    public void initView() {
        StatusBarUtil.setColor(this,0xFFFA9595,1);
        parentAdapter=new ParentAdapter(datas,this);
        recyclerView.setAdapter(parentAdapter);
        //添加头部

        View headView = LayoutInflater.from(this).inflate(R.layout.parent_head, (ViewGroup) this.findViewById(android.R.id.content), false);
        // The header is inflated against the content root without attaching to it, so it gets
        // layout params and is then added only as the recycler's header view.
        familyImage=headView.findViewById(R.id.family_choose_btn);
        teachImage=headView.findViewById(R.id.kid_teach_ll);
        contactImage=headView.findViewById(R.id.parent_contact_ll);
        tourImage=headView.findViewById(R.id.parent_tour_ll);
        mainTv=headView.findViewById(R.id.parent_main_tv);
        convenientBanner=headView.findViewById(R.id.parent_banner);
        recyclerView.addHeaderView(headView);
        convenientBanner.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Opens the article screen only when the ad has a non-empty link; its article id,
                // name and link are passed as strings.
                if (adds.get(position).get("ad_link") != null && !TextUtils.isEmpty("" + adds.get(position).get("ad_link"))) {
                    startActivity(ArticleActivity_.intent(ParentActivity.this)
                            .extra("articleId", "" + adds.get(position).get("article_id"))
                            .extra("content", ("" + adds.get(position).get("ad_name")))
                            .extra("web_url", ("" + adds.get(position).get("ad_link")))
                            .get());
                }

            }
        });


        // Refresh resets to page 1 so its response clears the list. Load-more raises page first,
        // so the response is appended after the existing rows.
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                page=1;
                new ParentGet().getParentList(App.getUserid(),type,page,ParentActivity.this);
            }

            @Override
            public void onLoadMore() {
                page++;
                new ParentGet().getParentList(App.getUserid(),type, page, ParentActivity.this);
            }
        });
        // The first list request uses the current defaults, page 1 and type 1.
        new ParentGet().getParentList(App.getUserid(),type,page,this);
        // Requests the banner ads with the fixed value 401; successAdList fills the banner.
        new ParentGet().getAddList(401,this);

    }

    /**
     * The category buttons are header views that are only assigned in initView(), so this method
     * needs initView() to have run first.
     */
    @Override
    public void initListener() {
        backRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        familyImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each category button sets type and resets page to 1 before it asks, so the
                // response replaces the list; for example, tapping this while on page 3 of type 4
                // shows page 1 of type 1.
                type=1;
                mainTv.setText("家庭教育");
                page=1;
                new ParentGet().getParentList(App.getUserid(),type,page,ParentActivity.this);
            }
        });
        teachImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type=2;
                mainTv.setText("育儿知识");
                page=1;
                new ParentGet().getParentList(App.getUserid(),type,page,ParentActivity.this);
            }
        });
        contactImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type=3;
                mainTv.setText("亲子关系");
                page=1;
                new ParentGet().getParentList(App.getUserid(),type,page,ParentActivity.this);
            }
        });
        tourImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type=4;
                mainTv.setText("亲子郊游");
                page=1;
                new ParentGet().getParentList(App.getUserid(),type,page,ParentActivity.this);
            }
        });
        // The recycler reports a scroll alpha, and the title bar's background is set to that
        // alpha; 500 is returned as the limit height this listener gives the recycler.
        recyclerView.setScrollAlphaChangeListener(new XRecyclerView.ScrollAlphaChangeListener() {
            @Override
            public void onAlphaChange(int alpha) {
                titleLl.getBackground().setAlpha(alpha);
            }

            @Override
            public int setLimitHeight() {
                return 500;
            }
        });
    }

    /**
     * Ads are appended to adds and their "img" values to localImages in one loop, so the two lists
     * stay index-aligned. The banner is then rebuilt from the whole localImages list.
     */
    @Override
    public void successAdList(List<Map<String, Object>> data) {
        if (data != null) {
            adds.addAll(data);
            for (int i = 0; i < data.size(); i++) {
                localImages.add("" + data.get(i).get("img"));
            }
            convenientBanner.setPages(
                    new CBViewHolderCreator<LocalImageHolderView>() {
                        @Override
                        public LocalImageHolderView createHolder() {
                            return new LocalImageHolderView();
                        }
                    }, localImages)
                    .setPageIndicator(new int[]{R.mipmap.ic_page_indicator, R.mipmap.ic_page_indicator_focused})
                    .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.ALIGN_PARENT_RIGHT);
            // Starts automatic page turning every 3000 ms.
            convenientBanner.startTurning(3000);

        }
    }

    @Override
    public void failAdList(String msg) {
        Toast.makeText(this,msg,Toast.LENGTH_SHORT).show();

    }


    /**
     * A banner page holder: createView builds one drawee view, and UpdateUI loads the page's image
     * string into that same view, so UpdateUI relies on createView having run on this holder
     * first.
     */
    public class LocalImageHolderView implements Holder<String> {
        private SimpleDraweeView imageView;
        @Override
        public View createView(Context context) {
            imageView = new SimpleDraweeView(context);
            GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(getResources());
            // The fit-to-fill scaling is set on both the drawee hierarchy and the view, so the
            // image is stretched to the banner size.
            GenericDraweeHierarchy hierarchy = builder.setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY).build();
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setHierarchy(hierarchy);
            return imageView;
        }

        @Override
        public void UpdateUI(Context context, int position, String data) {
            imageView.setImageURI(Uri.parse(data));

        }
    }

    /**
     * On page 1 the old rows are cleared first, and an empty first page shows a "no data" toast;
     * later pages are appended. A null list leaves the rows unchanged.
     */
    @Override
    public void successParentList(List<Map<String, Object>> data) {
        if (data != null) {
            if (page==1){
                datas.clear();
                if (data.size()==0){
                    Toast.makeText(this,"暂无数据",Toast.LENGTH_SHORT).show();
                }
            }
            datas.addAll(data);

        }

        // Called whether or not data came back, so the refresh or load indicator is always
        // stopped.
        parentAdapter.notifyDataSetChanged();
        recyclerView.refreshComplete();
    }

    /**
     * On failure the list keeps its rows, and the loading indicator is stopped just as it is on
     * success.
     */
    @Override
    public void failParentList(String msg) {
        Toast.makeText(this,msg,Toast.LENGTH_SHORT).show();
        parentAdapter.notifyDataSetChanged();
        recyclerView.refreshComplete();
    }
}
