/*
 * Lets a student attach a homework video, either recorded or picked from the gallery, write some
 * text, and publish both against the order id passed in. onClick handles the picker dialog's
 * camera and gallery buttons by id, and onActivityResult stores the chosen path in filePath, sets
 * the preview and measures the length into time. The publish button checks the text, the length
 * and the path, then uploads through UploadUtil with this activity as the UploadQiniuView. On
 * upload success StudentGet.doWork sends the returned URL, and a successful publish posts an
 * EventBus event and closes the screen. The EventBus registration made in before() is released in
 * onDestroy().
 */
package com.ralrolix.goodboy.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaPlayer;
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
import com.ralrolix.goodboy.network.StudentGet;
import com.ralrolix.goodboy.utils.BitmapUtil;
import com.ralrolix.goodboy.view.PublishVideoView;
import com.ralrolix.goodboy.view.UploadQiniuView;
import com.jaeger.library.StatusBarUtil;

import java.io.File;
import java.io.IOException;

import kr.co.namee.permissiongen.PermissionGen;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.simple.eventbus.EventBus;

@EActivity(R.layout.activity_do_work)
public class DoWorkActivity extends BaseActivity implements View.OnClickListener,UploadQiniuView,PublishVideoView {

    @ViewById(R.id.head_title_tv)
    TextView titleTv;
    @ViewById(R.id.back_rl)
    RelativeLayout backRl;
    @ViewById(R.id.work_play_image)
    ImageView playImage;

    @ViewById(R.id.progress_rl)
    RelativeLayout progressRl;
    @ViewById(R.id.progress_tv)
    TextView progressTv;
    @ViewById(R.id.do_work_edit)
    EditText workEdit;
    @ViewById(R.id.do_work_btn)
    TextView publishBtn;
    @ViewById(R.id.do_work_image)
    SimpleDraweeView videoImage;
    /**
     * Video length in whole seconds. It stays 0 until a video has been measured, and publishing
     * accepts values up to 180.
     */
    private int time;

    /**
     * Built once in initView() and reused, so each show() displays the same camera/gallery
     * chooser.
     */
    private AlertDialog mPickDialog;
    /**
     * The two request codes tell onActivityResult which branch produced the returned result.
     */
    protected static final int REQUEST_CODE_LOCAL = 3;
    protected static final int REQUEST_CODE_CAMERA = 2;
    /**
     * Target of the recording. onActivityResult checks that it exists before treating filePath as
     * a usable video.
     */
    protected File cameraFile;
    private String orderId = "";
    /**
     * Holds the local path, which a publish retried after a failure uploads again. Empty means no
     * video yet, so preview taps open the picker instead of the player.
     */
    private String filePath = "";
    private int flag = 1;

    @Override
    public void before() {
        super.before();
        // Paired with the unregister in onDestroy(). Without it the bus would keep a reference to
        // a finished activity.
        EventBus.getDefault().register(this);
        orderId = getIntent().getStringExtra("orderId");

    }

    @Override
    public void initView() {
        StatusBarUtil.setColor(this,-2,1);
        StatusBarUtil.setLightMode(this);
        titleTv.setText("写作业");


        new TokenGet().getToken();

        // Inflating with a null parent means the view's layout params are set by the dialog it is
        // placed in.
        View v = getLayoutInflater().inflate(R.layout.layout_video_dialog, null);

        mPickDialog = new AlertDialog.Builder(this).setView(v).create();
    }

    @Override
    public void initListener() {
        backRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DoWorkActivity.this.finish();
            }
        });

        // Tapping the preview plays the current video, or opens the chooser when none is set yet.
        videoImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!TextUtils.isEmpty(filePath)){
                    Intent intent = new Intent(DoWorkActivity.this,PLVideoTextureActivity.class);
                    intent.putExtra("videoPath",filePath);
                    startActivity(intent);
                }else {
                    mPickDialog.show();
                }

            }
        });

        // The play icon behaves exactly like the preview image.
        playImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!TextUtils.isEmpty(filePath)){
                    Intent intent = new Intent(DoWorkActivity.this,PLVideoTextureActivity.class);
                    intent.putExtra("videoPath",filePath);
                    startActivity(intent);
                }else {
                    mPickDialog.show();
                }

            }
        });

        publishBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checks run in a fixed order: text, then length, then video. A blank text is
                // reported first even when no video is chosen. With text and no video, time is
                // still 0, so the length check passes and the missing-video message appears.
                if (TextUtils.isEmpty(workEdit.getText())) {
                    Toast.makeText(DoWorkActivity.this, "说点什么吧", Toast.LENGTH_SHORT).show();
                } else {

                    // Truncation at measurement matters here: a 180.9 s clip measures 180 and
                    // passes, while 181.2 s measures 181 and is refused.
                    if (time <= 180) {
                        if (!TextUtils.isEmpty(filePath)) {
                            // The progress overlay stays up until the upload reports success or
                            // failure, and both callbacks hide it.
                            progressRl.setVisibility(View.VISIBLE);
                            UploadUtil.qiniuUploadVideo(new File(filePath), DoWorkActivity.this);
                        } else {
                            Toast.makeText(DoWorkActivity.this, "请上传作业视频", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(DoWorkActivity.this,"视频时长不能超过3分钟",Toast.LENGTH_SHORT).show();
                    }

                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.camera_dialog_pick:{
                // Only the camera permission is checked. When it is missing, six permissions are
                // requested under code 100 and nothing is opened, so the user taps again after
                // granting. The dialog closes in both cases.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(DoWorkActivity.this, "请打开相机权限，手机存储权限", Toast.LENGTH_SHORT).show();
                    PermissionGen.with(DoWorkActivity.this)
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
                    selectVideoFromCamera();
                }

                mPickDialog.dismiss();
                break;
            }
            case R.id.picture_dialog_pick:{
                // The gallery button is gated on the same camera-permission check as the camera
                // button.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(DoWorkActivity.this, "请打开相机权限，手机存储权限", Toast.LENGTH_SHORT).show();
                    PermissionGen.with(DoWorkActivity.this)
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
                    selectVideoFromLocal();
                }

                mPickDialog.dismiss();
                break;
            }
        }
    }

    /**
     * filePath is set before the recording starts, so it is already non-empty while the camera
     * runs. A cancelled recording clears it in onActivityResult.
     */
    public void selectVideoFromCamera() {
        filePath = Environment.getExternalStorageDirectory().getPath();
        // The current millisecond time gives each recording a distinct file name under the
        // external storage root.
        filePath = filePath + "/123" + System.currentTimeMillis() + ".mp4";
        cameraFile = new File(filePath);

        if (Build.VERSION.SDK_INT >= 24) {
            startActivityForResult(
                    new Intent(MediaStore.ACTION_VIDEO_CAPTURE).setAction(MediaStore
                            .ACTION_VIDEO_CAPTURE).addCategory(Intent.CATEGORY_DEFAULT).setFlags(Intent
                            .FLAG_GRANT_READ_URI_PERMISSION)
                            .putExtra(MediaStore.EXTRA_OUTPUT,  FileProvider.getUriForFile(DoWorkActivity.this,"com.ralrolix.goodboy.fileprovider",cameraFile)),
                    REQUEST_CODE_CAMERA);
        }else {

            startActivityForResult(
                    new Intent(MediaStore.ACTION_VIDEO_CAPTURE).setAction(MediaStore
                            .ACTION_VIDEO_CAPTURE).addCategory(Intent.CATEGORY_DEFAULT)
                            .putExtra(MediaStore.EXTRA_OUTPUT,  Uri.fromFile(cameraFile)),
                    REQUEST_CODE_CAMERA);
        }
    }

    protected void selectVideoFromLocal() {
        Intent intent;
        // Before API 19 a typed GET_CONTENT chooser is used. Later versions pick directly from the
        // external video store.
        if (Build.VERSION.SDK_INT < 19) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("video/*");
        } else {
            intent = new Intent(
                    Intent.ACTION_PICK,
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        }
        startActivityForResult(intent, REQUEST_CODE_LOCAL);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            if(requestCode == REQUEST_CODE_LOCAL) {
                Uri uri ;

                // The picked item's content URI is queried for its DATA column, which gives the
                // file path kept in filePath and used for playback and upload.
                uri = data.getData();
                ContentResolver contentResolver = getContentResolver();
                // Columns 1–3 are read by position, so the projection fixes their order.
                String[] projection = {MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA, MediaStore.Video.Media.TITLE, MediaStore.Video.Media.DURATION};
                Cursor cursor = contentResolver.query(uri, projection, null, null, null);
                cursor.moveToFirst();
                filePath = cursor.getString(1);
                //视频的名称
                String title = cursor.getString(2);
                //视频的时长
                String duration = cursor.getString(3);
                cursor.close();

                // The string returned by BitmapUtil.saveBitmapFile is treated as a local file path
                // for the preview image.
                videoImage.setImageURI(Uri.fromFile(new File(BitmapUtil.saveBitmapFile(filePath))));

                // The player is prepared synchronously only to read the length. Errors from
                // setDataSource or prepare are printed and do not stop the flow.
                MediaPlayer mediaPlayer = new MediaPlayer();
                try {
                    mediaPlayer.setDataSource(filePath);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    mediaPlayer.prepare();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // getDuration() is in milliseconds and integer division truncates, so 125,800 ms
                // becomes 125 s.
                time = mediaPlayer.getDuration() / 1000;
                playImage.setVisibility(View.VISIBLE);
            }

            if (requestCode == REQUEST_CODE_CAMERA) {
                // The preview and length are updated only when the recording file exists on disk.
                if (cameraFile != null && cameraFile.exists()) {
                    videoImage.setImageURI(Uri.fromFile(new File(BitmapUtil.saveBitmapFile(filePath))));
                    MediaPlayer mediaPlayer = new MediaPlayer();
                    try {
                        mediaPlayer.setDataSource(filePath);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        mediaPlayer.prepare();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    time = mediaPlayer.getDuration() / 1000;
                    playImage.setVisibility(View.VISIBLE);
                }
            }
        } else if (resultCode == RESULT_CANCELED) {
            Toast.makeText(DoWorkActivity.this, "取消", Toast.LENGTH_SHORT).show();
            // Only the pick is dropped; the screen and its text stay. A cancelled recording
            // leaves no video behind.
            if (requestCode == REQUEST_CODE_CAMERA) filePath = "";
        }
    }

    @Override
    public void successUploadQiniu(String string) {
        progressRl.setVisibility(View.GONE);
        // The cover URL appends a frame-grab query to the uploaded URL, asking the storage service
        // for a 320x480 JPEG taken 1 s into the video. The note text is read again at this point,
        // so edits made during the upload are included.
        new StudentGet().doWork(App.getUserid(),orderId,workEdit.getText().toString(),string,string + "?vframe/jpg/offset/1/w/320/h/480","3",this);
    }

    @Override
    public void failUploadQiniu(String string) {
        Toast.makeText(DoWorkActivity.this, string, Toast.LENGTH_SHORT).show();
        progressRl.setVisibility(View.GONE);
    }

    @Override
    public void progressUploadQiniu(double percent) {
        // percent runs from 0 to 1, and the cast truncates, so 0.427 shows as "42%".
        progressTv.setText((int) (percent * 100) + "%");
    }

    @Override
    public void successPublishVideo(String string) {
        Toast.makeText(DoWorkActivity.this, "发布作业完成", Toast.LENGTH_SHORT).show();
        // The string is posted under the tag "update" for any subscriber registered for that tag.
        // The screen then closes.
        EventBus.getDefault().post("update","update");
        finish();
    }

    @Override
    public void failPublishVideo(String string) {
        // The screen stays open with its text and path. Tapping publish again repeats the whole
        // upload before publishing.
        Toast.makeText(DoWorkActivity.this, string, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


}
