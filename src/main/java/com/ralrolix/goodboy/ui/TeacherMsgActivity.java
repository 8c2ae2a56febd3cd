/*
 * Shows and edits a teacher's profile: a years-of-experience choice, a specialty text and up to
 * three showcase pictures, with links to separate screens for time, specialty and experience.
 * initData asks for the profile, and successTeacherDetail fills the views and the three imageUrl
 * fields. Tapping a picture records its slot in uploadSlot and opens a pick dialog. The camera or
 * gallery result goes through PhotoBitmapUtils.amendRotatePhoto and UploadUtil, and
 * successUploadQiniu stores the returned URL in the slot that uploadSlot names. The save button
 * sends all three URLs in one updateFengcai call, while a year choice is sent at once with
 * updateYear.
 */
package com.ralrolix.goodboy.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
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
import com.ralrolix.goodboy.network.TeacherGet;
import com.ralrolix.goodboy.utils.PhotoBitmapUtils;
import com.ralrolix.goodboy.view.TeacherDetailView;
import com.ralrolix.goodboy.view.TeacherIdcardView;
import com.ralrolix.goodboy.view.UploadQiniuView;
import com.jaeger.library.StatusBarUtil;

import java.io.File;
import java.util.Map;

import kr.co.namee.permissiongen.PermissionGen;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * Acts as the callback for profile loading, uploads, updates and its own clicks. onClick also has
 * cases for the pick dialog's camera and gallery ids.
 */
@EActivity(R.layout.activity_teacher_msg)
public class TeacherMsgActivity extends BaseActivity implements TeacherDetailView ,View.OnClickListener,UploadQiniuView,TeacherIdcardView{

    @ViewById(R.id.teacher_exper_ll)
    LinearLayout experLl;

    @ViewById(R.id.teacher_show_rl1)
    RelativeLayout showRl1;

    @ViewById(R.id.teacher_show_image1)
    SimpleDraweeView showImage1;

    @ViewById(R.id.teacher_show_del1)
    ImageView delImage1;

    @ViewById(R.id.teacher_show_rl2)
    RelativeLayout showRl2;

    @ViewById(R.id.teacher_show_image2)
    SimpleDraweeView showImage2;

    @ViewById(R.id.teacher_show_del2)
    ImageView delImage2;

    @ViewById(R.id.teacher_show_rl3)
    RelativeLayout showRl3;

    @ViewById(R.id.teacher_show_image3)
    SimpleDraweeView showImage3;

    @ViewById(R.id.teacher_show_del3)
    ImageView delImage3;

    @ViewById(R.id.teacher_year_ll)
    LinearLayout yearLl;

    @ViewById(R.id.teacher_year_tv)
    TextView yearTv;

    @ViewById(R.id.teacher_msg_save)
    ImageView saveImage;

    @ViewById(R.id.teacher_time_ll)
    LinearLayout timeLl;

    @ViewById(R.id.teacher_special_ll)
    LinearLayout specialLl;

    @ViewById(R.id.teacher_special_tv)
    TextView specialTv;

    @ViewById(R.id.back_rl)
    RelativeLayout backRl;

    @ViewById(R.id.head_title_tv)
    TextView titleTv;

    /**
     * URLs of the three showcase pictures, sent together by the save button. imageUrl1 and
     * imageUrl2 start as null and imageUrl3 as an empty string, so a slot never filled is sent as
     * null for the first two and as empty for the third.
     */
    private String imageUrl1;

    private String imageUrl2;

    private String imageUrl3 ="";

    /**
     * Slot (1 to 3) that the next finished upload is written to. It is set when a picture is
     * tapped and read only in successUploadQiniu, so tapping another picture before an upload
     * finishes sends that result to the newer slot.
     */
    private int uploadSlot = 1;

    /**
     * Built once in initView and reused for every picture slot; onClick shows it and dismisses it
     * after the camera or gallery choice.
     */
    private AlertDialog mPickDialog;


    @Override
    public void before() {
        super.before();
    }

    @Override
    public void initView() {
        StatusBarUtil.setColor(this, -2,1);
        StatusBarUtil.setLightMode(this);

        titleTv.setText("教师信息");

        View view = getLayoutInflater().inflate(R.layout.layout_dialog_pick,null);

        mPickDialog = new AlertDialog.Builder(this).setView(view).create();

    }

    @Override
    public void initData() {

        // Requests a token, then the profile of the user from App.getUserid(), passing this
        // activity as the TeacherDetailView that receives the result.
        new TokenGet().getToken();

        new TeacherGet().getTeacherProfile(App.getUserid(), this);

    }

    @Override
    public void initListener() {

        backRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TeacherMsgActivity.this.finish();
            }
        });

        showImage1.setOnClickListener(this);

        showImage2.setOnClickListener(this);

        showImage3.setOnClickListener(this);

        delImage1.setOnClickListener(this);

        delImage2.setOnClickListener(this);

        delImage3.setOnClickListener(this);

        yearLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(TeacherMsgActivity.this);
                builder.setIcon(R.drawable.add04);
                builder.setTitle("请选择服务类型");
                // Fifty labels, from "1年" to "50年". The tapped index picks the label, e.g. which =
                // 4 shows and sends "5年".
                final String[] yearLabels = new String[] {"1年","2年","3年","4年","5年",
                        "6年","7年","8年","9年","10年"
                ,"11年","12年","13年","14年","15年",
                        "16年","17年","18年","19年","20年",
                        "21年","22年","23年","24年","25年",
                        "26年","27年","28年","29年","30年","31年",
                                "32年","33年","34年","35年",
                                "36年","37年","38年","39年",
                                "40年","41年","42年","43年","44年","45年","46年","47年","48年",
                                "49年","50年"};
                builder.setItems(yearLabels, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        yearTv.setText(yearLabels[which]);
                        // The year is sent as soon as it is picked, as the full label, and does
                        // not wait for the save button.
                        new TeacherGet().updateYear(App.getUserid(),yearLabels[which], TeacherMsgActivity.this);
                    }
                });
                builder.show();
            }
        });

        timeLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(TeacherTimeActivity_.intent(TeacherMsgActivity.this).get());
            }
        });

        saveImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the three current URLs together; a deleted slot holds the empty string
                // that onClick set.
                new TeacherGet().updateFengcai(App.getUserid(),imageUrl1,imageUrl2,imageUrl3, TeacherMsgActivity.this);
            }
        });

        specialLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(TeseActivity_.intent(TeacherMsgActivity.this).get());
            }
        });

        timeLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(TeacherTimeActivity_.intent(TeacherMsgActivity.this).get());
            }
        });

        experLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(TeacherExperActivity_.intent(TeacherMsgActivity.this).get());
            }
        });
    }

    @Override
    public void successTeacherDetail(Map<String, Object> map) {

        // Concatenating with "" would turn a missing value into the text "null", so each test
        // skips missing values as well as empty strings.
        if (map.get("show1") != null && !TextUtils.isEmpty(""+map.get("show1"))){

            // The display URI gets a query suffix, while imageUrl1 keeps the bare value that the
            // save button sends back.
            showImage1.setImageURI(Uri.parse(map.get("show1")+"?imageView2/2/w/200"));
            imageUrl1 = ""+map.get("show1");

            // A filled first slot reveals the second row so another picture can be added; a filled
            // second slot reveals the third in the same way.
            showRl2.setVisibility(View.VISIBLE);

        }

        if (map.get("show2") != null && !TextUtils.isEmpty(""+map.get("show2"))){

            // Shown here as well, so the row appears even when show1 was empty.
            showRl2.setVisibility(View.VISIBLE);

            showImage2.setImageURI(Uri.parse(map.get("show2")+"?imageView2/2/w/200"));
            imageUrl2 = ""+map.get("show2");

            showRl3.setVisibility(View.VISIBLE);

        }

        if (map.get("show3") != null && !TextUtils.isEmpty(""+map.get("show3"))){

            showRl3.setVisibility(View.VISIBLE);

            showImage3.setImageURI(Uri.parse(map.get("show3")+"?imageView2/2/w/200"));
            imageUrl3 = ""+map.get("show3");

        }

        if (map.get("years") != null && !TextUtils.isEmpty(""+map.get("years"))){

            // The stored years value gets "年" appended for display, e.g. 5 shows as "5年".
            yearTv.setText(map.get("years")+"年");

        }

        if (map.get("speciality") != null && !TextUtils.isEmpty(""+map.get("speciality"))){
            specialTv.setText(""+map.get("speciality"));

        }
    }

    @Override
    public void failTeacherDetail(String msg) {
        Toast.makeText(TeacherMsgActivity.this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.teacher_show_image1:
                // The slot is recorded before the dialog opens, because the upload result arrives
                // later and carries no slot of its own.
                uploadSlot = 1;
                mPickDialog.show();
                break;

            case R.id.teacher_show_del1:

                // Deleting clears the URL and the image but leaves the row visible, so the slot
                // can be filled again. The change reaches the server only on save.
                imageUrl1 ="";

                showImage1.setImageURI(Uri.parse(""));

                break;

            case R.id.teacher_show_image2:
                uploadSlot = 2;
                mPickDialog.show();
                break;

            case R.id.teacher_show_del2:

                imageUrl2 ="";

                showImage2.setImageURI(Uri.parse(""));

                break;

            case R.id.teacher_show_image3:
                uploadSlot = 3;
                mPickDialog.show();
                break;

            case R.id.teacher_show_del3:

                imageUrl3 ="";

                showImage3.setImageURI(Uri.parse(""));

                break;

            case R.id.camera_dialog_pick:

                // Without camera permission, storage, location, phone-state and camera permissions
                // are requested together under code 100, and this branch does not open the camera.
                if (ContextCompat.checkSelfPermission(this,
                            Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

                        PermissionGen.with(this)
                                .addRequestCode(100)
                                .permissions(
                                        Manifest.permission.READ_EXTERNAL_STORAGE,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                        Manifest.permission.ACCESS_COARSE_LOCATION,
                                        Manifest.permission.ACCESS_FINE_LOCATION,
                                        Manifest.permission.READ_PHONE_STATE,
                                        Manifest.permission.CAMERA)
                                .request();

                    } else {

                        selectPicFromCamera();

                    }
                // The dialog closes in both branches.
                mPickDialog.dismiss();
                break;

            case R.id.picture_dialog_pick:

                selectPicFromLocal();

                mPickDialog.dismiss();

                break;

            default:

                break;
        }
    }

    /**
     * Request codes that onActivityResult checks to tell a camera result from a gallery result.
     */
    protected static final int REQUEST_CODE_CAMERA = 2;

    protected static final int REQUEST_CODE_LOCAL = 3;

    String mFilePath;

    /**
     * Kept as a field so onActivityResult can find the photo the camera wrote; each capture
     * replaces it.
     */
    protected File cameraFile;

    protected void selectPicFromLocal() {
        Intent intent;
        // Before API 19 a generic content picker limited to images is used; from 19 on, the media
        // store picker is used.
        if (Build.VERSION.SDK_INT < 19) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");

        } else {
            intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }

        startActivityForResult(intent, REQUEST_CODE_LOCAL);
    }

    public void selectPicFromCamera() {
        // 设置自定义文件导出目录。（默认情况下，拍摄得到的图片文件是以缺省方式导出至DCIM目录的）
        mFilePath = Environment.getExternalStorageDirectory().getPath();
        // The current time in milliseconds gives each capture a distinct file name.
        mFilePath = mFilePath + "/123" + System.currentTimeMillis() + ".jpg";
        cameraFile = new File(mFilePath);
        if (Build.VERSION.SDK_INT >= 24) {// SDK 24及以上通过FileProvider提供输出文件
            // FileProvider.getUriForFile throws if no provider with this authority is configured
            // to cover the file's directory.
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION) // 启动拍照相机
                    .putExtra
                            (MediaStore.EXTRA_OUTPUT,
                                    FileProvider.getUriForFile(this, "com.ralrolix.goodboy.fileprovider", cameraFile)), // 输出方式为指定输出文件的方式，可避免在不同版本的照相机上回传的数据不同的问题
                    REQUEST_CODE_CAMERA);// 等待回传结果

        } else {// SDK 24以下直接使用文件Uri
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE) // 启动拍照相机
                    .putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile)), // 输出方式为指定输出文件的方式，可避免在不同版本的照相机上回传的数据不同的问题
                    REQUEST_CODE_CAMERA);// 等待回传结果
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker returns another result code and is ignored, leaving uploadSlot and
        // the pictures unchanged.
        if (resultCode == RESULT_OK) {// 处理回传结果
            if (requestCode == REQUEST_CODE_CAMERA) {// 相机
                // The file is checked because the camera can return without writing it.
                if (cameraFile != null && cameraFile.exists()) {

                    // Both branches upload the file at the path returned by amendRotatePhoto, with
                    // this activity as the UploadQiniuView.
                    String filepath = PhotoBitmapUtils.amendRotatePhoto(cameraFile.getAbsolutePath(),this);
                    UploadUtil.qiniuUploadImage(new File(filepath),TeacherMsgActivity.this);

                }

            } else if (requestCode == REQUEST_CODE_LOCAL) {// 相册

                Uri selectedImage = data.getData();

                if (selectedImage != null) {
                    sendPicByUri(selectedImage);
                }
            }
        }
    }

    protected void sendPicByUri(Uri selectedImage) {

        // Looks up the file path in the media store's DATA column and reads it from the first row.
        String[] filePathColumn = { MediaStore.Images.Media.DATA };
        Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            String picturePath = cursor.getString(columnIndex);
            cursor.close();
            // A missing path, or the text "null", ends silently with no upload and no message.
            if (picturePath == null || picturePath.equals("null")) {

                return;
            }

            String filepath = PhotoBitmapUtils.amendRotatePhoto(picturePath,this);
            UploadUtil.qiniuUploadImage(new File(filepath),TeacherMsgActivity.this);

        } else {
            // 无法查询时按文件路径处理
            File file = new File(selectedImage.getPath());
            // A URI path that is not an existing file also ends with no upload.
            if (!file.exists()) {
                return;
            }

            String filepath = PhotoBitmapUtils.amendRotatePhoto(selectedImage.getPath(),this);
            UploadUtil.qiniuUploadImage(new File(filepath),TeacherMsgActivity.this);

        }

    }

    /**
     * msg is the uploaded image's URL. It goes into whichever slot uploadSlot names when the result
     * arrives, and slots 1 and 2 also reveal the next slot.
     */
    @Override
    public void successUploadQiniu(String msg) {

        if (uploadSlot == 1){
            imageUrl1 = msg;
            // Unlike successTeacherDetail, the image is shown from the bare URL without the size
            // suffix.
            showImage1.setImageURI(Uri.parse(msg));
            showRl2.setVisibility(View.VISIBLE);
        }

        if (uploadSlot == 2){
            imageUrl2 = msg;
            showImage2.setImageURI(Uri.parse(msg));
            showRl3.setVisibility(View.VISIBLE);
        }

        if (uploadSlot == 3){
            // Slot 3 reveals nothing further because there is no fourth row.
            imageUrl3 = msg;
            showImage3.setImageURI(Uri.parse(msg));
        }

    }

    @Override
    public void failUploadQiniu(String msg) {
        Toast.makeText(TeacherMsgActivity.this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Progress is ignored, and nothing on screen shows it.
     */
    @Override
    public void progressUploadQiniu(double percent) {

    }

    @Override
    public void successUpdate(String msg) {

        // A successful update closes the screen after its message.
        Toast.makeText(TeacherMsgActivity.this, msg, Toast.LENGTH_SHORT).show();

        TeacherMsgActivity.this.finish();

    }

    @Override
    public void failUpdate(String msg) {
        // On failure the screen stays open, so the user can try again.
        Toast.makeText(TeacherMsgActivity.this, msg, Toast.LENGTH_SHORT).show();
    }
}
