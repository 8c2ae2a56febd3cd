/*
 * Shows an about screen whose image comes from the server. initView sets the title and back
 * button, then asks ParentGet for a list with id 406, and the AddListView callbacks receive the
 * result.
 */
package com.ralrolix.goodboy.ui;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ralrolix.goodboy.R;
import com.ralrolix.goodboy.network.ParentGet;
import com.ralrolix.goodboy.view.AddListView;
import com.jaeger.library.StatusBarUtil;

import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_about_us)
public class AboutUsActivity extends BaseActivity implements AddListView{
    @ViewById(R.id.head_title_tv)
    TextView titleTv;
    @ViewById(R.id.back_rl)
    RelativeLayout backRl;
    @ViewById(R.id.about_us_image)
    SimpleDraweeView aboutImage;
    @Override
    public void before() {
        super.before();
    }

    @Override
    public void initView() {
        StatusBarUtil.setColor(this, 0xFFFFFFFE, 1);
        StatusBarUtil.setLightMode(this);
        titleTv.setText("关于我们");
        new ParentGet().getAddList(406,this);
        backRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void successAdList(List<Map<String, Object>> datas) {
        // Only the first entry's img value is used, turned into a string by concatenation; a null
        // or empty list leaves the image unset, and failures are ignored.
        if(datas!=null && !datas.isEmpty())
            aboutImage.setImageURI(datas.get(0).get("img")+"");
    }

    @Override
    public void failAdList(String msg) {

    }
}
