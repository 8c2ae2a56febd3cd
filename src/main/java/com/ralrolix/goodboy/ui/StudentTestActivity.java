/*
 * Runs a personality quiz and turns its score into a level that is either saved for the current
 * user or used to log in. initData asks StudentData for the questions, which arrive in successTest
 * and fill the adapter's list. When a score is posted on EventBus with tag "Student", getScore
 * maps it to a level and, depending on the entity's type, calls StudentGet.updateCharacter or
 * LoginGet.testLogin, whose replies return through the update and login callbacks. Both success
 * paths open TestResultActivity_ with the score and close this screen; the login path also stores
 * the session, sets a push alias and signs in to JMessage.
 */
package com.ralrolix.goodboy.ui;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;
import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.api.BasicCallback;

import com.ralrolix.goodboy.App;
import com.ralrolix.goodboy.R;
import com.ralrolix.goodboy.adapters.StudentTestAdapter;
import com.ralrolix.goodboy.common.StudentData;
import com.ralrolix.goodboy.entities.LoginEntity;
import com.ralrolix.goodboy.entities.StudentTestEntity;
import com.ralrolix.goodboy.jiguang.chat.database.UserEntry;
import com.ralrolix.goodboy.jiguang.chat.utils.SharePreferenceManager;
import com.ralrolix.goodboy.network.LoginGet;
import com.ralrolix.goodboy.network.StudentGet;
import com.ralrolix.goodboy.utils.SharedPreferencesUtils;
import com.ralrolix.goodboy.view.LoginView;
import com.ralrolix.goodboy.view.StudentTestView;
import com.ralrolix.goodboy.view.UpdateProfileView;
import com.jaeger.library.StatusBarUtil;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

@EActivity(R.layout.activity_student_test)
public class StudentTestActivity extends BaseActivity implements StudentTestView, UpdateProfileView, LoginView {
    @ViewById(R.id.back_rl)
    RelativeLayout backRl;
    @ViewById(R.id.head_title_tv)
    TextView titleTv;

    @ViewById(R.id.student_test_recyclerview)
    XRecyclerView recyclerView;

    private StudentTestAdapter adapter;
    /**
     * Backing list shared with the adapter; successTest replaces its contents in place so the
     * adapter keeps working on the same list object.
     */
    private List<Map<String,Object>> datas=new ArrayList<>();

    /**
     * Level 1 to 4 derived from the last posted score; sent to the server as a string.
     */
    private int level;

    /**
     * Kept from getScore because successLogin later needs the phone number and verification code
     * it carried.
     */
    private StudentTestEntity studentEntity;

    /**
     * Raw score from the last event, passed to the result screen as the "score" extra.
     */
    private int score=0;

    @Override
    public void before() {
        super.before();
        // Registration happens before any score can be delivered to getScore; onDestroy removes it
        // again.
        EventBus.getDefault().register(this);
    }

    @Override
    public void initView() {
        StatusBarUtil.setColor(this, -2,1);
        StatusBarUtil.setLightMode(this);
        titleTv.setText("性格测试");

        adapter = new StudentTestAdapter(datas, StudentTestActivity.this);
        recyclerView.setAdapter(adapter);

        // The content view is passed only for layout parameters, with attachToRoot false, because
        // XRecyclerView attaches the header itself.
        View view = LayoutInflater.from(this).inflate(R.layout.student_test_head, (ViewGroup) findViewById(android.R.id.content), false);
        recyclerView.addHeaderView(view);

        // Pull-to-refresh and load-more are both off, so the question list is loaded only once, by
        // initData.
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setLoadingMoreEnabled(false);
        
    }

    @Override
    public void initData() {
        new StudentData().getStudentTest(this);
    }

    @Override
    public void initListener() {
        backRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    @Override
    public void successTest(List<Map<String, Object>> data) {
        // A null list leaves the current questions in place; an empty list clears them and shows a
        // notice. The adapter is refreshed in every case.
        if(data!=null){
            datas.clear();
            if(data.size()==0){
                Toast.makeText(this, "暂无数据", Toast.LENGTH_SHORT).show();
            }
            datas.addAll(data);
        }
        adapter.notifyDataSetChanged();
        recyclerView.refreshComplete();
    }

    @Override
    public void failTest(String errMsg) {
        Toast.makeText(this, errMsg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Score bands: 0–4 gives level 1, 5–8 level 2, 9–12 level 3, 13–20 level 4. For example, score
     * 10 fails the checks for 4 and 8 and stops at 12, giving level 3. A score above 20 matches no
     * branch and keeps the previous level, which starts at 0.
     */
    @Subscriber(tag = "Student")
    public void getScore(StudentTestEntity entity){
        studentEntity=entity;
        score=entity.getScore();

        if(entity.getScore()<=4){
            level=1;
        }
        else if(entity.getScore()<=8){
            level=2;
        }
        else if(entity.getScore()<=12){
            level=3;
        }
        else if(entity.getScore()<=20){
            level=4;
        }

        // Type 1 updates the level of the user already held in App; type 2 logs in with phone and
        // code and sends the level with it. Any other type sends nothing.
        if(entity.getType()==1){
            new StudentGet().updateCharacter(App.getUserid(),level+"",this);
        }else if(entity.getType()==2){
            new LoginGet().testLogin(entity.getPhone(),entity.getYzm(),level+"",this);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);

    }

    @Override
    public void successUpdate(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        // The result screen receives the raw score, not the level.
        startActivity(TestResultActivity_.intent(StudentTestActivity.this).extra("score",score).get());
        finish();
    }

    @Override
    public void failUpdate(String err) {
        Toast.makeText(this, err, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void successLogin(LoginEntity entity) {
        Log.d("123",entity.getUser_id());

        // Saves the login for later use: the login type, the user id and role from the server, and
        // the phone and code from the quiz entity.
        SharedPreferencesUtils.setParam(this, "logintype", "2");

        SharedPreferencesUtils.setParam(this,"userid",entity.getUser_id());
        SharedPreferencesUtils.setParam(this,"role",entity.getRole());
        SharedPreferencesUtils.setParam(this,"username",studentEntity.getPhone());
        SharedPreferencesUtils.setParam(this,"smscode",studentEntity.getYzm());
        App.setUserid(entity.getUser_id());
        App.setRole(entity.getRole()+"");

        // The JPush alias is the user id, set through mHandler so timeouts can be retried.
        setAlias(entity.getUser_id());

        // The chat login runs asynchronously; the result screen below opens without waiting for
        // it, so this callback may fire after the activity has finished.
        JMessageClient.login(entity.getUser_id(), "123456", new BasicCallback() {
            @Override
            public void gotResult(int status, String desc) {
                if (status == 0) {
                    //登录成功后保存密码
                    SharePreferenceManager.setCachedPsw("123456");
                    // Caches the avatar path, or clears it with null when the account has none.
                    UserInfo myInfo = JMessageClient.getMyInfo();
                    File avatar = myInfo.getAvatarFile();
                    if (avatar != null) {
                        SharePreferenceManager.setCachedAvatarPath(avatar.getAbsolutePath());
                    } else {
                        SharePreferenceManager.setCachedAvatarPath(null);
                    }
                    String username = myInfo.getUserName();
                    String appkey = myInfo.getAppKey();
                    // Adds a local UserEntry for this username and app key only when none exists,
                    // so repeated logins do not create duplicates.
                    UserEntry user = UserEntry.getUser(username, appkey);
                    if (null == user) {
                        user = new UserEntry(username, appkey);
                        user.save();
                    }
                }
            }
        });

        startActivity(TestResultActivity_.intent(StudentTestActivity.this).extra("score",score).get());
        finish();

    }

    @Override
    public void failLogin(String err) {
        Toast.makeText(this, err, Toast.LENGTH_SHORT).show();
    }

    //别名
    private static final int MSG_SET_ALIAS = 1001;

    /**
     * Created on the main thread, so the setAliasAndTags calls posted here, including delayed
     * retries, run there; the alias travels in msg.obj.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SET_ALIAS:
                    JPushInterface.setAliasAndTags(getApplicationContext(), (String) msg.obj, null, mAliasCallback);
                    break;
            }
        }
    };
    /**
     * Code 0 is success; 6002, a timeout, posts the same alias again after 60 000 ms; any other
     * code only builds a log text, with no retry.
     */
    private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            String logs;
            switch (code) {
                case 0:
                    logs = "Set tag and alias success";
                    break;
                case 6002:
                    logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
                    // 延迟 60 秒来调用 Handler 设置别名
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_ALIAS, alias), 60 * 1000);
                    break;
                default:
                    logs = "Failed with errorCode = " + code;
            }
        }
    };


    /**
     * A null or empty alias is skipped, so nothing is sent to JPush for it.
     */
    private void setAlias(String alias) {
        if (!TextUtils.isEmpty(alias)) {
            mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, alias));
        }
    }
}
