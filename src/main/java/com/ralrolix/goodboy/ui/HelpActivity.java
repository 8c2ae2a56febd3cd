/*
 * Help screen with two entries. The feedback row opens FankuiActivity_. The service row opens a
 * chat with the first account in the service list. HelpGet loads that list into datas through
 * successServiceList, and initView stores the chat client's own user info for the app key. Until
 * the list arrives, or if loading fails, the service row does nothing.
 */
package com.ralrolix.goodboy.ui;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.model.UserInfo;

import com.ralrolix.goodboy.R;
import com.ralrolix.goodboy.jiguang.chat.activity.ChatActivity;
import com.ralrolix.goodboy.network.HelpGet;
import com.ralrolix.goodboy.view.ServiceView;
import com.jaeger.library.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
* 功能  意见反馈
*/
@EActivity(R.layout.activity_help)
public class HelpActivity extends BaseActivity implements ServiceView{

    @ViewById(R.id.back_rl)
    RelativeLayout backRl;
    @ViewById(R.id.fankui_ll)
    LinearLayout fankuiLl;
    @ViewById(R.id.sevice_ll)
    LinearLayout seviceLl;
    @ViewById(R.id.head_title_tv)
    TextView titleTv;
    /**
     * Read once in initView; its app key becomes the chat target's app key.
     */
    private UserInfo mMyInfo;
    /**
     * Service accounts as maps with at least the keys read below; each successful load replaces
     * the whole list.
     */
    private List<Map<String,Object>> datas = new ArrayList<>();
    @Override
    public void before() {
        super.before();
    }

    @Override
    public void initView() {
        StatusBarUtil.setColor(this, -2, 1);
        StatusBarUtil.setLightMode(this);
        mMyInfo = JMessageClient.getMyInfo();
        titleTv.setText("意见反馈");
        // The reply comes back through successServiceList or failServiceList.
        new HelpGet().getServiceList(this);
    }

    @Override
    public void initListener() {
        fankuiLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // FankuiActivity_ is the generated subclass, and its intent builder creates the
                // launch intent.
                startActivity(FankuiActivity_.intent(HelpActivity.this).get());
            }
        });
        backRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        seviceLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the first entry is used: nickname as the title and username as the chat
                // target. Concatenating with "" turns a null value into "null". Nothing opens
                // without a chat login (a guest).
                if (datas.size()>0 && mMyInfo != null){
                    Intent intent = new Intent(HelpActivity.this, ChatActivity.class);
                    intent.putExtra("conv_title", ""+datas.get(0).get("nickname"));
                    intent.putExtra("targetId", ""+datas.get(0).get("username"));
                    intent.putExtra("targetAppKey",mMyInfo.getAppKey());
                    startActivity(intent);
                }
            }
        });
    }
    @Override
    public void successServiceList(List<Map<String, Object>> maps) {
        // A null result keeps whatever list was loaded before.
        if (maps!=null){
            datas.clear();
            datas.addAll(maps);
        }
    }

    @Override
    public void failServiceList(String msg) {

    }
}
