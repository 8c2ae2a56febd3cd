/*
 * Changes the user's avatar from a camera shot or a gallery image. Tapping the view bound as
 * backRl starts the camera. The result handler then fixes the photo's rotation with
 * PhotoBitmapUtils and uploads the corrected file through UploadUtil. A remote URL posted under
 * the tag "upload1" is shown in the image view and saved to the profile through StudentGet, with a
 * toast for either outcome. EventBus registration lasts from before until onDestroy.
 */
package com.ralrolix.goodboy.ui;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ralrolix.goodboy.App;
import com.ralrolix.goodboy.R;
import com.ralrolix.goodboy.common.UploadUtil;
import com.ralrolix.goodboy.network.StudentGet;
import com.ralrolix.goodboy.utils.PhotoBitmapUtils;
import com.ralrolix.goodboy.view.UpdateProfileView;

import java.io.File;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

@EActivity(R.layout.activity_head_image)
public class HeadImageActivity extends BaseActivity implements UpdateProfileView{

    @ViewById(R.id.back_rl)
    RelativeLayout backRl;
    @ViewById(R.id.head_image)
    SimpleDraweeView image;
    /**
     * Path the camera is told to write to; it is set fresh, with a timestamp, before each capture.
     */
    String mFilePath;

    protected static final int REQUEST_CODE_CAMERA = 2;

    protected static final int REQUEST_CODE_LOCAL = 3;


    @Override
    public void before() {
        super.before();
        // Required for getUpload to receive "upload1" posts; it is paired with the unregister in
        // onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    public void initView() {
        backRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Despite the field name, this tap starts a photo capture rather than going back.
                selectPicFromCamera();
            }
        });
        // A fixed remote image stays on screen until getUpload replaces it.
        image.setImageURI(Uri.parse("http://media.example/23.jpg"));
    }
    @Subscriber(tag = "upload1")
    public void getUpload(String msg){
        Log.d("qiniu",msg);
        // Shown at width 200 through the host's scaling query, while the unscaled URL is the one
        // saved to the profile.
        image.setImageURI(Uri.parse(msg+"?imageView2/2/w/200"));
        new StudentGet().updateHeadImage(App.getUserid(),msg,this);
    }
    /**
     * 从图库获取图片
     */
    protected void selectPicFromLocal() {
        Intent intent;
        // Below API 19 a generic image chooser is used; from 19 on the picker reads the external
        // images table. Both come back under REQUEST_CODE_LOCAL.
        if (Build.VERSION.SDK_INT < 19) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");

        } else {
            intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }
        startActivityForResult(intent, REQUEST_CODE_LOCAL);
    }
    /**
     * 照相获取图片
     */
    protected File cameraFile;
    public void selectPicFromCamera() {
        mFilePath = Environment.getExternalStorageDirectory().getPath();
        mFilePath += ("/123" + System.currentTimeMillis() + ".jpg");
        cameraFile = new File(mFilePath);
        if (Build.VERSION.SDK_INT >= 24) {
            startActivityForResult(
                    new Intent(MediaStore.ACTION_IMAGE_CAPTURE).setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                            .putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(HeadImageActivity.this,
                                    "com.ralrolix.goodboy.fileprovider", cameraFile)),
                    REQUEST_CODE_CAMERA);

        } else {
            startActivityForResult(
                    new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                            .putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile)), REQUEST_CODE_CAMERA);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result code, such as a cancel, does nothing and leaves the screen as it was.
        if (resultCode == RESULT_OK) {
            if(requestCode==REQUEST_CODE_CAMERA){
                // The existence check confirms the camera wrote to the requested output file.
                if (cameraFile != null && cameraFile.exists()) {
                    // amendRotatePhoto returns the path of the rotation-fixed image, and that
                    // path, not the raw shot, is uploaded.
                    String filepath = PhotoBitmapUtils.amendRotatePhoto(cameraFile.getAbsolutePath(), this);
                    UploadUtil.qiniuUpload(new File(filepath));
                }
            }else if(requestCode == REQUEST_CODE_LOCAL){
                Uri selectedImage = data.getData();
                if (selectedImage != null) {
                    sendPicByUri(selectedImage);
                }
            }
        }
    }
    /**
     * 根据图库图片uri发送图片
     */
    protected void sendPicByUri(Uri selectedImage) {
        String[] filePathColumn = { MediaStore.Images.Media.DATA };
        // The query asks only for the DATA column, which holds the image's file path.
        Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
        if (cursor != null) {
            boolean found = cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            // The path is null when there is no row or no DATA column; the code below also skips
            // the literal text "null".
            String picturePath = found && columnIndex != -1 ? cursor.getString(columnIndex) : null;
            cursor.close();

            if (picturePath != null && !picturePath.equals("null")) {
                String filepath = PhotoBitmapUtils.amendRotatePhoto(picturePath, this);
                UploadUtil.qiniuUpload(new File(filepath));
            }
        } else {
            File file = new File(selectedImage.getPath());
            if (file.exists()) {
                String filepath = PhotoBitmapUtils.amendRotatePhoto(selectedImage.getPath(), this);
                UploadUtil.qiniuUpload(new File(filepath));
            }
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
