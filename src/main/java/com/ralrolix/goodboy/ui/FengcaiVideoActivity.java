/*
 * Lets the user pick a video from the gallery or record one, previews it, and publishes it with a
 * description and an optional address. The intent extra flag picks which source opens when the
 * screen starts. onActivityResult then stores the local path in filePath and the duration in
 * seconds in time, and the preview and publish taps read both later. Publishing has two steps:
 * UploadUtil uploads the file and reports back through the UploadQiniuView callbacks, then
 * successUploadQiniu passes the returned URL to FengcaiGet, whose answer comes back through the
 * PublishVideoView callbacks. The screen is registered on the EventBus from before until
 * onDestroy.
 */
package com.ralrolix.goodboy.ui;

import android.Manifest;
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
import android.util.Log;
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
import com.ralrolix.goodboy.network.FengcaiGet;
import com.ralrolix.goodboy.utils.BitmapUtil;
import com.ralrolix.goodboy.view.PublishVideoView;
import com.ralrolix.goodboy.view.UploadQiniuView;
import com.jaeger.library.StatusBarUtil;

import java.io.File;
import java.io.IOException;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.simple.eventbus.EventBus;

@EActivity(R.layout.activity_fengcai_video)
public class FengcaiVideoActivity extends BaseActivity implements UploadQiniuView, PublishVideoView {//视频发布

    /**
     * Holds the remote video URL from the last successful upload; it is both the video link and
     * the base of the cover link sent to the server.
     */
    private String playUrl = "";
    private String headUrl = "";
    /**
     * Comes from the intent extra "flag": 1 opens the gallery picker and 2 opens the camera. Any
     * other value, including the default 0, opens neither, so the screen waits with no video.
     */
    private int flag = 0;

    @ViewById(R.id.fengcai_address_tv)
    TextView addressTv;
    @ViewById(R.id.fengcai_address_ll)
    LinearLayout addressLl;

    @ViewById(R.id.back_rl)
    RelativeLayout backRl;
    @ViewById(R.id.fengcai_video_image)
    SimpleDraweeView videoImage;
    @ViewById(R.id.head_title_tv)
    TextView titleTv;
    @ViewById(R.id.fengcai_desc_edit)
    EditText fengcaiDescEdit;
    @ViewById(R.id.circle_publish_image)
    ImageView publishImage;
    @ViewById(R.id.progress_tv)
    TextView progressTv;
    @ViewById(R.id.progress_rl)
    RelativeLayout progressRl;

    /**
     * Local path of the chosen or recorded video. The camera path is set before recording starts,
     * and the gallery path is read from the media row. The preview tap, the duration check and the
     * upload all read it.
     */
    private String filePath = "";
    /**
     * Video length in whole seconds; the integer division drops the rest, so 180999 ms becomes 180
     * and still passes the 180-second limit.
     */
    private int time;
    protected static final int REQUEST_CODE_CAMERA = 2;
    protected static final int REQUEST_CODE_LOCAL = 3;
    File cameraFile;
    /**
     * Stays "" unless successUploadQiniu finds real text in addressTv, so a publish without a
     * chosen place sends an empty address.
     */
    private String address = "";

    @Override
    public void before() {
        super.before();
        // Must stay paired with the unregister in onDestroy so the bus does not keep a reference
        // to a closed screen.
        EventBus.getDefault().register(this);
        flag = getIntent().getIntExtra("flag", 0);
    }

    @Override
    public void initView() {
        StatusBarUtil.setColor(this, -2, 1);
        StatusBarUtil.setLightMode(this);
        titleTv.setText("风采展示");
        if (flag==1){
            selectVideoFromLocal();
        }
        if (flag==2){
            selectVideoFromCamera();
        }
        addressLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The location permission is only checked here, not requested; without it the user
                // gets a toast pointing to app settings and the address picker does not open.
                if (ContextCompat.checkSelfPermission(FengcaiVideoActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(FengcaiVideoActivity.this, "请在应用管理中打开“位置”访问权限！", Toast.LENGTH_LONG).show();
                } else {
                    Intent intent = new Intent(FengcaiVideoActivity.this, AddressActivity.class);
                    intent.putExtra("targetId", "100020");
                    intent.putExtra("groupId", 0);
                    intent.putExtra("sendLocation", true);
                    // Request code 25 is handled in onActivityResult, which writes the returned
                    // address into addressTv.
                    startActivityForResult(intent, 25);
                }
            }
        });
    }
    @Override
    public void initData() {
        new TokenGet().getToken();
    }
    /**
     * 拍摄视频
     */
    public void selectVideoFromCamera() {
        // A new timestamped .mp4 path is built before the camera starts, so the result handler
        // finds the recording at the same filePath; the timestamp keeps repeated recordings from
        // sharing a name.
        filePath = Environment.getExternalStorageDirectory().getPath();
        filePath += ("/123" + System.currentTimeMillis() + ".mp4");
        cameraFile = new File(filePath);
        if (Build.VERSION.SDK_INT >= 24) {
            startActivityForResult(
                    new Intent(MediaStore.ACTION_VIDEO_CAPTURE).setAction(MediaStore.ACTION_VIDEO_CAPTURE)
                            .addCategory(Intent.CATEGORY_DEFAULT)
                            .setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                            .putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(FengcaiVideoActivity.this,
                                    "com.ralrolix.goodboy.fileprovider", cameraFile)),
                    REQUEST_CODE_CAMERA);//7.0保存视频到本地
        } else {
            startActivityForResult(
                    new Intent(MediaStore.ACTION_VIDEO_CAPTURE).setAction(MediaStore.ACTION_VIDEO_CAPTURE)
                            .addCategory(Intent.CATEGORY_DEFAULT)
                            .putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile)), REQUEST_CODE_CAMERA);
        }
    }

    /**
     * 从本地选择视频
     */
    protected void selectVideoFromLocal() {
        Intent intent;
        if (Build.VERSION.SDK_INT < 19) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("video/*");
        } else {
            intent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        }
        startActivityForResult(intent, REQUEST_CODE_LOCAL);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled pick or recording closes this screen; a cancelled address picker (request
        // 25) keeps it and its video.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_LOCAL) {//从本地取视频是一个Uri
                Uri uri = data.getData();
                // The projection fixes the column order, and column 1 of the first row is taken as
                // the file path. That path then feeds the preview, the duration check and the upload.
                String[] projection = {MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA, MediaStore.Video.Media.MIME_TYPE, MediaStore.Video.Media.SIZE};
                Cursor cursor = this.getContentResolver().query(uri, projection, null, null, null);
                cursor.moveToFirst();
                filePath = cursor.getString(1);
                String mimeType = cursor.getString(2);
                String size = cursor.getString(3);
                cursor.close();
                // BitmapUtil.saveBitmapFile takes the video path and returns the path of an image
                // file, which is shown as the preview.
                videoImage.setImageURI(Uri.fromFile(new File(BitmapUtil.saveBitmapFile(filePath))));
                // The player is prepared synchronously on this thread only to read the length.
                // getDuration is in milliseconds, so 95500 gives time = 95. An IOException is
                // printed and the code carries on.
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

            }
            if (requestCode == REQUEST_CODE_CAMERA) {
                // The existence check confirms the camera actually wrote to the EXTRA_OUTPUT file;
                // filePath still holds the path set in selectVideoFromCamera.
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
                    Toast.makeText(this, time + "视频时长", Toast.LENGTH_SHORT).show();
                }
            } else {
                if (requestCode == 25) {
                    double latitude = data.getDoubleExtra("latitude", 0.0);
                    double longitude = data.getDoubleExtra("longitude", 0.0);
                    String address = data.getStringExtra("address");
                    String city = data.getStringExtra("city");
                    // The literal text "null" is treated like a missing address, and both cases
                    // clear the field.
                    if (address != null && !address.equals("") && !address.equals("null")) {
                        addressTv.setText(address);
                    } else {
                        addressTv.setText("");
                    }
                }
            }
        } else if (resultCode == RESULT_CANCELED && requestCode != 25) {
            finish();
        }
    }

    @Override
    public void initListener() {
        // The empty listener makes the progress overlay consume taps, so the views beneath it
        // cannot be pressed while an upload is running.
        progressRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        backRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        videoImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Plays the local file in PLVideoTextureActivity, before anything is uploaded.
                Intent i = new Intent(FengcaiVideoActivity.this,PLVideoTextureActivity.class);
                i.putExtra("videoPath",filePath);
                startActivity(i);
            }
        });
        publishImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The limit is inclusive: 180 seconds uploads, 181 shows the three-minute toast.
                // The overlay shown here is hidden again in successUploadQiniu or failUploadQiniu.
                if (time<=180){
                    progressRl.setVisibility(View.VISIBLE);
                    UploadUtil.qiniuUploadVideo(new File(filePath), FengcaiVideoActivity.this);
                }else {
                    Toast.makeText(FengcaiVideoActivity.this, "视频时长不能超过3分钟", Toast.LENGTH_SHORT).show();
                }

            }
        });

    }

    @Override
    public void successUploadQiniu(String msg) {
        // msg is the remote URL of the uploaded video.
        playUrl = msg;
        progressRl.setVisibility(View.GONE);
        // "所在位置" is treated as the placeholder text, not as a chosen place.
        if (!TextUtils.isEmpty(addressTv.getText())&&!addressTv.getText().toString().equals("所在位置")){
            address = addressTv.getText().toString();
        }
        if (!TextUtils.isEmpty(fengcaiDescEdit.getText())) {
            // The cover URL is the video URL plus a frame-extraction query on the same link, so no
            // separate image upload is made. The reply arrives in successPublishVideo or
            // failPublishVideo.
            new FengcaiGet().publishFengcaiVideo(App.getUserid(), fengcaiDescEdit.getText().toString(), playUrl, playUrl + "?vframe/jpg/offset/1", "3",address,this);
        } else {
            new FengcaiGet().publishFengcaiVideo(App.getUserid(), "", playUrl, playUrl + "?vframe/jpg/offset/1", "3",address,this);
        }

    }

    @Override
    public void failUploadQiniu(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        progressRl.setVisibility(View.GONE);

    }

    @Override
    public void progressUploadQiniu(double progress) {
        // progress is a fraction; 0.456 gives (int) 45.6 = 45, shown as "45%".
        progressTv.setText((int) (progress * 100) + "%");
        Log.d("123", progress + "");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void successPublishVideo(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        // Tells the feed under the tag "publishFengcai" to reload, as the picture screens do.
        EventBus.getDefault().post("fengcai","publishFengcai");
        // The screen closes only after a successful publish.
        finish();
    }

    @Override
    public void failPublishVideo(String msg) {
        // On failure the screen stays open with its video, so a new tap on publish uploads again.
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
}
