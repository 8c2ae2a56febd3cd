/*
 * Shows a paged bill list in a RecyclerView and labels the month of the last visible row. initView
 * binds the adapter and loads page 1 through OrderGet. Scrolling near the end requests the next
 * page. The callbacks successBillList and failBillList either append rows or roll the page back.
 * The same maps are added to both datas and the adapter so the two stay in step.
 */
package com.ralrolix.goodboy.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrolix.goodboy.App;
import com.ralrolix.goodboy.R;
import com.ralrolix.goodboy.adapters.BillAdapter;
import com.ralrolix.goodboy.network.OrderGet;
import com.ralrolix.goodboy.view.BillView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_bill)
public class BillFragment extends MyBaseFragment implements BillView {

    @ViewById(R.id.bill_recycler)
    RecyclerView mRecyclerView;
    @ViewById(R.id.bill_month_tv)
    TextView monthTv;

    private BillAdapter billAdapter;
    private int page = 1;
    /**
     * Rows read by position for the month label, so each map is expected to carry a month entry.
     */
    private List<Map<String, Object>> datas = new ArrayList<>();
    private boolean isLoading = false;

    @Override
    public void before() {
        super.before();
    }

    @Override
    public void initView() {
        billAdapter = new BillAdapter(datas, getActivity());
        mRecyclerView.setAdapter(billAdapter);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // isLoading blocks further page requests until successBillList or failBillList
                // clears it.
                if (!isLoading) {
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    View lastChild = recyclerView.getChildAt(recyclerView.getChildCount() - 1);  // 得到最后一个元素
                    int lastPosition = recyclerView.getChildAdapterPosition(lastChild); // 得到最后一个元素的位置
                    monthTv.setText(datas.get(lastPosition).get("month")+"月");
                    // Prefetch trigger: with 20 items and the last visible row at position 16, 20
                    // - 16 = 4 < 5, so page is bumped and the next page is requested.
                    if (adapter.getItemCount() - lastPosition < 5) {
                        isLoading = true;
                        page++;
                        new OrderGet().getBillList(App.getUserid(),page,BillFragment.this);
                    }
                }
            }
        });
        new OrderGet().getBillList(App.getUserid(),page,BillFragment.this);
    }

    @Override
    public void successBillList(List<Map<String, Object>> maps) {
        if (maps != null) {
            // A page-1 result replaces everything. An empty first page leaves the list empty and
            // returns without setting a label.
            if (page == 1) {
                billAdapter.clear();
                datas.clear();
                if (maps.size()==0){
                    return;
                }
            }
            datas.addAll(maps);
            billAdapter.addAll(maps);
            // The label is set from the first row only after a fresh first page. After that,
            // scrolling keeps it updated.
            if (page==1&&datas.size()>0){
                monthTv.setText(datas.get(0).get("month")+"月");
            }
        }
        isLoading = false;
    }

    @Override
    public void failBillList(String msg) {
        Toast.makeText(getActivity(),msg,Toast.LENGTH_SHORT).show();
        // Only a failed scroll-triggered request is undone, so page points back at the last page
        // that loaded. A failed initial load leaves page at 1.
        if (isLoading) {
            isLoading = false;
            page--;
        }
    }

}
