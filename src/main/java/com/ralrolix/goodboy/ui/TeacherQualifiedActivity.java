/*
 * Collects a teacher's certification data: a school name typed into gradeEdit and three
 * certificate images, each uploaded through UploadUtil and tracked by its URL. initData loads the
 * existing record through TeacherGet into successTeacherDetail, which fills the fields and unlocks
 * the three image views unless is_passed2 equals 1. Tapping an image records its slot in
 * uploadSlot and opens a camera-or-gallery chooser. The chosen picture then passes through
 * onActivityResult, PhotoBitmapUtils and UploadUtil, and successUploadQiniu stores the returned
 * URL for that slot. The renzhenImage button checks that the record is not locked and that all
 * four values are present, then submits them with updateQuality.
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

@EActivity(R.layout.activity_teacher_qualified)
public class TeacherQualifiedActivity extends BaseActivity implements TeacherDetailView, TeacherIdcardView, View.OnClickListener, UploadQiniuView {
    /**
     * These request codes let onActivityResult tell camera results apart from gallery results.
     */
    protected static final int REQUEST_CODE_CAMERA = 2;
    protected static final int REQUEST_CODE_LOCAL = 3;
    @ViewById(R.id.back_rl)
    RelativeLayout backRl;
    @ViewById(R.id.head_title_tv)
    TextView titleTv;
    @ViewById(R.id.teacher_grade_image)
    SimpleDraweeView gradeImage;
    @ViewById(R.id.teacher_grade_edit)
    EditText gradeEdit;
    @ViewById(R.id.teacher_renzhen_image)
    ImageView renzhenImage;
    @ViewById(R.id.teacher_simple_image)
    SimpleDraweeView simpleImage;
    @ViewById(R.id.teacher_teach_image)
    SimpleDraweeView teachImage;

    /**
     * Becomes true only when the loaded record has is_passed2 equal to 1. It then blocks
     * submission, and the image views stay unclickable.
     */
    private boolean ispass = false;
    /**
     * Only imageUrl3 starts as an empty string; the other two start as null. TextUtils.isEmpty
     * treats null as empty too, so the submit checks work either way.
     */
    private String imageUrl1, imageUrl2, imageUrl3 = "";
    private AlertDialog mPickDialog;
    /**
     * Holds the certificate slot (1, 2 or 3) that the next upload result is written to. The image
     * clicks in onClick set it.
     */
    private int uploadSlot = 1;

    @Override
    public void before() {
        super.before();
    }

    @Override
    public void initView() {
        StatusBarUtil.setColor(this, 0xFFFFFFFE, 1);
        StatusBarUtil.setLightMode(this);
        titleTv.setText("教师认证");
        // The image views stay unclickable until successTeacherDetail decides. If loading fails,
        // failTeacherDetail only shows a toast, so they are never unlocked.
        gradeImage.setClickable(false);
        teachImage.setClickable(false);
        simpleImage.setClickable(false);
        View view = getLayoutInflater().inflate(R.layout.layout_dialog_pick, null);
        // The chooser dialog is built once and reused for all three slots; onClick shows and
        // dismisses it.
        mPickDialog = new AlertDialog.Builder(TeacherQualifiedActivity.this).setView(view).create();

    }

    @Override
    public void initData() {
        // The teacher record comes back through successTeacherDetail or failTeacherDetail, since
        // this activity is passed as the callback.
        new TokenGet().getToken();
        TeacherGet teacherGet = new TeacherGet();
        teacherGet.getTeacherProfile(App.getUserid(), this);

    }

    @Override
    public void initListener() {
        backRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });
        renzhenImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checks run in order and stop at the first problem: lock, school name, then
                // slots 1, 2 and 3. Only one toast appears per tap.
                if (ispass) {
                    Toast.makeText(TeacherQualifiedActivity.this, "认证后不可修改", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(gradeEdit.getText())) {
                    Toast.makeText(TeacherQualifiedActivity.this, "请填写毕业院校", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(imageUrl1)) {
                    Toast.makeText(TeacherQualifiedActivity.this, "请上传您的毕业证", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(imageUrl2)) {
                    Toast.makeText(TeacherQualifiedActivity.this, "请上传您的教师资格证", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(imageUrl3)) {
                    Toast.makeText(TeacherQualifiedActivity.this, "请上传您的普通话证书", Toast.LENGTH_SHORT).show();
                } else {
                    TeacherGet teacherGet = new TeacherGet();
                    // The reply arrives in successUpdate, which closes the screen, or in
                    // failUpdate, which leaves it open.
                    teacherGet.updateQuality(App.getUserid(), imageUrl1, imageUrl2, imageUrl3, gradeEdit.getText().toString(), TeacherQualifiedActivity.this);
                }
            }
        });
        gradeImage.setOnClickListener(this);
        teachImage.setOnClickListener(this);
        simpleImage.setOnClickListener(this);
    }


    /**
     * 得到身份认证信息
     *
     * @param map
     */
    @Override
    public void successTeacherDetail(Map<String, Object> map) {
        // Parsing as a double accepts both "1" and "1.0". No value or any value other than 1
        // unlocks the slots.
        if (map.get("is_passed2") == null || Double.parseDouble(map.get("is_passed2") + "") != 1) {
            ispass = false;
            gradeImage.setClickable(true);
            teachImage.setClickable(true);
            simpleImage.setClickable(true);
        } else {
            ispass = true;
            gradeImage.setClickable(false);
            teachImage.setClickable(false);
            simpleImage.setClickable(false);
        }

        // Each field is copied only when its key exists and its text is non-empty, so a partial
        // record leaves the other fields and URLs as they were.
        if (map.get("graduated_school") != null && !TextUtils.isEmpty(map.get("graduated_school") + "")) {
            gradeEdit.setText(map.get("graduated_school") + "");
        }

        if (map.get("cert_graduated") != null && !TextUtils.isEmpty(map.get("cert_graduated") + "")) {
            // Keeping the loaded URL means an already-uploaded certificate counts as present at
            // submit time without a new upload.
            imageUrl1 = map.get("cert_graduated") + "";
            gradeImage.setImageURI(Uri.parse(map.get("cert_graduated") + ""));
        }

        if (map.get("cert_teacher") != null && !TextUtils.isEmpty(map.get("cert_teacher") + "")) {
            imageUrl2 = map.get("cert_teacher") + "";
            teachImage.setImageURI(Uri.parse(map.get("cert_teacher") + ""));
        }

        if (map.get("cert_1") != null && !TextUtils.isEmpty(map.get("cert_1") + "")) {
            imageUrl3 = map.get("cert_1") + "";
            simpleImage.setImageURI(Uri.parse(map.get("cert_1") + ""));
        }


    }

    @Override
    public void failTeacherDetail(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }


    @Override
    public void successUpdate(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public void failUpdate(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();

    }

    @Override
    public void onClick(View view) {
        // Handles both the three image views and the two chooser choices. The image cases only
        // pick the slot and open the chooser.
        switch (view.getId()) {
            case R.id.teacher_grade_image:
                uploadSlot = 1;
                mPickDialog.show();
                break;
            case R.id.teacher_teach_image:
                uploadSlot = 2;
                mPickDialog.show();
                break;
            case R.id.teacher_simple_image:
                uploadSlot = 3;
                mPickDialog.show();
                break;

            case R.id.camera_dialog_pick:
                // Only the camera permission is checked, but the request under code 100 asks for
                // six permissions. When the camera permission is missing, the camera is not opened
                // on this tap.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "请打开相机权限，手机存储权限", Toast.LENGTH_SHORT).show();
                    PermissionGen.with(TeacherQualifiedActivity.this)
                            .addRequestCode(100)
                            .permissions(
                                    Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    Manifest.permission.ACCESS_COARSE_LOCATION,
                                    Manifest.permission.ACCESS_FINE_LOCATION,
                                    Manifest.permission.READ_PHONE_STATE,
                                    Manifest.permission.CAMERA
                            )
                            .request();
                } else {
                    selectPicFromCamera();
                }
                // The chooser closes whether or not the camera started.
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
     * Full path of the file the camera is asked to write, kept together with cameraFile for the
     * result handler.
     */
    String mFilePath;

    // 从相册取相片
    protected void selectPicFromLocal() {
        Intent intent;
        if (Build.VERSION.SDK_INT < 19) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
        } else {
            intent= new Intent(Intent.ACTION_PICK,
                    android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }
        startActivityForResult(intent, REQUEST_CODE_LOCAL);

    }

    /**
     * Set just before the camera is launched and read in onActivityResult. It is null until the
     * camera has been opened once.
     */
    protected File cameraFile;

    /**
     * 照相获取图片
     */
    public void selectPicFromCamera() {
        // The millisecond timestamp gives each photo a distinct name in the external storage root.
        String filename = "123" + System.currentTimeMillis() + ".jpg";
        mFilePath = Environment.getExternalStorageDirectory().getPath();
        mFilePath = mFilePath + "/" + filename;
        cameraFile = new File(mFilePath);
        if (android.os.Build.VERSION.SDK_INT >= 24) {
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                            .setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                            .putExtra(MediaStore.EXTRA_OUTPUT,
                                    FileProvider.getUriForFile(this, "com.ralrolix.goodboy.fileprovider", cameraFile)),
                    REQUEST_CODE_CAMERA);
        } else {
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile)),
                    REQUEST_CODE_CAMERA);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed picks are ignored, so the current slot keeps its URL.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_CAMERA) { // 发送照片
                // The camera can report success without writing the file, so the file's existence
                // is checked before it is read.
                if (cameraFile != null && cameraFile.exists()) {
                    String filepath = PhotoBitmapUtils.amendRotatePhoto(cameraFile.getAbsolutePath(), TeacherQualifiedActivity.this);
                    // amendRotatePhoto returns the path that is actually uploaded. The outcome
                    // arrives in successUploadQiniu or failUploadQiniu.
                    UploadUtil.qiniuUploadImage(new File(filepath), this);
                }
            } else if (requestCode == REQUEST_CODE_LOCAL) { // 发送本地图片
                // A gallery result carries the picked item's URI in data, and a null URI is
                // skipped.
                Uri selectedImage = data.getData();
                if (selectedImage != null) {
                    sendPicByUri(selectedImage);
                }
            }
        }
    }


    protected void sendPicByUri(Uri selectedImage) {
        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            String picturePath = cursor.getString(columnIndex);
            cursor.close();

            // Some providers give no file path. A null path or the literal text "null" ends the
            // upload without any message.
            if (picturePath == null || picturePath.equals("null")) {
                return;
            }
            String filepath = PhotoBitmapUtils.amendRotatePhoto(picturePath, TeacherQualifiedActivity.this);
            UploadUtil.qiniuUploadImage(new File(filepath), this);
        } else {
            File file = new File(selectedImage.getPath());
            if (!file.exists()) {
                return;
            }
            String filepath = PhotoBitmapUtils.amendRotatePhoto(selectedImage.getPath(), TeacherQualifiedActivity.this);
            UploadUtil.qiniuUploadImage(new File(filepath), this);
        }

    }

    /**
     * 上传成功图片
     * @param msg
     */
    @Override
    public void successUploadQiniu(String msg) {
        // uploadSlot is read when the upload finishes, so the slot tapped most recently receives
        // the URL.
        if (uploadSlot == 1) {
            // Each branch stores the URL that the submit button later sends and shows it in the
            // matching view. A slot value outside 1 to 3 would store nothing.
            imageUrl1 = msg;
            gradeImage.setImageURI(Uri.parse(msg));
        }
        if (uploadSlot == 2) {
            imageUrl2 = msg;
            teachImage.setImageURI(Uri.parse(msg));
        }
        if (uploadSlot == 3) {
            imageUrl3 = msg;
            simpleImage.setImageURI(Uri.parse(msg));
        }
    }

    @Override
    public void failUploadQiniu(String msg) {
        // A failed upload leaves the slot's previous URL and image in place.
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();

    }

    @Override
    public void progressUploadQiniu(double progress) {

    }
}
