/*
 * Shows a paged list of rows in a RecyclerView under an auto-turning image banner, with four
 * category tabs, pull-to-refresh, scroll-triggered paging and a publish button. Every list request
 * goes through FengcaiGet with the user id, type and page. The answer comes back through
 * successFengcaiList or failFengcaiList, which read the same page field to decide whether to
 * replace or append. The fields type, page and isLoading are shared by the scroll listener, the
 * tab clicks, refresh and the EventBus handler, and most of these set page back to 1. Banner
 * images arrive separately through successAdList.
 */
package com.ralrolix.goodboy.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ralrolix.goodboy.App;
import com.ralrolix.goodboy.R;
import com.ralrolix.goodboy.adapters.FengcaiAdapter;
import com.ralrolix.goodboy.network.FengcaiGet;
import com.ralrolix.goodboy.network.ParentGet;
import com.ralrolix.goodboy.ui.LoginMainActivity_;
import com.ralrolix.goodboy.view.AddListView;
import com.ralrolix.goodboy.view.FengcaiListView;
import com.ralrolix.goodboy.widget.MoreWindow;
import com.jaeger.library.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

@EFragment(R.layout.fragment_fengcai2)
public class FengcaiFragment extends MyBaseFragment implements SwipeRefreshLayout.OnRefreshListener, FengcaiListView,AddListView {

    @ViewById(R.id.tuijian_listview)
    RecyclerView recyclerView;

    @ViewById(R.id.tuijian_swipe)
    SwipeRefreshLayout swipeRefreshLayout;

    @ViewById(R.id.main_banner)
    ConvenientBanner mainBanner;

    @ViewById(R.id.fengcai_publish_image)
    ImageView publishImage;

    @ViewById(R.id.fengcai_choose_all_tv)
    TextView allTv;
    @ViewById(R.id.fengcai_choose_word_tv)
    TextView wordTv;
    @ViewById(R.id.fengcai_choose_pic_tv)
    TextView picTv;
    @ViewById(R.id.fengcai_choose_video_tv)
    TextView videoTv;

    /**
     * Number of the last requested page, starting at 1; when page is 1, the next successful answer
     * replaces the rows instead of extending them.
     */
    private int page = 1;
    private FengcaiAdapter fengcaiAdapter;
    /**
     * Rows shown by the feed; handed to FengcaiAdapter in initData and afterwards only cleared and
     * appended to, never reassigned.
     */
    private List<Map<String, Object>> datas = new ArrayList<>();
    /**
     * Blocks the scroll listener from sending another page request while one is pending. It is set
     * just before the request and cleared in successFengcaiList, or in failFengcaiList, which also
     * takes page back so that page is asked for again.
     */
    private boolean isLoading = false;
    /**
     * Image address strings for the banner, rebuilt from each ad-list answer.
     */
    private ArrayList<String> localImages = new ArrayList<>();
    private List<Map<String, Object>> adds = new ArrayList<>();
    private MoreWindow mMoreWindow;
    private int flagnumber = 0;
    /**
     * Category sent with every list request; the four tabs set it to 0, 1, 2 or 3, and the start
     * value 0 is the one the all tab uses.
     */
    private int type = 0;

    @Override
    public void before() {
        super.before();
        // Lets refreshList receive events tagged "publishFengcai"; onDestroy undoes this
        // registration.
        EventBus.getDefault().register(this);
    }

    @Override
    public void initData() {
        StatusBarUtil.setColor(getActivity(), 0xff9ee9f1, 55);
        // Asks for the first page of the current category and, separately, the banner list; the
        // answers call back into this fragment as FengcaiListView and AddListView.
        new FengcaiGet().getFengcaiList(App.getUserid(),type,page,this);
        new ParentGet().getAddList(408,this);
        fengcaiAdapter = new FengcaiAdapter(datas, getActivity());
        recyclerView.setAdapter(fengcaiAdapter);
    }

    /**
     * The popup is created and initialised only on first use, then reused for later taps.
     */
    private void showMoreWindow(View v) {
        if (mMoreWindow == null) {
            mMoreWindow = new MoreWindow(getActivity());
            mMoreWindow.init();
        }
        mMoreWindow.showMoreWindow(v,100);
    }

    @Override
    public void initView() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (!isLoading) {
                    // load the next page when the last visible child is near the end of the list
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    View lastChild = recyclerView.getChildAt(recyclerView.getChildCount() - 1);
                    int lastVisibleItemPosition = recyclerView.getChildAdapterPosition(lastChild);
                    // Example: with 20 items and the bottom-most child at position 16, the gap is
                    // 4, which is below 5, so page becomes 2 and the next page is requested; at
                    // position 15 the gap is 5 and nothing loads.
                    if (adapter.getItemCount() - lastVisibleItemPosition < 5) {
                        isLoading = true;
                        page++;
                        new FengcaiGet().getFengcaiList(App.getUserid(),type,page,FengcaiFragment.this);
                    }
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

        });
        // Pull-to-refresh calls onRefresh on this fragment.
        swipeRefreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void initClick() {
        publishImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A non-empty user id counts as logged in, and only then does the publish popup
                // open; otherwise the dialog's positive button opens the login screen and its
                // negative button just closes the dialog.
                if(!TextUtils.isEmpty(App.getUserid())) {
                    showMoreWindow(v);
                } else {
                    new AlertDialog.Builder(getActivity()).setTitle("宝贝道提示!").setMessage("请先登录?").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startActivity(LoginMainActivity_.intent(getActivity()).get());
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).show();
                }
            }
        });

        allTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tab sets its type and resets page to 1, so the answer replaces the rows. It
                // highlights itself with white text and the background image, clears the other
                // three, then requests the first page.
                type = 0;
                page = 1;
                allTv.setTextColor(Color.parseColor("#fffffe"));
                allTv.setBackgroundResource(R.mipmap.fengcai_text_bg);
                wordTv.setTextColor(Color.parseColor("#2d2d2d"));
                wordTv.setBackground(null);
                picTv.setTextColor(Color.parseColor("#2d2d2d"));
                picTv.setBackground(null);
                videoTv.setTextColor(Color.parseColor("#2d2d2d"));
                videoTv.setBackground(null);
                new FengcaiGet().getFengcaiList(App.getUserid(),type,page,FengcaiFragment.this);
            }
        });
        wordTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same steps as the all tab, with type 1.
                type = 1;
                page = 1;
                wordTv.setTextColor(Color.parseColor("#fffffe"));
                wordTv.setBackgroundResource(R.mipmap.fengcai_text_bg);
                allTv.setTextColor(Color.parseColor("#2d2d2d"));
                allTv.setBackground(null);
                picTv.setTextColor(Color.parseColor("#2d2d2d"));
                picTv.setBackground(null);
                videoTv.setTextColor(Color.parseColor("#2d2d2d"));
                videoTv.setBackground(null);
                new FengcaiGet().getFengcaiList(App.getUserid(),type,page,FengcaiFragment.this);
            }
        });
        picTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same steps as the all tab, with type 2.
                type = 2;
                page = 1;
                picTv.setTextColor(Color.parseColor("#fffffe"));
                picTv.setBackgroundResource(R.mipmap.fengcai_text_bg);
                wordTv.setTextColor(Color.parseColor("#2d2d2d"));
                wordTv.setBackground(null);
                allTv.setTextColor(Color.parseColor("#2d2d2d"));
                allTv.setBackground(null);
                videoTv.setTextColor(Color.parseColor("#2d2d2d"));
                videoTv.setBackground(null);
                new FengcaiGet().getFengcaiList(App.getUserid(),type,page,FengcaiFragment.this);
            }
        });
        videoTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same steps as the all tab, with type 3.
                type = 3;
                page = 1;
                videoTv.setTextColor(Color.parseColor("#fffffe"));
                videoTv.setBackgroundResource(R.mipmap.fengcai_text_bg);
                wordTv.setTextColor(Color.parseColor("#2d2d2d"));
                wordTv.setBackground(null);
                picTv.setTextColor(Color.parseColor("#2d2d2d"));
                picTv.setBackground(null);
                allTv.setTextColor(Color.parseColor("#2d2d2d"));
                allTv.setBackground(null);
                new FengcaiGet().getFengcaiList(App.getUserid(),type,page,FengcaiFragment.this);
            }
        });
    }

    @Override
    public void onRefresh() {
        // Restarting at page 1 makes successFengcaiList clear the rows first; either callback
        // stops the spinner.
        page = 1;
        new FengcaiGet().getFengcaiList(App.getUserid(),type,page,this);
    }

    /**
     * Reloads page 1 of the current category, as pull-to-refresh does, whenever an EventBus post
     * tagged "publishFengcai" arrives.
     */
    @Subscriber(tag = "publishFengcai")
    public void refreshList(String msg) {
        page = 1;
        new FengcaiGet().getFengcaiList(App.getUserid(),type,page,this);
    }

    @Override
    public void successFengcaiList(List<Map<String, Object>> maps) {
        if (maps != null) {
            // A page-1 answer replaces the rows, and an empty one shows a toast; later pages are
            // appended, so an empty later page leaves the earlier rows in place.
            if (page == 1) {
                datas.clear();
                if(maps.size() == 0) Toast.makeText(getActivity(), "暂无数据", Toast.LENGTH_SHORT).show();
            }
            datas.addAll(maps);
            flagnumber = maps.size();
        }
        // Also reached for a null answer, so the list redraws, isLoading clears and the spinner
        // stops in every success case.
        fengcaiAdapter.notifyDataSetChanged();
        isLoading = false;
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void failFengcaiList(String msg) {
        // Refresh, tab and event requests do not set isLoading, so their failure leaves page
        // unchanged unless a scroll request is still pending.
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
        swipeRefreshLayout.setRefreshing(false);
        if (isLoading) {
            isLoading = false;
            page--;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in before, so no events reach the fragment after it is
        // destroyed.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void successAdList(List<Map<String, Object>> list) {
        if (list != null) {
            // Both lists are emptied first so a repeated answer replaces the banner rather than
            // adding to it. Each "img" value becomes text by string concatenation, so a missing
            // value turns into "null".
            adds.clear();
            adds.addAll(list);
            localImages.clear();
            for (int i = 0;i<list.size();i++){
                localImages.add(""+list.get(i).get("img"));
            }
            // Every banner page gets a new LocalImageHolderView; the two indicator images mark
            // normal and focused pages, and the dots sit at the right.
            mainBanner.setPages(
                    new CBViewHolderCreator<LocalImageHolderView>() {
                        @Override
                        public LocalImageHolderView createHolder() {
                            return new LocalImageHolderView();
                        }
                    }, localImages)
                    //设置指示器的方向
                    .setPageIndicator(new int[]{R.mipmap.ic_page_indicator, R.mipmap.ic_page_indicator_focused})
                    .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.ALIGN_PARENT_RIGHT);
            // Pages then advance automatically every 3000 ms.
            mainBanner.startTurning(3000);
        }
    }

    /**
     * A failed banner request leaves the banner as it was and shows nothing.
     */
    @Override
    public void failAdList(String msg) {

    }

    /**
     * Page holder for ConvenientBanner: createView builds the image view and UpdateUI loads that
     * page's address into it, so UpdateUI relies on createView having run on the same holder.
     */
    public class LocalImageHolderView implements Holder<String> {
        private SimpleDraweeView imageView;
        @Override
        public View createView(Context context) {
            imageView = new SimpleDraweeView(context);
            // The hierarchy stretches the loaded image to fill both directions, matching the
            // FIT_XY scale type set on the view.
            GenericDraweeHierarchyBuilder mBuilder = new GenericDraweeHierarchyBuilder(getResources());
            GenericDraweeHierarchy mHierarchy = mBuilder
                    .setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY)
                    .build();
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setHierarchy(mHierarchy);
            return imageView;
        }

        @Override
        public void UpdateUI(Context context, int position, String data) {
            // data is one of the localImages strings, parsed as a URI and loaded into the view.
            imageView.setImageURI(Uri.parse(data));
        }
    }

}
