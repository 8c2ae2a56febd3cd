/*
 * Collects one of two kinds of feedback, praise or criticism, and submits it through HelpGet. Each
 * kind has a chosen recipient, a text and an optional image. Tapping an image slot records in flag
 * which form it belongs to and opens a pick dialog. The camera or gallery result is
 * rotation-corrected by PhotoBitmapUtils and uploaded by UploadUtil, which answers through the
 * UploadQiniuView callbacks. successUploadQiniu stores the returned URL in imageUrl1 or imageUrl2
 * according to flag, so flag must be set before an upload starts and stay unchanged until it
 * finishes.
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
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ralrolix.goodboy.App;
import com.ralrolix.goodboy.R;
import com.ralrolix.goodboy.common.UploadUtil;
import com.ralrolix.goodboy.init.TokenGet;
import com.ralrolix.goodboy.network.HelpGet;
import com.ralrolix.goodboy.utils.PhotoBitmapUtils;
import com.ralrolix.goodboy.view.FankuiView;
import com.ralrolix.goodboy.view.UploadQiniuView;
import com.jaeger.library.StatusBarUtil;

import java.io.File;

import kr.co.namee.permissiongen.PermissionGen;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_fankui)
public class FankuiActivity extends BaseActivity implements View.OnClickListener,UploadQiniuView,FankuiView{
    @ViewById(R.id.back_rl)
    RelativeLayout backRl;
    @ViewById(R.id.save_tv)
    TextView saveTv;
    @ViewById(R.id.head_title_tv)
    TextView titleTv;
    /**
     * Recipient labels set by the two radio groups; an empty string means none has been chosen yet
     * and blocks submission of that form.
     */
    private String commendUser = "";
    private String badUser = "";


    //评论区的按钮和radiogp
    @ViewById(R.id.commend_tv)
    TextView commendTv;
    @ViewById(R.id.fankui_commend_radiogp)
    RadioGroup commendRadioGp;

    //图片九宫格
    @ViewById(R.id.fankui_commend_image1)
    SimpleDraweeView commendImage1;
    @ViewById(R.id.fankui_commend_del1)
    ImageView commendDel1;
    @ViewById(R.id.fankui_commend_edit)
    EditText commendEdit;
    /**
     * Uploaded image URL for the praise form. It stays null until an upload succeeds, becomes
     * empty when the image is removed, and is sent as it stands in every case.
     */
    private String imageUrl1;

    //差评
    @ViewById(R.id.fankui_bad_image1)
    SimpleDraweeView badImage1;
    @ViewById(R.id.fankui_bad_del1)
    ImageView badDel1;
    @ViewById(R.id.fankui_bad_content_edit)
    EditText badEdit;
    @ViewById(R.id.fankui_bad_radiogp)
    RadioGroup badRadioGp;
    @ViewById(R.id.comment_tv)
    TextView badTv;

    /**
     * Plays the same role as imageUrl1, for the criticism form.
     */
    private String imageUrl2;
    /**
     * One dialog serves both image slots; flag tells which slot opened it.
     */
    private AlertDialog mPickDialog;
    protected static final int REQUEST_CODE_CAMERA = 2;
    protected static final int REQUEST_CODE_LOCAL = 3;
    /**
     * Set just before the camera starts, so that onActivityResult can find the photo the camera
     * wrote.
     */
    protected File cameraFile;
    String mFilePath;
    /**
     * 1 for the praise slot and 2 for the criticism slot; it is read when an upload finishes to
     * decide which preview and URL to update.
     */
    private int flag = 1;
    private String imageUrl3 = "";

    @Override
    public void before() {
        super.before();
    }

    @Override
    public void initView() {
        StatusBarUtil.setColor(this, -2,1);
        StatusBarUtil.setLightMode(this);
        titleTv.setText("意见反馈");


        // 布局显示在dialog
        View view = getLayoutInflater().inflate(R.layout.layout_dialog_pick, null);
        // Built once here and reused for every image tap.
        mPickDialog = new AlertDialog.Builder(this).setView(view).create();
        // Requested when the screen opens, ahead of any image upload.
        new TokenGet().getToken();
    }

    @Override
    public void initListener() {
        backRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //评论区radiogp的监听
        commendRadioGp.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each radio button maps to a fixed recipient label; an id not listed leaves the
                // previous label in place.
                switch (checkedId) {
                    case R.id.fankui_commend_radiobtn1:
                        commendUser = "校长";
                        break;
                    case R.id.fankui_commend_radiobtn2:
                        commendUser = "老师";
                        break;
                    case R.id.fankui_commend_radiobtn3:
                        commendUser = "技术";
                        break;
                    case R.id.fankui_commend_radiobtn4:
                        commendUser = "客服";
                        break;
                }
            }
        });
        badRadioGp.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.fankui_bad_radiobtn1:
                        badUser = "校长";
                        break;
                    case R.id.fankui_bad_radiobtn2:
                        badUser = "老师";
                        break;
                    case R.id.fankui_bad_radiobtn3:
                        badUser = "技术";
                        break;
                    case R.id.fankui_bad_radiobtn4:
                        badUser = "客服";
                        break;
                }
            }
        });

        //九宫格
        commendImage1.setOnClickListener(this);
        commendDel1.setOnClickListener(this);
        badImage1.setOnClickListener(this);
        badDel1.setOnClickListener(this);

        //点击完成
        commendTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order, recipient first and then text, and the request is sent
                // only when both pass: type 1 marks praise and imageUrl1 is the attached image.
                if (TextUtils.isEmpty(commendUser)) {
                    Toast.makeText(FankuiActivity.this, "请选择表扬对象", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(commendEdit.getText())) {
                    Toast.makeText(FankuiActivity.this, "请描述你要反馈的内容", Toast.LENGTH_SHORT).show();
                } else {
                    new HelpGet().commendFankui(App.getUserid(), commendUser, commendEdit.getText().toString(), 1,imageUrl1, FankuiActivity.this);
                }
            }
        });
        badTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(badUser)) {
                    Toast.makeText(FankuiActivity.this, "请选择批评对象", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(badEdit.getText())) {
                    Toast.makeText(FankuiActivity.this, "请描述你要反馈的内容", Toast.LENGTH_SHORT).show();
                } else {
                    // Type 2 marks criticism, and imageUrl2 is the attached image.
                    new HelpGet().commendFankui(App.getUserid(), badUser, badEdit.getText().toString(), 2,imageUrl2, FankuiActivity.this);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //表扬的图片
            case R.id.fankui_commend_image1:
                // flag is set before the dialog shows, so the later upload result lands in this
                // slot.
                flag = 1;
                mPickDialog.show();
                break;
            case R.id.fankui_commend_del1:
                // Removing clears both the stored URL and the preview, so the next submit sends no
                // image for this slot.
                imageUrl1 ="";
                commendImage1.setImageURI(Uri.parse(""));
                break;
            //差评的图片
            case R.id.fankui_bad_image1:
                flag = 2;
                mPickDialog.show();
                break;
            case R.id.fankui_bad_del1:
                imageUrl2 ="";
                badImage1.setImageURI(Uri.parse(""));
                break;

            //dialog
            case R.id.camera_dialog_pick:
                // Without camera permission this branch only asks for it, together with storage,
                // location and phone-state permissions under request code 100, and does not open
                // the camera; the dialog closes in both cases.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    PermissionGen.with(this)
                            .addRequestCode(100)
                            .permissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    Manifest.permission.ACCESS_COARSE_LOCATION,
                                    Manifest.permission.ACCESS_FINE_LOCATION,
                                    Manifest.permission.READ_PHONE_STATE,
                                    Manifest.permission.CAMERA)
                            .request();
                } else {
                    selectPicFromCamera();
                }
                mPickDialog.dismiss();
                break;
            case R.id.picture_dialog_pick:
                selectPicFromLocal();
                mPickDialog.dismiss();
            default:
                break;
        }
    }

    protected void selectPicFromLocal() {
        Intent intent;
        // Below API 19 a GET_CONTENT chooser filtered to images is used; from 19 on, a direct pick
        // from external media images is used. Both return under REQUEST_CODE_LOCAL.
        if (Build.VERSION.SDK_INT < 19) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
        } else {
            intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }
        startActivityForResult(intent, REQUEST_CODE_LOCAL);
    }

    public void selectPicFromCamera() {
        //本地保存地址
        mFilePath = Environment.getExternalStorageDirectory().getPath();
        // Gives a unique name per millisecond, e.g. millis 1500000000000 gives
        // "/1231500000000000.jpg" under external storage. It is kept in cameraFile so the result
        // handler can find the photo.
        mFilePath = mFilePath + "/123" + System.currentTimeMillis() + ".jpg";
        cameraFile = new File(mFilePath);
        if (Build.VERSION.SDK_INT >= 24) {
            startActivityForResult(
                    new Intent(MediaStore.ACTION_IMAGE_CAPTURE).setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION).putExtra(
                            MediaStore.EXTRA_OUTPUT,
                            FileProvider.getUriForFile(this, "com.ralrolix.goodboy.fileprovider", cameraFile)),
                    REQUEST_CODE_CAMERA);
        } else {
            startActivityForResult(
                    new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(
                            MediaStore.EXTRA_OUTPUT,
                            Uri.fromFile(cameraFile)),
                    REQUEST_CODE_CAMERA);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and captures are ignored.
        if (resultCode == RESULT_OK) {
            // The request code says which source answered: the camera branch reads the file
            // already written to cameraFile, and the gallery branch reads the URI in the returned
            // intent.
            if (requestCode == REQUEST_CODE_CAMERA) {
                // 拍照获得图片
                if (null != cameraFile && cameraFile.exists()) {
                    // The photo is rotation-corrected first, and the path this returns is what
                    // gets uploaded; the outcome arrives in successUploadQiniu or failUploadQiniu.
                    String filepath = PhotoBitmapUtils.amendRotatePhoto(cameraFile.getAbsolutePath(), this);
                    File f = new File(filepath);
                    UploadUtil.qiniuUploadImage(f, this);
                }
            } else if (requestCode == REQUEST_CODE_LOCAL) {
                // 从相册中选择图片
                Uri selectedImage = data.getData();
                if (selectedImage != null) {
                    sendPicByUri(selectedImage);
                }
            }
        }
    }

    protected void sendPicByUri(Uri selectedImage) {
        // Resolves the picked URI to a file path through the media store's DATA column.
        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
        // With a cursor, the first row's path is used, and a null path or the text "null" skips
        // the upload.
        if (cursor != null) {
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            String picturePath = cursor.getString(columnIndex);
            cursor.close();
            if (picturePath != null && !picturePath.equals("null")) {
                String filepath = PhotoBitmapUtils.amendRotatePhoto(picturePath, this);
                File f = new File(filepath);
                UploadUtil.qiniuUploadImage(f, this);
            }
        } else {
            // Without a cursor, the URI's own path is tried as a file and is uploaded only if that
            // file exists.
            File file = new File(selectedImage.getPath());
            if (file.exists()) {
                String filepath = PhotoBitmapUtils.amendRotatePhoto(selectedImage.getPath(), this);
                File f = new File(filepath);
                UploadUtil.qiniuUploadImage(f, this);
            }
        }
    }



    @Override
    public void successUploadQiniu(String msg) {
        // Only one branch can run, since flag holds a single value. The stored URL is the plain
        // one returned by the upload, while the preview loads it with a size query appended.
        if(flag==1){
            imageUrl1 = msg;
            commendImage1.setImageURI(Uri.parse(msg+"?imageView2/2/w/200"));
        }
        if(flag==2) {
            imageUrl2 = msg;
            badImage1.setImageURI(Uri.parse(msg+"?imageView2/2/w/200"));
        }
    }

    @Override
    public void failUploadQiniu(String msg) {
        // The slot keeps its previous image and URL.
        Toast.makeText(FankuiActivity.this,msg,Toast.LENGTH_SHORT).show();
    }

    @Override
    public void progressUploadQiniu(double percent) {

    }

    @Override
    public void successFankui(String msg) {
        // The screen closes only on success; on failure the form stays filled, so it can be sent
        // again.
        Toast.makeText(FankuiActivity.this,msg,Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public void failFankui(String msg) {
        Toast.makeText(FankuiActivity.this,msg,Toast.LENGTH_SHORT).show();
    }
}
