/*
 * Lets the user rate one lesson and send a written review with up to three photos. before reads
 * the order id, lesson number, teacher image and name from the launching intent and registers with
 * EventBus, initData calls TokenGet, and initView fills the header. Each row of five star views
 * sets its own score and swaps the row background. Photo slots go through onClick, a pick dialog,
 * the camera or gallery, onActivityResult and an upload whose callback stores the returned URL in
 * the slot held in flag. The save button sends the text, URLs and scores through OrderGet, and
 * successCommend posts an update event and closes the screen.
 */
package com.ralrolix.goodboy.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ralrolix.goodboy.App;
import com.ralrolix.goodboy.R;
import com.ralrolix.goodboy.common.UploadUtil;
import com.ralrolix.goodboy.init.TokenGet;
import com.ralrolix.goodboy.network.OrderGet;
import com.ralrolix.goodboy.utils.PhotoBitmapUtils;
import com.ralrolix.goodboy.view.CommendView;
import com.ralrolix.goodboy.view.UploadQiniuView;
import com.jaeger.library.StatusBarUtil;

import java.io.File;

import kr.co.namee.permissiongen.PermissionGen;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.simple.eventbus.EventBus;

/**
 * Serves as the upload callback (UploadQiniuView) and the submit callback (CommendView), so
 * network results come back to the methods at the end of the class. Photo slot and delete clicks
 * are routed through this class's own onClick.
 */
@EActivity(R.layout.activity_commend)
public class CommendActivity extends BaseActivity implements View.OnClickListener, UploadQiniuView, CommendView {
    @ViewById(R.id.back_rl)
    RelativeLayout backRl;
    @ViewById(R.id.head_title_tv)
    TextView titleTv;
    @ViewById(R.id.commend_head_image)
    SimpleDraweeView headImage;
    @ViewById(R.id.commend_number_tv)
    TextView numberTv;
    @ViewById(R.id.commend_name_tv)
    TextView nameTv;

    //评分相关控件
    @ViewById(R.id.xiaoguo_star_ll)
    LinearLayout xiaoguoLl;
    @ViewById(R.id.commend_xiaoguo_star1)
    View xiaoguoView1;
    @ViewById(R.id.commend_xiaoguo_star2)
    View xiaoguoView2;
    @ViewById(R.id.commend_xiaoguo_star3)
    View xiaoguoView3;
    @ViewById(R.id.commend_xiaoguo_star4)
    View xiaoguoView4;
    @ViewById(R.id.commend_xiaoguo_star5)
    View xiaoguoView5;
    @ViewById(R.id.fuwu_star_ll)
    LinearLayout fuwuLl;
    @ViewById(R.id.commend_fuwu_star1)
    View fuwuView1;
    @ViewById(R.id.commend_fuwu_star2)
    View fuwuView2;
    @ViewById(R.id.commend_fuwu_star3)
    View fuwuView3;
    @ViewById(R.id.commend_fuwu_star4)
    View fuwuView4;
    @ViewById(R.id.commend_fuwu_star5)
    View fuwuView5;
    @ViewById(R.id.course_star_ll)
    LinearLayout courseLl;
    @ViewById(R.id.commend_course_star1)
    View courseView1;
    @ViewById(R.id.commend_course_star2)
    View courseView2;
    @ViewById(R.id.commend_course_star3)
    View courseView3;
    @ViewById(R.id.commend_course_star4)
    View courseView4;
    @ViewById(R.id.commend_course_star5)
    View courseView5;
    /**
     * Each score runs from 1 to 5 and starts at 5, so a row the user never taps submits 5. A score
     * and its row background change together only through the star listeners in initListener.
     */
    private int xiaoguoScore = 5;
    private int fuwuScore = 5;
    private int courseScore = 5;

    @ViewById(R.id.commend_edit)
    EditText commendEdit;

    @ViewById(R.id.commend_image1)
    SimpleDraweeView commendImage1;
    @ViewById(R.id.commend_image2)
    SimpleDraweeView commendImage2;
    @ViewById(R.id.commend_image3)
    SimpleDraweeView commendImage3;
    @ViewById(R.id.commend_del1)
    ImageView commendDel1;
    @ViewById(R.id.commend_del2)
    ImageView commendDel2;
    @ViewById(R.id.commend_del3)
    ImageView commendDel3;

    @ViewById(R.id.commend_rl1)
    RelativeLayout imageRl1;
    @ViewById(R.id.commend_rl2)
    RelativeLayout imageRl2;
    @ViewById(R.id.commend_rl3)
    RelativeLayout imageRl3;

    @ViewById(R.id.commend_save_tv)
    TextView saveTv;

    /**
     * Filled from the launching intent in before. orderId goes to the submit call, while order,
     * imageUrl and teacherName are only shown in the header.
     */
    private String order;
    private String orderId;
    private String imageUrl;
    /**
     * Remote URLs of the three uploaded photos, passed as they are to commendCourse. 1 and 2 stay
     * null until an upload or a delete sets them, and 3 starts as an empty string.
     */
    private String imageUrl1;
    private String imageUrl2;
    private String imageUrl3 = "";
    private String teacherName;

    /**
     * Built once in initView and reused for every slot; the slot it is serving is held in flag.
     */
    private AlertDialog mPickDialog;

    // 当前选择的图片位置（1-3）
    private int flag = 1;

    /**
     * Request codes that onActivityResult uses to tell a camera result from a gallery result.
     */
    protected static final int REQUEST_CODE_CAMERA = 2; // 拍照
    protected static final int REQUEST_CODE_LOCAL = 3; // 本地相册
    /**
     * Kept as fields because the capture result arrives later in onActivityResult, which reads the
     * photo back from cameraFile.
     */
    String mFilePath;
    protected File cameraFile;

    @Override
    public void before() {
        super.before();
        // Paired with the unregister call in onDestroy.
        EventBus.getDefault().register(this);
        orderId = getIntent().getStringExtra("orderId");
        order = getIntent().getStringExtra("order");
        imageUrl = getIntent().getStringExtra("imageUrl");
        teacherName = getIntent().getStringExtra("teacherName");
    }

    @Override
    public void initData() {
        TokenGet tokenGet = new TokenGet();
        // Nothing returned by this call is kept in this class.
        tokenGet.getToken();
    }

    @Override
    public void initView() {
        StatusBarUtil.setColor(this, -2, 1);//顶部状态栏颜色
        StatusBarUtil.setLightMode(this);//亮色状态栏
        titleTv.setText("课程评价");
        numberTv.setText("第" + order + "节课");
        headImage.setImageURI(Uri.parse(imageUrl + "?imageView2/2/w/200"));
        nameTv.setText("少儿口才    " + teacherName);

        // Inflated with a null parent because the AlertDialog supplies its own container. The
        // dialog is only created here and is shown from onClick.
        View dialogView = getLayoutInflater().inflate(R.layout.layout_dialog_pick, null);
        mPickDialog = new AlertDialog.Builder(this).setView(dialogView).create();
    }

    @Override
    public void initListener() {
        backRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Each star view sets the score to its own position and switches the row background to the
        // drawable with that many stars. For example, tapping the third star sets xiaoguoScore to
        // 3 and shows teacher_star3. The fuwu and course rows below repeat this with their own
        // fields.
        xiaoguoView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                xiaoguoScore = 1;
                xiaoguoLl.setBackground(getResources().getDrawable(R.mipmap.teacher_star1));
            }
        });
        xiaoguoView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                xiaoguoScore = 2;
                xiaoguoLl.setBackground(getResources().getDrawable(R.mipmap.teacher_star2));
            }
        });
        xiaoguoView3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                xiaoguoScore = 3;
                xiaoguoLl.setBackground(getResources().getDrawable(R.mipmap.teacher_star3));
            }
        });
        xiaoguoView4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                xiaoguoScore = 4;
                xiaoguoLl.setBackground(getResources().getDrawable(R.mipmap.teacher_star4));
            }
        });
        xiaoguoView5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                xiaoguoScore = 5;
                xiaoguoLl.setBackground(getResources().getDrawable(R.mipmap.teacher_star5));
            }
        });

        fuwuView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fuwuScore = 1;
                fuwuLl.setBackground(getResources().getDrawable(R.mipmap.teacher_star1));
            }
        });
        fuwuView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fuwuScore = 2;
                fuwuLl.setBackground(getResources().getDrawable(R.mipmap.teacher_star2));
            }
        });
        fuwuView3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fuwuScore = 3;
                fuwuLl.setBackground(getResources().getDrawable(R.mipmap.teacher_star3));
            }
        });
        fuwuView4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fuwuScore = 4;
                fuwuLl.setBackground(getResources().getDrawable(R.mipmap.teacher_star4));
            }
        });
        fuwuView5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fuwuScore = 5;
                fuwuLl.setBackground(getResources().getDrawable(R.mipmap.teacher_star5));
            }
        });

        courseView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                courseScore = 1;
                courseLl.setBackground(getResources().getDrawable(R.mipmap.teacher_star1));
            }
        });
        courseView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                courseScore = 2;
                courseLl.setBackground(getResources().getDrawable(R.mipmap.teacher_star2));
            }
        });
        courseView3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                courseScore = 3;
                courseLl.setBackground(getResources().getDrawable(R.mipmap.teacher_star3));
            }
        });
        courseView4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                courseScore = 4;
                courseLl.setBackground(getResources().getDrawable(R.mipmap.teacher_star4));
            }
        });
        courseView5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                courseScore = 5;
                courseLl.setBackground(getResources().getDrawable(R.mipmap.teacher_star5));
            }
        });

        // Image and delete views share the activity's onClick, which tells them apart by view id.
        commendImage1.setOnClickListener(this);
        commendImage2.setOnClickListener(this);
        commendImage3.setOnClickListener(this);

        commendDel1.setOnClickListener(this);
        commendDel2.setOnClickListener(this);
        commendDel3.setOnClickListener(this);

        saveTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // TextUtils.isEmpty is true for null or zero-length text, so a review without text
                // is stopped with a toast. Text made only of spaces passes, and photos are
                // optional and not checked.
                if (!TextUtils.isEmpty(commendEdit.getText())) {
                    OrderGet orderGet = new OrderGet();
                    // Sends the current scores and whatever URLs the slots hold. Because this
                    // activity is passed as the callback, the result comes back to successCommend
                    // or failCommend.
                    orderGet.commendCourse(App.getUserid(), orderId, commendEdit.getText().toString(), imageUrl1, imageUrl2, imageUrl3, xiaoguoScore, fuwuScore, courseScore, CommendActivity.this);
                } else {
                    Toast.makeText(CommendActivity.this, "对老师说点什么吧", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.commend_image1:
                // flag is set before the dialog opens so that the later upload callback knows
                // which slot to fill.
                flag = 1;
                mPickDialog.show();
                break;
            case R.id.commend_del1:
                // A delete clears the stored URL and the preview but leaves this slot and any
                // later slot visible.
                imageUrl1 = "";
                commendImage1.setImageURI(Uri.parse(""));
                break;
            case R.id.commend_image2:
                flag = 2;
                mPickDialog.show();
                break;
            case R.id.commend_del2:
                imageUrl2 = "";
                commendImage2.setImageURI(Uri.parse(""));
                break;
            case R.id.commend_image3:
                flag = 3;
                mPickDialog.show();
                break;
            case R.id.commend_del3:
                imageUrl3 = "";
                commendImage3.setImageURI(Uri.parse(""));
                break;
            case R.id.camera_dialog_pick:
                // If camera permission is missing, this branch only requests permissions (code
                // 100, covering storage, location, phone state and camera) and does not open the
                // camera. The dialog is dismissed in both branches.
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED) {
                    //申请权限
                    PermissionGen.with(this).addRequestCode(100).permissions(
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.READ_PHONE_STATE,
                            Manifest.permission.CAMERA
                    ).request();
                } else {
                    selectPicFromCamera();
                }
                mPickDialog.dismiss();
                break;
            case R.id.picture_dialog_pick:
                selectPicFromLocal();
                mPickDialog.dismiss();
                break;
        }
    }

    protected void selectPicFromLocal() {
        Intent intent;
        if (Build.VERSION.SDK_INT < 19) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
        } else {
            intent = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }
        startActivityForResult(intent, REQUEST_CODE_LOCAL);
    }

    public void selectPicFromCamera() {

        //拍照结果保存到外部存储
        mFilePath = Environment.getExternalStorageDirectory().getPath();
        // The current time in milliseconds is part of the name, so each capture writes a new file
        // in the external storage root.
        mFilePath = mFilePath + "/123" + System.currentTimeMillis() + ".jpg";
        cameraFile = new File(mFilePath);
        if (Build.VERSION.SDK_INT >= 24) {
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    .putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, "com.ralrolix.goodboy.fileprovider", cameraFile)),
                    REQUEST_CODE_CAMERA);
        } else {
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile)), REQUEST_CODE_CAMERA);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed pick leaves all state as it was. Because EXTRA_OUTPUT was set, a
        // camera photo is read from cameraFile rather than from data, and the path that
        // amendRotatePhoto returns is the file that is uploaded.
        if (resultCode == RESULT_OK){
            if (requestCode == REQUEST_CODE_CAMERA) { // 上传照片
                if (cameraFile != null && cameraFile.exists()) {
                    String filepath = PhotoBitmapUtils.amendRotatePhoto(cameraFile.getAbsolutePath(), this);
                    UploadUtil.qiniuUploadImage(new File(filepath), this);
                }
            } else if (requestCode == REQUEST_CODE_LOCAL) { // 上传本地图片
                // The gallery branch takes the picked URI from the result intent; a null URI
                // uploads nothing.
                Uri selectedImage = data.getData();
                if (selectedImage != null) {
                    sendPicByUri(selectedImage);
                }
            }
        }
    }

    /**
     * Resolves a picked URI to a file path by asking the content resolver for the MediaStore DATA
     * column. If no cursor comes back, it uses the URI's own path as a file path. Either way the
     * photo goes through amendRotatePhoto and is uploaded with this activity as callback.
     */
    protected void sendPicByUri(Uri selectedImage) {
        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
        if (cursor != null) {
            boolean found = cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            // An empty cursor or a missing column gives null. Null and the literal string "null"
            // are both rejected below, and then nothing is uploaded.
            String picturePath = found && columnIndex != -1 ? cursor.getString(columnIndex) : null;
            cursor.close();

            if (picturePath == null || picturePath.equals("null")) {
                return;
            }
            String filepath = PhotoBitmapUtils.amendRotatePhoto(picturePath, this);
            UploadUtil.qiniuUploadImage(new File(filepath), this);
        } else {
            // Without a cursor the URI path is used directly; if no file exists there, nothing is
            // uploaded.
            File file = new File(selectedImage.getPath());
            if (!file.exists()) {
                return;
            }
            String filepath = PhotoBitmapUtils.amendRotatePhoto(selectedImage.getPath(), this);
            UploadUtil.qiniuUploadImage(new File(filepath), this);
        }
    }

    @Override
    public void successUploadQiniu(String url) {
        // flag is read when the upload finishes, not when it starts, so the URL goes to the slot
        // tapped last. For example, with flag 2, imageUrl2 gets the URL, its preview loads and
        // imageRl3 becomes visible. Slot 1 likewise reveals slot 2, and slot 3 reveals nothing
        // further.
        if (flag == 1) {
            imageUrl1 = url;
            commendImage1.setImageURI(Uri.parse(url));
            imageRl2.setVisibility(View.VISIBLE);
        }
        if (flag == 2) {
            imageUrl2 = url;
            commendImage2.setImageURI(Uri.parse(url));
            imageRl3.setVisibility(View.VISIBLE);
        }
        if (flag == 3) {
            imageUrl3 = url;
            commendImage3.setImageURI(Uri.parse(url));
        }

    }

    @Override
    public void failUploadQiniu(String info) {
        // The uploader's message is shown as it is, and the slot keeps its previous URL.
        Toast.makeText(this, info, Toast.LENGTH_SHORT).show();
    }

    /**
     * Progress isn't shown; a slot only changes when successUploadQiniu runs.
     */
    @Override
    public void progressUploadQiniu(double progress) {

    }

    @Override
    public void successCommend(String msg) {
        Toast.makeText(CommendActivity.this, msg, Toast.LENGTH_SHORT).show();
        // Posts the string "update" under the tag "update" on the default EventBus so that
        // subscribers can refresh, then closes this screen.
        EventBus.getDefault().post("update", "update");
        finish();
    }

    @Override
    public void failCommend(String msg) {
        // On failure the screen stays open with its text, scores and photo URLs unchanged, so the
        // user can submit again.
        Toast.makeText(CommendActivity.this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
