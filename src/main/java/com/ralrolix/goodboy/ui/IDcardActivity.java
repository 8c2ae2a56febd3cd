/*
 * Lets a teacher submit real-name verification, made of a name plus front and back ID card photos.
 * initData loads the teacher's profile, and successTeacherDetail fills in the stored name and
 * images and unlocks the images unless the card has already passed. Tapping an image records the
 * side in flag and shows the pick dialog. A camera or gallery result is rotation-corrected and
 * uploaded through UploadUtil, and successUploadQiniu stores the returned URL for that side. The
 * verify button checks the name and both URLs before sending updateIdcard, and a successful update
 * closes the screen.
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

@EActivity(R.layout.activity_idcard)
public class IDcardActivity extends BaseActivity implements TeacherDetailView, TeacherIdcardView, View.OnClickListener, UploadQiniuView {

    @ViewById(R.id.teacher_name_edit)
    EditText nameEdit;
    @ViewById(R.id.teacher_idabove_image)
    SimpleDraweeView aboveImage;
    @ViewById(R.id.teacher_idbelow_image)
    SimpleDraweeView belowImage;
    @ViewById(R.id.back_rl)
    RelativeLayout backRl;
    @ViewById(R.id.head_title_tv)
    TextView titleTv;
    @ViewById(R.id.teacher_renzhen_image)
    ImageView renzhenImage;

    /**
     * Becomes true once the profile reports the card as passed; the verify button then refuses to
     * resubmit, and both images stay unclickable.
     */
    private boolean ispass = false;
    /**
     * imageUrl1 starts null and imageUrl2 starts empty; TextUtils.isEmpty treats both as missing,
     * so submitting is refused until the profile or an upload fills each one.
     */
    private String imageUrl1;
    private String imageUrl2 = "";

    private AlertDialog mPickDialog;  // 选择拍照或图片的弹窗

    /**
     * Set when an image is tapped and read only when an upload finishes, so a result goes to
     * whichever side was tapped last, even if the other side was tapped while the upload was still
     * running.
     */
    private int flag = 1;//1为正面，2为反面
    @Override
    public void before() {
        super.before();
    }

    @Override
    public void initView() {
        StatusBarUtil.setColor(this, -2, 1);
        StatusBarUtil.setLightMode(this);
        titleTv.setText("实名认证");
        // Both images stay unclickable until successTeacherDetail knows whether the card is
        // already verified, so no edit can start before that is known.
        aboveImage.setClickable(false);
        belowImage.setClickable(false);
        // The pick dialog is built once here and reused for both sides; onClick shows it and
        // dismisses it after a choice.
        View convertView = getLayoutInflater().inflate(R.layout.layout_dialog_pick, null);
        mPickDialog = new AlertDialog.Builder(this).setView(convertView).create();
    }

    @Override
    public void initData() {
        // The profile result comes back through successTeacherDetail or failTeacherDetail, since
        // this activity is passed as the view.
        new TokenGet().getToken();
        new TeacherGet().getTeacherProfile(App.getUserid(), this);
    }

    @Override
    public void initListener() {
        backRl.setOnClickListener(v -> finish());
        renzhenImage.setOnClickListener(v -> {
            // The checks run in order, and the first one that fails shows its toast and sends
            // nothing; for example, an empty name with both images set stops at the name check.
            if (ispass) {
                Toast.makeText(this, "认证后不可修改", Toast.LENGTH_SHORT).show();
                return;
            }
            if (TextUtils.isEmpty(nameEdit.getText())) {
                Toast.makeText(this, "请填写真实姓名", Toast.LENGTH_SHORT).show();
                return;
            }
            if (TextUtils.isEmpty(imageUrl1)) {
                Toast.makeText(this, "请上传身份证正面", Toast.LENGTH_SHORT).show();
                return;
            }
            if (TextUtils.isEmpty(imageUrl2)) {
                Toast.makeText(this, "请上传身份证反面", Toast.LENGTH_SHORT).show();
                return;
            }
            // The result arrives in successUpdate, which closes the screen, or in failUpdate,
            // which keeps it open for another try.
            new TeacherGet().updateIdcard(App.getUserid(), imageUrl1, imageUrl2, nameEdit.getText().toString(), this);
        });
        aboveImage.setOnClickListener(this);
        belowImage.setOnClickListener(this);
    }

    @Override
    public void successTeacherDetail(Map<String, Object> teacherDetail) {
        // is_passed is read as an Object and passed through a string before parsing, so both
        // numeric and text forms work; for example 1, 1.0 and "1" all count as passed. No value
        // or any other number unlocks the two images for editing.
        if (teacherDetail.get("is_passed") == null || Double.parseDouble("" + teacherDetail.get("is_passed")) != 1) {
            ispass = false;
            aboveImage.setClickable(true);
            belowImage.setClickable(true);
        } else {
            ispass = true;
            aboveImage.setClickable(false);
            belowImage.setClickable(false);
        }
        // A field that is absent or empty leaves the current name or image untouched; a stored
        // image URL also counts as uploaded for the submit check.
        if (teacherDetail.get("real_name") != null && !TextUtils.isEmpty("" + teacherDetail.get("real_name"))) {
            nameEdit.setText("" + teacherDetail.get("real_name"));
        }
        if (teacherDetail.get("cert_idcard_front") != null && !TextUtils.isEmpty("" + teacherDetail.get("cert_idcard_front"))) {
            imageUrl1 = "" + teacherDetail.get("cert_idcard_front");
            aboveImage.setImageURI(Uri.parse("" + teacherDetail.get("cert_idcard_front")));
        }
        if (teacherDetail.get("cert_idcard_back") != null && !TextUtils.isEmpty("" + teacherDetail.get("cert_idcard_back"))) {
            imageUrl2 = "" + teacherDetail.get("cert_idcard_back");
            belowImage.setImageURI(Uri.parse("" + teacherDetail.get("cert_idcard_back")));
        }
    }

    @Override
    public void failTeacherDetail(String error) {
        Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void successUpdate(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public void failUpdate(String error) {
        Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.teacher_idabove_image:
                flag = 1;
                mPickDialog.show();
                break;
            case R.id.teacher_idbelow_image:
                flag = 2;
                mPickDialog.show();
                break;
            case R.id.camera_dialog_pick:
                // Without the camera permission, a set of permissions is requested under code 100
                // and the camera is not opened from here, so the user has to tap again once it is
                // granted; the dialog closes either way.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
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
                mPickDialog.dismiss();
                break;
            case R.id.picture_dialog_pick:
                selectPicFromLocal();
                mPickDialog.dismiss();
                break;

            default:
        }
    }

    protected static final int REQUEST_CODE_CAMERA = 2;
    protected static final int REQUEST_CODE_LOCAL = 3;
    protected File cameraFile;

    /**
     * 从相册中选取
     */
    protected void selectPicFromLocal() {
        Intent intent;
        // Below API 19 a generic content picker limited to images is used, otherwise the media
        // store's image picker; both report back to onActivityResult under REQUEST_CODE_LOCAL.
        if (Build.VERSION.SDK_INT < 19) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
        } else {
            intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }
        startActivityForResult(intent, REQUEST_CODE_LOCAL);
    }
    String mFilePath;
    /**
     * 拍摄照片
     */
    public void selectPicFromCamera() {
        // The timestamp gives each shot its own file in the external storage root; cameraFile
        // keeps it so onActivityResult can find the photo when the camera returns.
        mFilePath = Environment.getExternalStorageDirectory().getPath();
        mFilePath = mFilePath + "/123" + System.currentTimeMillis() + ".jpg";

        cameraFile = new File(mFilePath);
        // From API 24 a file URI may not be handed to another app, so a FileProvider content URI
        // with read permission is passed instead; older versions take the plain file URI.
        if (Build.VERSION.SDK_INT >= 24) {
            startActivityForResult(
                    new Intent(MediaStore.ACTION_IMAGE_CAPTURE).setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION).putExtra(
                            MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, "com.ralrolix.goodboy.fileprovider", cameraFile)),
                    REQUEST_CODE_CAMERA);
        } else {
            startActivityForResult(
                    new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(
                            MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile)),
                    REQUEST_CODE_CAMERA);
        }

    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored. A camera result is uploaded only if the camera actually
        // wrote the file, and it is the rotation-corrected path returned by PhotoBitmapUtils that
        // gets uploaded.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_CAMERA) {  // 发送照片
                if (cameraFile != null && cameraFile.exists()) {
                    String filepath = PhotoBitmapUtils.amendRotatePhoto(cameraFile.getAbsolutePath(), this);
                    UploadUtil.qiniuUploadImage(new File(filepath), this);
                }
            } else if (requestCode == REQUEST_CODE_LOCAL) { // 发送本地图片
                Uri selectedImage = data.getData();
                if (selectedImage != null) {
                    sendPicByUri(selectedImage);
                }
            }
        }
    }

    protected void sendPicByUri(Uri selectedImage) {
        // The file path is looked up through the media store's DATA column; when the query returns
        // no cursor, the URI's own path is taken as a file path and must exist.
        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            String picturePath = cursor.getString(columnIndex);
            cursor.close();
            // A missing path, or the text "null", ends the pick with no upload and no message.
            if (picturePath == null || picturePath.equals("null")) {
                return;
            }
            String filepath = PhotoBitmapUtils.amendRotatePhoto(picturePath, this);
            UploadUtil.qiniuUploadImage(new File(filepath), this);
        } else {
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
        // The URL goes to the side recorded in flag; for example, after a tap on the back image
        // flag is 2, so imageUrl2 and belowImage receive it and the front stays as it was.
        if (flag == 1) {
            imageUrl1 = url;
            aboveImage.setImageURI(Uri.parse(url));
        }
        if (flag == 2) {
            imageUrl2 = url;
            belowImage.setImageURI(Uri.parse(url));
        }
    }

    @Override
    public void failUploadQiniu(String error) {
        Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void progressUploadQiniu(double percent) {

    }
}
