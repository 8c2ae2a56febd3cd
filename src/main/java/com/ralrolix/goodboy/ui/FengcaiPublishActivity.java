/*
 * Lets the user compose a post of text, up to nine images and an optional place name, and sends it
 * through FengcaiGet. Tapping a slot stores its 1-based number in flag and opens a pick dialog.
 * Camera and single-picker images are rotation-fixed, uploaded one at a time and land in
 * successUploadQiniu; multi-picker images fill slots from flag onward and are answered per slot by
 * successUpload or failUpload. The images list is the shared state that publishing reads.
 */
package com.ralrolix.goodboy.ui;

import android.Manifest;
import android.app.Activity;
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

import com.donkingliang.imageselector.ImageSelectorActivity;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ralrolix.goodboy.App;
import com.ralrolix.goodboy.R;
import com.ralrolix.goodboy.common.UploadImageView;
import com.ralrolix.goodboy.common.UploadUtil;
import com.ralrolix.goodboy.entities.UploadImageEntity;
import com.ralrolix.goodboy.init.TokenGet;
import com.ralrolix.goodboy.network.FengcaiGet;
import com.ralrolix.goodboy.utils.PhotoBitmapUtils;
import com.ralrolix.goodboy.view.PublishVideoView;
import com.ralrolix.goodboy.view.UploadQiniuView;
import com.jaeger.library.StatusBarUtil;

import java.io.File;
import java.util.ArrayList;

import kr.co.namee.permissiongen.PermissionGen;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.simple.eventbus.EventBus;

@EActivity(R.layout.activity_fengcai_publish)
public class FengcaiPublishActivity extends BaseActivity implements View.OnClickListener, UploadQiniuView, PublishVideoView, UploadImageView {

    @ViewById(R.id.back_rl)
    RelativeLayout backRl;
    @ViewById(R.id.head_title_tv)
    TextView titleTv;

    /**
     * Nine slot previews; slot n matches flag value n and index n-1 in images.
     */
    @ViewById(R.id.teacher_zone_image1)
    SimpleDraweeView circleImage1;
    @ViewById(R.id.teacher_zone_image2)
    SimpleDraweeView circleImage2;
    @ViewById(R.id.teacher_zone_image3)
    SimpleDraweeView circleImage3;
    @ViewById(R.id.teacher_zone_image4)
    SimpleDraweeView circleImage4;
    @ViewById(R.id.teacher_zone_image5)
    SimpleDraweeView circleImage5;
    @ViewById(R.id.teacher_zone_image6)
    SimpleDraweeView circleImage6;
    @ViewById(R.id.teacher_zone_image7)
    SimpleDraweeView circleImage7;
    @ViewById(R.id.teacher_zone_image8)
    SimpleDraweeView circleImage8;
    @ViewById(R.id.teacher_zone_image9)
    SimpleDraweeView circleImage9;

    /**
     * Second and third rows of slots, revealed when slot 3 or slot 6 receives an image.
     */
    @ViewById(R.id.circle_image_linear2)
    LinearLayout imageLl2;
    @ViewById(R.id.circle_image_linear3)
    LinearLayout imageLl3;

    /**
     * Overlay shown while multi-picker uploads are pending and hidden when the uploading count
     * returns to zero.
     */
    @ViewById(R.id.progress_rl)
    RelativeLayout progressRl;

    @ViewById(R.id.circle_publish_image)
    ImageView publishImage;

    @ViewById(R.id.fengcai_desc)
    EditText fengcaiDescEdit;

    /**
     * Per-slot copies of uploaded URLs, written by both success callbacks; publishing reads images
     * instead.
     */
    private String imageUrl1 = "";
    private String imageUrl2 = "";
    private String imageUrl3 = "";
    private String imageUrl4 = "";
    private String imageUrl5 = "";
    private String imageUrl6 = "";
    private String imageUrl7 = "";
    private String imageUrl8 = "";
    private String imageUrl9 = "";
    /**
     * Sent with the post; stays empty unless the address text holds something other than the
     * placeholder.
     */
    private String address = "";


    /**
     * Built once in initView and reused for every slot tap.
     */
    private AlertDialog mPickDialog;
    /**
     * Request codes for onActivityResult; the address screen uses the literal 25 instead of a
     * constant.
     */
    protected static final int REQUEST_CODE_CAMERA = 2;
    protected static final int REQUEST_CODE_LOCAL = 3;
    protected static final int REQUEST_SELECT = 5;
    /**
     * Camera output target, replaced before each capture; cameraFile is checked for existence when
     * the camera returns.
     */
    String mFilePath;
    protected File cameraFile;

    @ViewById(R.id.fengcai_address_ll)
    LinearLayout addressLl;
    @ViewById(R.id.fengcai_address_tv)
    TextView addressTv;


    /**
     * One entry per slot: empty, a local path while its multi-picker upload runs, or the uploaded
     * URL. Publishing sends all nine entries as they stand.
     */
    private ArrayList<String> images = new ArrayList<>();
    /**
     * 1-based number of the slot tapped last; it picks the slot that camera and single-picker
     * uploads fill.
     */
    private int flag;
    // Multi-picker uploads not yet answered; the progress overlay stays until none is left.
    private int uploading;

    @Override
    public void before() {
        super.before();
        // Registration is paired with unregister in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    public void initView() {
        StatusBarUtil.setColor(this, -2, 1);
        StatusBarUtil.setLightMode(this);

        // ArrayList.set throws for an index at or past its size, so all nine entries must exist
        // before any slot is written by index.
        for (int i=0;i<9;i++){
            images.add("");
        }

        titleTv.setText("风采展示");
        View dialogView = getLayoutInflater().inflate(R.layout.layout_dialog_pick, null);
        mPickDialog = new AlertDialog.Builder(this).setView(dialogView).create();

        new TokenGet().getToken();

    }

    @Override
    public void initListener() {
        backRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        circleImage1.setOnClickListener(this);
        circleImage2.setOnClickListener(this);
        circleImage3.setOnClickListener(this);
        circleImage4.setOnClickListener(this);
        circleImage5.setOnClickListener(this);
        circleImage6.setOnClickListener(this);
        circleImage7.setOnClickListener(this);
        circleImage8.setOnClickListener(this);
        circleImage9.setOnClickListener(this);
        publishImage.setOnClickListener(this);

        addressLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only checks the location permission and never requests it; without it the user
                // gets a toast and the address screen does not open.
                if (ContextCompat.checkSelfPermission(FengcaiPublishActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    //没有打开定位权限
                    Toast.makeText(FengcaiPublishActivity.this, "请在应用管理中打开“位置”访问权限！", Toast.LENGTH_LONG).show();
                } else {
                    Intent intent = new Intent(FengcaiPublishActivity.this, AddressActivity.class);
                    intent.putExtra("targetId", "100020");
                    intent.putExtra("groupId", 0);
                    intent.putExtra("sendLocation", true);
                    // The result comes back under request code 25, where the returned address
                    // replaces the address text.
                    startActivityForResult(intent, 25);
                }
            }
        });

    }


    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.circle_publish_image:
                // Disabling the button blocks a second tap from sending a duplicate post; it is
                // re-enabled only on the nothing-to-show branch or in failPublishVideo.
                publishImage.setEnabled(false);
                publishImage.setClickable(false);

                // The placeholder text is not a real place, so address stays as it was while that
                // text is shown.
                if (!TextUtils.isEmpty(addressTv.getText()) && !addressTv.getText().toString().equals("所在位置")){
                    address = addressTv.getText().toString();
                }

                // Picks the post type from text and slot 1: text with no image sends "1"; text
                // with an image, or an image alone, sends "2"; neither shows a toast.
                if (!TextUtils.isEmpty(fengcaiDescEdit.getText())){
                    // Only slot 1 decides whether the post counts as having images.
                    if (TextUtils.isEmpty(images.get(0))){
                        new FengcaiGet().publishFengcaiImage(App.getUserid(),fengcaiDescEdit.getText().toString(),"1",images.get(0),images.get(1),images.get(2),images.get(3),images.get(4),images.get(5),images.get(6),images.get(7),images.get(8),address,this);
                    }else {
                        new FengcaiGet().publishFengcaiImage(App.getUserid(),fengcaiDescEdit.getText().toString(),"2",images.get(0),images.get(1),images.get(2),images.get(3),images.get(4),images.get(5),images.get(6),images.get(7),images.get(8),address,this);
                    }
                }else {
                    if (TextUtils.isEmpty(images.get(0))){
                        Toast.makeText(this, "你要展示什么呢？", Toast.LENGTH_SHORT).show();
                        publishImage.setEnabled(true);
                        publishImage.setClickable(true);
                    }else {
                        new FengcaiGet().publishFengcaiImage(App.getUserid(),fengcaiDescEdit.getText().toString(),"2",images.get(0),images.get(1),images.get(2),images.get(3),images.get(4),images.get(5),images.get(6),images.get(7),images.get(8),address,this);
                    }
                }

                break;
            // Slot cases record which slot the next chosen picture belongs to before showing the
            // pick dialog.
            case R.id.teacher_zone_image1:
                flag=1;
                mPickDialog.show();
                break;
            case R.id.teacher_zone_image2:
                flag=2;
                mPickDialog.show();
                break;
            case R.id.teacher_zone_image3:
                flag=3;
                mPickDialog.show();
                break;
            case R.id.teacher_zone_image4:
                flag=4;
                mPickDialog.show();
                break;
            case R.id.teacher_zone_image5:
                flag=5;
                mPickDialog.show();
                break;
            case R.id.teacher_zone_image6:
                flag=6;
                mPickDialog.show();
                break;
            case R.id.teacher_zone_image7:
                flag=7;
                mPickDialog.show();
                break;
            case R.id.teacher_zone_image8:
                flag=8;
                mPickDialog.show();
                break;
            case R.id.teacher_zone_image9:
                flag=9;
                mPickDialog.show();
                break;
            case R.id.camera_dialog_pick:
                // Only the camera permission is tested, but a missing one triggers a request for
                // the whole storage, location, phone and camera set under request code 100.
                if (ContextCompat.checkSelfPermission(FengcaiPublishActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {    //如果没有授权，则请求授权
                    Toast.makeText(FengcaiPublishActivity.this, "请打开相机权限，手机存储权限", Toast.LENGTH_SHORT).show();
                    PermissionGen.with(FengcaiPublishActivity.this)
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
                } else {//有权限直接调用系统相机拍照
                    selectPicFromCamera();
                }
                // The dialog closes on both branches; when permission had to be requested, no
                // capture starts from this tap.
                mPickDialog.dismiss();
                break;
            case R.id.picture_dialog_pick:
                // An empty slot opens the multi-picker limited to 10-flag images so the selection
                // cannot run past slot 9: flag 7 allows 3, filling slots 7, 8 and 9. A filled slot
                // opens the single system picker, which replaces only that slot.
                if (TextUtils.isEmpty(images.get(flag-1))){
                    openPhoto(FengcaiPublishActivity.this,REQUEST_SELECT,false,10-flag);
                }else {
                    selectPicFromLocal();
                }

                mPickDialog.dismiss();
                break;
        }
    }






    //打开图片选择器
    public static void openPhoto(Activity activity, int requestCode,boolean isSingle,int maxSelectCount) {
        //第一个参数为 上下文环境
        //第二个参数为 请求码
        //第三个参数为 是否是单选
        //第四个参数为 最多选择的数量
        ImageSelectorActivity.openActivity(activity, requestCode, isSingle, maxSelectCount);
    }

    /**
     * Both picker intents return under REQUEST_CODE_LOCAL and are resolved to a file path by
     * sendPicByUri.
     */
    protected void selectPicFromLocal() {
        Intent intent;
        // Below API 19 a generic GET_CONTENT chooser for images is used; from 19 on, ACTION_PICK
        // on the external MediaStore images collection.
        if (Build.VERSION.SDK_INT < 19) {
            intent = new Intent();
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
        } else {
            intent = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }
        startActivityForResult(intent, REQUEST_CODE_LOCAL);
    }

    /**
     * 从相机获取图片
     */
    public void selectPicFromCamera() {
        // The photo goes to the external storage root; the timestamp gives each capture a distinct
        // file name.
        mFilePath = Environment.getExternalStorageDirectory().getPath();
        mFilePath = mFilePath + "/123" + System.currentTimeMillis() + ".jpg";
        cameraFile = new File(mFilePath);

        if (Build.VERSION.SDK_INT >= 24) {   //判读版本是否在7.0以上
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                            .setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                            .putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, "com.ralrolix.goodboy.fileprovider", cameraFile)),
                    REQUEST_CODE_CAMERA);
        } else {
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                    .putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile)), REQUEST_CODE_CAMERA);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored entirely, so the slot keeps whatever it held.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_CAMERA) {
                if (cameraFile != null && cameraFile.exists()){
                    // amendRotatePhoto returns the path of a rotation-corrected image; the upload
                    // then answers through successUploadQiniu, which writes into the slot given by
                    // flag.
                    String filepath = PhotoBitmapUtils.amendRotatePhoto(cameraFile.getAbsolutePath(), this);
                    UploadUtil.qiniuUploadImage(new File(filepath),this);
                }

            } else if (requestCode == REQUEST_CODE_LOCAL) {
                Uri selectedImage = data.getData();
                if (selectedImage != null) {
                    sendPicByUri(selectedImage);
                }
            }else if (requestCode == 25){
                double dLatitude = data.getDoubleExtra("latitude", 0);
                double dLongitude = data.getDoubleExtra("longitude", 0);
                String address = data.getStringExtra("address");
                String cityName = data.getStringExtra("city");
                // A literal "null" string is treated like a missing address and clears the address
                // text.
                if (address !=null && !address.equals("") && !address.equals("null")){
                    addressTv.setText(address);
                }else {
                    addressTv.setText("");
                }

            }

            // Checked after the if-else chain rather than inside it, so multi-picker results are
            // handled separately from the other request codes.
            if ( requestCode == REQUEST_SELECT && data != null) {

                ArrayList<String> imageLists = data.getStringArrayListExtra("select_result");
                // Walks the selection from last to first, putting item i in slot flag+i. With flag
                // 3 and two images, slot 4 is set and uploaded first, then slot 3, leaving
                // uploading at 2.
                for (int i = imageLists.size()-1; i >= 0; i--) {
                    images.set(flag+i-1,imageLists.get(i));


                    // The count rises before the upload call, so an answer for this slot always
                    // finds it counted.
                    uploading++;
                    UploadUtil.qiniuUploadImages(flag+i,images.get(flag+i-1),this);
                    progressRl.setVisibility(View.VISIBLE);

                }
            }
        }
    }

    /**
     * Resolves a picked image URI to a file path, fixes its rotation and uploads it through the
     * single-image path.
     */
    protected void sendPicByUri(Uri selectedImage) {
        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
        if (cursor != null) {
            boolean found = cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            // The path stays null when the query returns no row or the DATA column is absent.
            String picturePath = found && columnIndex != -1 ? cursor.getString(columnIndex) : null;
            cursor.close();

            // A literal "null" path is rejected just like a missing one.
            if (picturePath != null && !picturePath.equals("null")){
                String filepath = PhotoBitmapUtils.amendRotatePhoto(picturePath, this);
                UploadUtil.qiniuUploadImage(new File(filepath),this);
            }
        } else {
            File file = new File(selectedImage.getPath());
            if (!file.exists()) {
                return;
            }

            String filepath = PhotoBitmapUtils.amendRotatePhoto(selectedImage.getPath(), this);
            UploadUtil.qiniuUploadImage(new File(filepath),this);
        }
    }





    /**
     * Stores the URL in the slot given by flag and shows its preview; each slot reveals the next
     * one, and slots 3 and 6 also reveal the following row.
     */
    @Override
    public void successUploadQiniu(String msg) {
        images.set(flag-1,msg);
        if (flag==1){
            imageUrl1=msg;
            // The query suffix asks the image host for a copy 200 pixels wide for the preview;
            // images keeps the plain URL for publishing.
            circleImage1.setImageURI(Uri.parse(msg+"?imageView2/2/w/200"));
            circleImage2.setVisibility(View.VISIBLE);
        }

        if (flag==2){
            imageUrl2=msg;
            circleImage2.setImageURI(Uri.parse(msg+"?imageView2/2/w/200"));
            circleImage3.setVisibility(View.VISIBLE);
        }

        if (flag==3){
            imageUrl3=msg;
            circleImage3.setImageURI(Uri.parse(msg+"?imageView2/2/w/200"));
            imageLl2.setVisibility(View.VISIBLE);
            circleImage4.setVisibility(View.VISIBLE);
        }
        if (flag==4){
            imageUrl4=msg;
            circleImage4.setImageURI(Uri.parse(msg+"?imageView2/2/w/200"));
            circleImage5.setVisibility(View.VISIBLE);
        }
        if (flag==5){
            imageUrl5=msg;
            circleImage5.setImageURI(Uri.parse(msg+"?imageView2/2/w/200"));
            circleImage6.setVisibility(View.VISIBLE);
        }
        if (flag==6){
            imageUrl6=msg;
            circleImage6.setImageURI(Uri.parse(msg+"?imageView2/2/w/200"));
            imageLl3.setVisibility(View.VISIBLE);
            circleImage7.setVisibility(View.VISIBLE);
        }
        if (flag==7){
            imageUrl7=msg;
            circleImage7.setImageURI(Uri.parse(msg+"?imageView2/2/w/200"));
            circleImage8.setVisibility(View.VISIBLE);
        }
        if (flag==8){
            imageUrl8=msg;
            circleImage8.setImageURI(Uri.parse(msg+"?imageView2/2/w/200"));
            circleImage9.setVisibility(View.VISIBLE);
        }
        if (flag==9){
            imageUrl9=msg;
            circleImage9.setImageURI(Uri.parse(msg+"?imageView2/2/w/200"));
        }
    }

    /**
     * Only reports the error; the slot keeps its previous content.
     */
    @Override
    public void failUploadQiniu(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Upload progress is not shown for the single-image path.
     */
    @Override
    public void progressUploadQiniu(double percent) {

    }

    @Override
    public void successUpload(UploadImageEntity entity) {
        // The entity's flag is the 1-based slot number passed to qiniuUploadImages, so answers can
        // arrive in any order and still land in the right slot.
        images.set(entity.getFlag()-1,entity.getImageurl());

        // The progress overlay is hidden only when the last upload of the batch has answered, so
        // publish cannot send a slot that still holds a local path.
        if (--uploading == 0){
            progressRl.setVisibility(View.GONE);
        }

        // Same preview and reveal rules as successUploadQiniu, keyed on the returned slot instead
        // of the field flag.
        if (entity.getFlag()==1){
            imageUrl1=entity.getImageurl();
            circleImage1.setImageURI(Uri.parse(entity.getImageurl()+"?imageView2/2/w/200"));
            circleImage2.setVisibility(View.VISIBLE);
        }

        if (entity.getFlag()==2){
            imageUrl2=entity.getImageurl();
            circleImage2.setImageURI(Uri.parse(entity.getImageurl()+"?imageView2/2/w/200"));
            circleImage3.setVisibility(View.VISIBLE);
        }

        if (entity.getFlag()==3){
            imageUrl3=entity.getImageurl();
            circleImage3.setImageURI(Uri.parse(entity.getImageurl()+"?imageView2/2/w/200"));
            imageLl2.setVisibility(View.VISIBLE);
            circleImage4.setVisibility(View.VISIBLE);
        }
        if (entity.getFlag()==4){
            imageUrl4=entity.getImageurl();
            circleImage4.setImageURI(Uri.parse(entity.getImageurl()+"?imageView2/2/w/200"));
            circleImage5.setVisibility(View.VISIBLE);
        }
        if (entity.getFlag()==5){
            imageUrl5=entity.getImageurl();
            circleImage5.setImageURI(Uri.parse(entity.getImageurl()+"?imageView2/2/w/200"));
            circleImage6.setVisibility(View.VISIBLE);
        }
        if (entity.getFlag()==6){
            imageUrl6=entity.getImageurl();
            circleImage6.setImageURI(Uri.parse(entity.getImageurl()+"?imageView2/2/w/200"));
            imageLl3.setVisibility(View.VISIBLE);
            circleImage7.setVisibility(View.VISIBLE);
        }
        if (entity.getFlag()==7){
            imageUrl7=entity.getImageurl();
            circleImage7.setImageURI(Uri.parse(entity.getImageurl()+"?imageView2/2/w/200"));
            circleImage8.setVisibility(View.VISIBLE);
        }
        if (entity.getFlag()==8){
            imageUrl8=entity.getImageurl();
            circleImage8.setImageURI(Uri.parse(entity.getImageurl()+"?imageView2/2/w/200"));
            circleImage9.setVisibility(View.VISIBLE);
        }
        if (entity.getFlag()==9){
            imageUrl9=entity.getImageurl();
            circleImage9.setImageURI(Uri.parse(entity.getImageurl()+"?imageView2/2/w/200"));
        }
    }

    /**
     * Counterpart of successUpload for a multi-picker upload; slot is 1-based.
     */
    @Override
    public void failUpload(int slot, String msg) {
        // The failed slot is emptied so its local path is never published.
        images.set(slot-1,"");
        // A failure also counts as an answer, so the overlay hides even when every upload in the
        // batch fails.
        if (--uploading == 0){
            progressRl.setVisibility(View.GONE);
        }
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Posts the string "fengcai" on EventBus with the tag "publishFengcai", then closes this
     * screen; the publish button stays disabled.
     */
    @Override
    public void successPublishVideo(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        EventBus.getDefault().post("fengcai","publishFengcai");
        finish();
    }

    /**
     * Re-enables the publish button so the user can retry with the same content.
     */
    @Override
    public void failPublishVideo(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        publishImage.setEnabled(true);
        publishImage.setClickable(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters after super.onDestroy, matching the registration made in before.
        EventBus.getDefault().unregister(this);
    }
}
