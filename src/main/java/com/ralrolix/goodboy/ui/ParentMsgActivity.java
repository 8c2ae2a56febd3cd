/*
 * Edits the family profile: the parents' names and phones, the home address and a family picture.
 * initView() loads the saved profile into the edit fields through getFamilyProfile. Tapping the
 * picture opens a dialog for the camera or the gallery, and the chosen photo is passed through
 * PhotoBitmapUtils.amendRotatePhoto and uploaded. The returned picture address is kept in
 * imageUrl. The confirm button reads the edit fields and sends everything in one updateFamily
 * call, and a successful update closes the screen.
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ralrolix.goodboy.App;
import com.ralrolix.goodboy.R;
import com.ralrolix.goodboy.common.UploadUtil;
import com.ralrolix.goodboy.init.TokenGet;
import com.ralrolix.goodboy.network.StudentGet;
import com.ralrolix.goodboy.utils.PhotoBitmapUtils;
import com.ralrolix.goodboy.view.StudentProfileView;
import com.ralrolix.goodboy.view.UpdateProfileView;
import com.ralrolix.goodboy.view.UploadQiniuView;
import com.jaeger.library.StatusBarUtil;

import java.io.File;
import java.util.Map;

import kr.co.namee.permissiongen.PermissionGen;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_parent_msg)
public class ParentMsgActivity extends BaseActivity implements View.OnClickListener, UploadQiniuView, UpdateProfileView, StudentProfileView {

    @ViewById(R.id.head_title_tv)
    TextView titleTv;
    @ViewById(R.id.back_rl)
    RelativeLayout backRl;
    @ViewById(R.id.family_image)
    SimpleDraweeView familyImage;
    @ViewById(R.id.family_sure_tv)
    TextView sureTv;

    @ViewById(R.id.family_address_edit)
    EditText familyAddressEdit;
    @ViewById(R.id.mother_name_edit)
    EditText motherNameEdit;
    @ViewById(R.id.father_name_edit)
    EditText fatherNameEdit;
    @ViewById(R.id.father_phone_edit)
    EditText fatherPhoneEdit;
    @ViewById(R.id.mother_phone_tv)
    EditText motherPhoneEdit;

    /**
     * The camera/gallery chooser, built once in initView() and shown each time the family picture
     * is tapped.
     */
    private AlertDialog mPickDialog;

    protected static final int REQUEST_CODE_CAMERA = 2;
    protected static final int REQUEST_CODE_LOCAL = 3;
    /**
     * The file the camera is told to write to; onActivityResult reads this same reference, so it
     * must be set before the camera intent is started.
     */
    protected File cameraFile;
    String mFilePath;
    /**
     * Only the address starts as "". The other text fields start as null and stay null unless
     * their edit field had text when confirm was pressed.
     */
    private String familyAddress="";
    private String fatherName;
    private String motherName;
    private String fatherPhone;
    private String motherPhone;
    private String imageUrl;
    /**
     * Checked in successUploadQiniu; only the value 1 stores the uploaded address and shows it in
     * the picture view.
     */
    private int flag = 1;// 1为上传家庭头像


    @Override
    public void before() {
        super.before();
    }

    @Override
    public void initView() {
        StatusBarUtil.setColor(this, -0x2, 1);
        StatusBarUtil.setLightMode(this);
        titleTv.setText("家长信息");

        View pickView = getLayoutInflater().inflate(R.layout.layout_dialog_pick, null);
        mPickDialog = new AlertDialog.Builder(ParentMsgActivity.this).setView(pickView).create();

        // Fills the edit fields through successProfile; failProfile does nothing, so on failure
        // the fields stay empty.
        new StudentGet().getFamilyProfile(App.getUserid(),this);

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
        familyImage.setOnClickListener(this);
        sureTv.setOnClickListener(this);
    }

    /**
     * One click handler for the picture, the confirm button, and the pick dialog's camera and
     * gallery choices, told apart by view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.family_image:
                flag = 1;
                mPickDialog.show();
                break;

            case R.id.family_sure_tv:
                // A field is copied only when its edit has text, so clearing an edit keeps the
                // value from an earlier confirm instead of sending an empty string.
                if (!TextUtils.isEmpty(familyAddressEdit.getText())){
                    familyAddress=familyAddressEdit.getText().toString();
                }
                if (!TextUtils.isEmpty(fatherNameEdit.getText())){
                    fatherName=fatherNameEdit.getText().toString();
                }
                if (!TextUtils.isEmpty(motherNameEdit.getText())){
                    motherName=motherNameEdit.getText().toString();
                }
                if (!TextUtils.isEmpty(fatherPhoneEdit.getText())){
                    fatherPhone=fatherPhoneEdit.getText().toString();
                }
                if (!TextUtils.isEmpty(motherPhoneEdit.getText())){
                    motherPhone=motherPhoneEdit.getText().toString();
                }
                // The mother's phone is passed before the father's phone. imageUrl is null unless
                // an upload succeeded on this screen.
                new StudentGet().updateFamily(App.getUserid(),imageUrl,familyAddress,fatherName,motherName,motherPhone,fatherPhone,this);
                break;

            case R.id.camera_dialog_pick:
                // Without the camera permission this tap only starts a request for a set of
                // permissions with code 100 and does not open the camera. The camera opens on a
                // later tap, once the permission is held.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    PermissionGen.with(ParentMsgActivity.this)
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
                // The dialog is closed in both branches, whether the camera was opened or
                // permissions were requested.
                mPickDialog.dismiss();
                break;

            case R.id.picture_dialog_pick:
                selectPicFromLocal(); // 图库选择图片
                mPickDialog.dismiss();
                break;
        }
    }

    /**
     * 从图库获取图片
     */
    protected void selectPicFromLocal() {
        Intent intent;
        // Below API 19 a typed GET_CONTENT intent is used; from 19 on, the image is picked
        // straight from the external media store. Both answer with REQUEST_CODE_LOCAL.
        if (Build.VERSION.SDK_INT < 19) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");

        } else {
            intent = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }
        startActivityForResult(intent, REQUEST_CODE_LOCAL);
    }

    /**
     * 拍照获取图片
     */
    public void selectPicFromCamera() {
        // The photo path is the external storage root plus "123", the current milliseconds and
        // ".jpg"; a time of 1234567 ms gives ".../1231234567.jpg".
        mFilePath = Environment.getExternalStorageDirectory().getPath();
        mFilePath = mFilePath + "/" + "123" + System.currentTimeMillis()
                + ".jpg";

        cameraFile = new File(mFilePath);

        if (Build.VERSION.SDK_INT >= 24) {

            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                            .putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, "com.ralrolix.goodboy.fileprovider", cameraFile))
                    , REQUEST_CODE_CAMERA);


        } else {
            // Older versions pass the file Uri to the camera directly.
            startActivityForResult(
                    new Intent(
                            MediaStore.ACTION_IMAGE_CAPTURE).putExtra(
                            MediaStore.EXTRA_OUTPUT,
                            Uri.fromFile(cameraFile)), REQUEST_CODE_CAMERA);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed picks are ignored, and cameraFile keeps the path from the last
        // camera launch.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_CAMERA) { // 拍照获取图片
                // The camera can return OK without having written the file, so the photo is only
                // rotated and uploaded if the file exists.
                if (cameraFile != null && cameraFile.exists()) {
                    String filepath = PhotoBitmapUtils.amendRotatePhoto(cameraFile.getAbsolutePath(), ParentMsgActivity.this);
                    UploadUtil.qiniuUploadImage(new File(filepath), ParentMsgActivity.this);

                }
            } else if (requestCode == REQUEST_CODE_LOCAL) { // 图库获取图片
                // The gallery result carries the chosen image's content Uri, which sendPicByUri
                // turns into a file path.
                Uri selectedImage = data.getData();
                if (selectedImage != null) {
                    sendPicByUri(selectedImage);
                }
            }
        }
    }

    /**
     * 从图库发送照片
     *
     * @param selectedImage
     */
    protected void sendPicByUri(Uri selectedImage) {
        // Asks the resolver for the file path column of the picked image and reads it from the
        // first row.
        String[] filePathColumn = { MediaStore.Images.Media.DATA };
        Cursor cursor = getContentResolver().query(selectedImage,
                filePathColumn, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);

            String picturePath = cursor.getString(columnIndex);
            cursor.close();

            // The path is used only when it is neither null nor the literal text "null".
            if (picturePath != null && !picturePath.equals("null")) {
                String filepath = PhotoBitmapUtils.amendRotatePhoto(picturePath, ParentMsgActivity.this);
                UploadUtil.qiniuUploadImage(new File(filepath), ParentMsgActivity.this);
            }
        } else {
            // With no cursor, the Uri's path is treated as a file path and is used only if that
            // file exists.
            File file = new File(selectedImage.getPath());
            if (file.exists()) {
                String filepath = PhotoBitmapUtils.amendRotatePhoto(selectedImage.getPath(), ParentMsgActivity.this);
                UploadUtil.qiniuUploadImage(new File(filepath), ParentMsgActivity.this);
            }
        }
    }

    /**
     * The returned address replaces any earlier one and is what the next confirm sends as the
     * picture.
     */
    @Override
    public void successUploadQiniu(String url) {
        if (flag == 1) {
            imageUrl=url;
            familyImage.setImageURI(Uri.parse(url));
        }
    }

    @Override
    public void failUploadQiniu(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();

    }

    @Override
    public void progressUploadQiniu(double percent) {

    }

    /**
     * A successful save shows the server message and closes the screen.
     */
    @Override
    public void successUpdate(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public void failUpdate(String msg){
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Each edit is filled only when its key has a non-empty value; otherwise it keeps its current
     * text. The saved picture is shown in the view but is not copied into imageUrl.
     */
    @Override
    public void successProfile(Map<String, Object> data) {

        if (data.get("father_name") != null && !TextUtils.isEmpty("" + data.get("father_name"))) {
            fatherNameEdit.setText("" + data.get("father_name"));
        }
        if (data.get("mother_name") != null && !TextUtils.isEmpty("" + data.get("mother_name"))) {
            motherNameEdit.setText("" + data.get("mother_name"));
        }

        if (data.get("moher_mobile") != null && !TextUtils.isEmpty("" + data.get("moher_mobile"))) {
            motherPhoneEdit.setText("" + data.get("moher_mobile"));
        }

        if (data.get("father_mobile") != null && !TextUtils.isEmpty("" + data.get("father_mobile"))) {
            fatherPhoneEdit.setText("" + data.get("father_mobile"));
        }

        if (data.get("home_address") != null && !TextUtils.isEmpty("" + data.get("home_address"))) {
            familyAddressEdit.setText("" + data.get("home_address"));
        }

        if (data.get("home_img") != null && !TextUtils.isEmpty("" + data.get("home_img"))) {
            familyImage.setImageURI(Uri.parse(""+data.get("home_img")));
        }

    }

    /**
     * Load errors are ignored, and the screen stays usable with empty fields.
     */
    @Override
    public void failProfile(String msg) {

    }
}
