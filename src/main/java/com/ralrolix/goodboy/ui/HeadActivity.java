/*
 * Shows the user's current avatar and lets them replace it. The starting URL comes from the intent
 * extra "headurl". The "more" area opens the ChoosePhoto dialog, and onActivityResult forwards
 * camera, crop and gallery results to its PhotoUtils. A local file path posted under the tag
 * "headUrl" is uploaded, and a remote URL posted under "upload1" is shown and saved to the profile
 * through StudentGet, with the outcome shown as a toast. Leaving the screen posts the latest URL
 * back under "headurl".
 */
package com.ralrolix.goodboy.ui;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ralrolix.goodboy.App;
import com.ralrolix.goodboy.R;
import com.ralrolix.goodboy.common.UploadUtil;
import com.ralrolix.goodboy.init.TokenGet;
import com.ralrolix.goodboy.jiguang.chat.utils.photochoose.ChoosePhoto;
import com.ralrolix.goodboy.jiguang.chat.utils.photochoose.PhotoUtils;
import com.ralrolix.goodboy.network.StudentGet;
import com.ralrolix.goodboy.utils.PermissUtil;
import com.ralrolix.goodboy.view.UpdateProfileView;
import com.jaeger.library.StatusBarUtil;

import java.io.File;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
* 功能  个人信息里面
* 修改头像
*/
@EActivity(R.layout.activity_head)
public class HeadActivity extends BaseActivity implements UpdateProfileView{

    @ViewById(R.id.head_image)
    SimpleDraweeView headImage;
    @ViewById(R.id.head_back)
    RelativeLayout backRl;
    @ViewById(R.id.moreRl)
    RelativeLayout moreRl;
    /**
     * Created in initData and bound to headImage there; the moreRl tap and onActivityResult both
     * use it, so it has to exist before either runs.
     */
    private ChoosePhoto mChoosePhoto;
    private String url;
    /**
     * Starts as the intent extra and is replaced by each new URL in getUpload, so whichever value
     * was current last goes back to the caller.
     */
    private String headUrl = "";

    @Override
    public void before() {
        super.before();
        EventBus.getDefault().register(this);
        PermissUtil.startPermiss(this);
        headUrl = getIntent().getStringExtra("headurl");
    }
    @Override
    public void initData() {
        StatusBarUtil.setColor(this, 0xFF3B3B3B, 35);
        new TokenGet().getToken();
        mChoosePhoto = new ChoosePhoto();
        mChoosePhoto.setPortraitChangeListener(this, headImage, 1);
    }
    @Subscriber(tag = "headUrl")
    public void updateHeadImage(String msg){
        Log.d("aa","headUrl---------->"+msg);
        uploadHeadImage(new File(msg));
    }
    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes the activity, but the post after it still runs in the same
        // call.
        super.onBackPressed();
        // Posts the latest URL tagged "headurl" so the calling screen can refresh. The back area
        // set up in initView does the same.
        EventBus.getDefault().post(headUrl,"headurl");
    }
    @Subscriber(tag = "upload1")
    public void getUpload(String msg){
        Log.d("qiniu",msg);
        // headUrl is updated before anything else, so a back press right after still returns the
        // new URL even if the profile update fails.
        headUrl = msg;
        // The query suffix asks the image host for a copy scaled to width 500 instead of the
        // full-size file.
        headImage.setImageURI(Uri.parse(msg+"?imageView2/2/w/500"));
        // Saves the URL on the user's profile; the reply comes back through successUpdate or
        // failUpdate.
        new StudentGet().updateHeadImage(App.getUserid(),msg,this);
    }
    private void uploadHeadImage(File file) {
      UploadUtil.qiniuUpload(file);
    }
    @Override
    public void initView() {
        backRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus.getDefault().post(headUrl,"headurl");
                finish();
            }
        });
        moreRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mChoosePhoto.setInfo(HeadActivity.this,true);
                mChoosePhoto.showPhotoDialog(HeadActivity.this);
            }
        });
        headImage.setImageURI(Uri.parse(headUrl+"?imageView2/2/w/500"));
        // The camera permission is only checked, not requested. The dialog either opens the app's
        // settings page or, with "暂不", closes this screen.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            new AlertDialog.Builder(this).setTitle("宝贝道提示!").setMessage("请先开启相机权限！").setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    PermissUtil.getAppDetailSettingIntent(HeadActivity.this);
                }
            }).setNegativeButton("暂不", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            }).show();
        }
    }
    /**
     * activity请求返回操作
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Take, crop and select results all go to the same PhotoUtils handler with unchanged
        // arguments; any other request code is ignored.
        switch (requestCode) {
            case PhotoUtils.INTENT_TAKE:
            case PhotoUtils.INTENT_CROP:
                mChoosePhoto.photoUtils.onActivityResult(this, requestCode, resultCode, data);
                break;
            case PhotoUtils.INTENT_SELECT:
                mChoosePhoto.photoUtils.onActivityResult(this, requestCode, resultCode, data);
                break;
            default:
                break;
        }
    }
    @Override
    public void successUpdate(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void failUpdate(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
