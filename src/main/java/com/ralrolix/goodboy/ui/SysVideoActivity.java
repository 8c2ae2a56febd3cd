/*
 * Records a video with the system camera as soon as the screen opens, or picks one from the
 * gallery through selectVideoFromLocal, then shows a thumbnail and a toast with the clip's
 * duration. selectVideoFromCamera builds a timestamped .mp4 path under external storage and passes
 * it to the camera as output. onActivityResult later reads that same path back through cameraFile
 * and mFilePath. For gallery picks it queries MediaStore for the video's path and duration
 * instead, and a cancelled capture or pick closes the activity.
 */
package com.ralrolix.goodboy.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ralrolix.goodboy.R;
import com.ralrolix.goodboy.utils.BitmapUtil;
import com.ralrolix.goodboy.view.UploadQiniuView;

import java.io.File;
import java.io.IOException;

public class SysVideoActivity  extends Activity implements UploadQiniuView {

    /**
     * Request codes that let onActivityResult tell a camera recording from a gallery pick.
     */
    protected static final int REQUEST_CODE_CAMERA = 2;
    protected static final int REQUEST_CODE_LOCAL = 3;

    SimpleDraweeView image;

    /**
     * Target file of the current recording; set before the camera starts and checked for existence
     * on return.
     */
    File cameraFile;
    String mFilePath;

    /**
     * Duration in whole seconds of the last recording.
     */
    private long time;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sys_video);
        image= (SimpleDraweeView) findViewById(R.id.sys_video_image);
        // The camera starts right away, so this screen's own layout is seen only after returning
        // from it.
        selectVideoFromCamera();
    }

    /**
     * 从相机录制视频
     */
    public void selectVideoFromCamera() {
        mFilePath=Environment.getExternalStorageDirectory().getPath();

        // The timestamp in the file name keeps each recording from overwriting an earlier one.
        mFilePath+="/123"+System.currentTimeMillis()+".mp4";

        cameraFile = new File(mFilePath);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            startActivityForResult(
                    new Intent(MediaStore.ACTION_VIDEO_CAPTURE)
                            .setAction(MediaStore.ACTION_VIDEO_CAPTURE)
                            .addCategory(Intent.CATEGORY_DEFAULT)
                            .setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                            .putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this,"com.ralrolix.goodboy.fileprovider",cameraFile)),
                    REQUEST_CODE_CAMERA);
        } else {
            startActivityForResult(
                    new Intent(MediaStore.ACTION_VIDEO_CAPTURE)
                            .setAction(MediaStore.ACTION_VIDEO_CAPTURE)
                            .addCategory(Intent.CATEGORY_DEFAULT)
                            .putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(cameraFile)),
                    REQUEST_CODE_CAMERA);
        }


    }


    /**
     * 从图库获取视频
     */
    protected void selectVideoFromLocal() {
        Intent intent;
        if (Build.VERSION.SDK_INT < 19) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("video/*");

        } else {
            intent = new Intent(Intent.ACTION_PICK,MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        }
        startActivityForResult(intent, REQUEST_CODE_LOCAL);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) { // 判断是否成功返回

            if (requestCode == REQUEST_CODE_LOCAL) {

                Uri uri = data.getData();
                // The projection order fixes the column indexes read below: 1 is the file path, 2
                // the size and 3 the display name; duration is looked up by column name.
                String[] projection = {MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA, MediaStore.Video.Media.SIZE,
                        MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.DURATION};
                Cursor cursor = getContentResolver().query(uri, projection, null,
                        null, null);
                cursor.moveToFirst();

                String v_path = cursor.getString(1);//视频路径
                String v_size = cursor.getString(2);//视频大小
                String v_name = cursor.getString(3);//视频名称

                //获取视频时长
                int v_Duration = cursor
                        .getInt(cursor
                                .getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DURATION));
                cursor.close();

                    // The video path goes to BitmapUtil.saveBitmapFile, and the file at the path
                    // it returns is shown as the thumbnail.
                    image
                            .setImageURI(Uri.fromFile(new File(BitmapUtil.saveBitmapFile(v_path))));

                // The MediaStore duration is shown in raw milliseconds, while the camera branch
                // converts to seconds.
                Toast.makeText(this, v_Duration+"视频时长", Toast.LENGTH_SHORT).show();

            }

            if (requestCode == REQUEST_CODE_CAMERA) // 录制的视频
            {
                // The file exists only if the camera app actually wrote to it, so the thumbnail
                // and duration are handled only in that case.
                if (cameraFile != null && cameraFile.exists()) {
                    image.setImageURI(Uri.fromFile(new File(BitmapUtil.saveBitmapFile(mFilePath))));

                    MediaPlayer mediaPlayer=new MediaPlayer();

                    try {
                        mediaPlayer.setDataSource(mFilePath);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        mediaPlayer.prepare();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // getDuration returns milliseconds, and integer division drops the fraction:
                    // 15340 ms becomes 15.
                    time=mediaPlayer.getDuration()/1000;

                    Toast.makeText(this, time+"视频时长", Toast.LENGTH_SHORT).show();
                }

            }

        }else if(resultCode==RESULT_CANCELED){
            // A cancelled capture or pick shows this toast and then closes the activity.
            Toast.makeText(this, "取消拍摄", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Creates the Movies folder under external storage when it is missing and returns it either
     * way; mkdirs also builds any missing parent folders.
     */
    public File makedir() {

        String fPath = Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_MOVIES;

        //如果目录不存在则添加该目录
        File fPathDir = new File(fPath);
        if (!fPathDir.exists()) {
            //递归创建目录
            fPathDir.mkdirs();
            Log.i("video", fPath + "创建成功");
        } else {
            Log.i("video", fPath + "已经存在，无需创建");
        }

        return fPathDir;
    }

    @Override
    public void successUploadQiniu(String res) {

    }

    @Override
    public void failUploadQiniu(String err) {

    }

    @Override
    public void progressUploadQiniu(double progress) {

    }
}
