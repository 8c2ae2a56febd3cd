/*
 * Shows the user's withdrawable balance and sends withdrawal requests. initView asks StudentGet
 * for the profile, and successProfile stores can_money as canDrawFee. The submit image is shown
 * only on the 15th day of the month. A click checks the three fields in order and then the amount
 * against canDrawFee before calling HelpGet.withDraw. successDraw and failDraw report the result
 * in a toast.
 */
package com.ralrolix.goodboy.fragments;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrolix.goodboy.App;
import com.ralrolix.goodboy.R;
import com.ralrolix.goodboy.network.HelpGet;
import com.ralrolix.goodboy.network.StudentGet;
import com.ralrolix.goodboy.view.StudentProfileView;
import com.ralrolix.goodboy.view.WithDrawView;

import java.util.Calendar;
import java.util.Map;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_with_draw)
public class WithDrawFragment extends MyBaseFragment implements StudentProfileView, WithDrawView {
    @ViewById(R.id.can_draw_tv)
    TextView canDrawTv;
    @ViewById(R.id.with_draw_image)
    ImageView drawImage;
    @ViewById(R.id.withdraw_fee_edit)
    EditText feeEdit;
    @ViewById(R.id.withdraw_name_edit)
    EditText nameEdit;
    @ViewById(R.id.withdraw_id_edit)
    EditText idEdit;


    /**
     * Stays 0 until successProfile runs, so any positive amount entered before then is refused as
     * too large.
     */
    private double canDrawFee = 0;

    @Override
    public void before() {
        super.before();
    }

    @Override
    public void initView() {
        new StudentGet().getUserProfile(App.getUserid(), this);
        // Reads the day from the device calendar; on any other day the image is hidden and no
        // request can start here.
        if (Calendar.getInstance().get(Calendar.DAY_OF_MONTH) == 15) {
            drawImage.setVisibility(View.VISIBLE);
        } else {
            drawImage.setVisibility(View.GONE);
        }

    }

    @Override
    public void successProfile(Map<String, Object> maps) {
        // Converts the value through text, so parseDouble accepts either a number or a numeric
        // string in the map.
        canDrawFee = Double.parseDouble("" + maps.get("can_money"));
        canDrawTv.setText("" + canDrawFee);
    }

    @Override
    public void failProfile(String msg) {

    }

    @Override
    public void initClick() {
        drawImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (TextUtils.isEmpty(feeEdit.getText())) {
                        Toast.makeText(getActivity(), "请填写提现金额", Toast.LENGTH_SHORT).show();
                    } else if (TextUtils.isEmpty(nameEdit.getText())) {
                        Toast.makeText(getActivity(), "请填写支付宝名字", Toast.LENGTH_SHORT).show();
                    } else if (TextUtils.isEmpty(idEdit.getText())) {
                        Toast.makeText(getActivity(), "请填写支付宝账号", Toast.LENGTH_SHORT).show();
                    } else if (Double.parseDouble(feeEdit.getText().toString()) > canDrawFee) {
                        Toast.makeText(getActivity(), "可提现金额不足", Toast.LENGTH_SHORT).show();
                    } else {
                        // Passes the entered text unchanged, with a fixed payment-method label as
                        // the fourth argument.
                        new HelpGet().withDraw(App.getUserid(), idEdit.getText().toString(), "支付宝", nameEdit.getText().toString(), feeEdit.getText().toString(), WithDrawFragment.this);
                    }
                } catch (NumberFormatException e) {
                    // An amount that is no number, such as a lone ".".
                    Toast.makeText(getActivity(), "请填写提现金额", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void successDraw(String msg) {
        Toast.makeText(getActivity(), "已提交提现申请", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void failDraw(String msg) {
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }
}
