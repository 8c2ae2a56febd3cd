/*
 * Shows the user's wallet balance above two tabs, one for bills and one for withdrawals. initView
 * builds both fragments and gives them, with the RadioGroup and container id, to FragmentTabUtils,
 * then asks StudentGet for the profile. successProfile writes the user_money value into the
 * balance line.
 */
package com.ralrolix.goodboy.ui;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrolix.goodboy.App;
import com.ralrolix.goodboy.R;
import com.ralrolix.goodboy.fragments.BillFragment_;
import com.ralrolix.goodboy.fragments.WithDrawFragment_;
import com.ralrolix.goodboy.network.StudentGet;
import com.ralrolix.goodboy.utils.FragmentTabUtils;
import com.ralrolix.goodboy.view.StudentProfileView;
import com.jaeger.library.StatusBarUtil;

import java.util.ArrayList;
import java.util.Map;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_wallet)
public class WalletActivity extends BaseActivity implements StudentProfileView {
    @ViewById(R.id.back_rl)
    RelativeLayout backRl;
    @ViewById(R.id.head_title_tv)
    TextView titleTv;
    @ViewById(R.id.wallet_fee_tv)
    TextView feeTv;
    @ViewById(R.id.wallet_radiogp)
    RadioGroup radioGroup;

    private FragmentTabUtils fragmentTabUtils;
    /**
     * Filled in initView before FragmentTabUtils is built, so the helper receives both fragments,
     * the bill fragment first and the withdrawal fragment second.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();
    /**
     * Passed to FragmentTabUtils as it is; nothing here changes it from 0.
     */
    private int radioId = 0;

    @Override
    public void before() {
        super.before();
    }

    @Override
    public void initView() {
        StatusBarUtil.setColor(this, -2, 1);
        StatusBarUtil.setLightMode(this);
        titleTv.setText("钱包收入");
        fragments.add(BillFragment_.builder().build());
        fragments.add(WithDrawFragment_.builder().build());
        fragmentTabUtils = new FragmentTabUtils(this,getSupportFragmentManager(),radioGroup,fragments,R.id.wallet_contaner,null,radioId);
        new StudentGet().getUserProfile(App.getUserid(),this);

    }

    @Override
    public void initListener() {
        backRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void successProfile(Map<String, Object> map) {
        // The value is shown as the server returns it, with no formatting, so 12.5 shows as "¥
        // 12.5"; if the key is absent the text reads "¥ null".
        feeTv.setText("¥ " + map.get("user_money"));
    }

    @Override
    public void failProfile(String msg) {
        Toast.makeText(this,msg,Toast.LENGTH_SHORT).show();
    }
}
