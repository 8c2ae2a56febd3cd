/*
 * Lets the user build a showcase post from up to nine image slots, a description and an optional
 * location, then publish it. Tapping a slot stores its 1-based number in flag and opens a pick
 * dialog. A camera shot or a single gallery pick is uploaded and written into slot flag by
 * successUploadQiniu. A multi-select from an empty slot puts local paths into slots flag onward,
 * starts one upload per slot and counts them in uploading, and successUpload or failUpload then
 * replaces or clears each one. Publishing sends all nine entries of images, and a successful
 * publish posts an EventBus event and closes the screen.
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
public class ChoosePhotoActivity extends BaseActivity implements View.OnClickListener, UploadQiniuView, PublishVideoView,UploadImageView {

    @ViewById(R.id.back_rl)
    RelativeLayout backRl;
    @ViewById(R.id.head_title_tv)
    TextView titleTv;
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
    @ViewById(R.id.fengcai_desc)
    EditText fengcaiDescEdit;
    @ViewById(R.id.circle_image_linear2)
    LinearLayout imageLl2;
    @ViewById(R.id.circle_image_linear3)
    LinearLayout imageLl3;
    @ViewById(R.id.fengcai_address_ll)
    LinearLayout addressLl;
    @ViewById(R.id.fengcai_address_tv)
    TextView addressTv;
    @ViewById(R.id.circle_publish_image)
    ImageView publishImage;
    @ViewById(R.id.progress_rl)
    RelativeLayout progressRl;
    /**
     * Built once in initView from layout_dialog_pick and reused for every slot; each slot tap only
     * changes flag before showing it.
     */
    private AlertDialog mPickDialog;

    /**
     * Request codes matched in onActivityResult; the location picker uses the literal 25 instead
     * of a constant.
     */
    protected static final int REQUEST_CODE_CAMERA = 2;
    protected static final int REQUEST_CODE_LOCAL = 3;
    protected static final int REQUEST_SELECT = 5;
    protected File cameraFile;
    /**
     * Per-slot copies of uploaded URLs, written by both upload callbacks; publishing reads the
     * images list, not these fields.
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
     * Filled from the location label only when publish is tapped; stays "" when no location was
     * chosen.
     */
    private String address = "";
    /**
     * 1-based number (1 to 9) of the slot tapped last; list positions are flag - 1, so slot 1 is
     * images.get(0).
     */
    private int flag;
    String mFilePath;
    /**
     * One entry per slot in slot order; "" marks an empty slot, and an entry briefly holds a local
     * file path while a multi-select upload is running.
     */
    private ArrayList<String> images = new ArrayList<>();
    // Multi-select uploads not yet answered; the spinner stays until none is left.
    private int uploading;

    @Override
    public void before() {
        super.before();
        // Paired with the unregister in onDestroy so the bus does not keep a reference to a
        // finished activity.
        EventBus.getDefault().register(this);
    }

    @Override
    public void initView() {
        StatusBarUtil.setColor(this, -2, 1);
        StatusBarUtil.setLightMode(this);
        // Pre-filling nine empty strings keeps every get(0..8) and set(flag - 1) in range, and
        // publish always reads all nine.
        for(int i=0;i<9;i++){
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
            public void onClick(View v) {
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
            public void onClick(View v) {
                // Only checks the location permission; when it is missing the user is told to
                // grant it in settings and no request is made here.
                if (ContextCompat.checkSelfPermission(ChoosePhotoActivity.this,
                        Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(ChoosePhotoActivity.this, "请在应用管理中打开“位置”访问权限！", Toast.LENGTH_LONG).show();
                } else {
                    Intent intent = new Intent(ChoosePhotoActivity.this, AddressActivity.class);
                    intent.putExtra("targetId", "100020");
                    intent.putExtra("groupId", 0);
                    intent.putExtra("sendLocation", true);
                    // The result comes back to onActivityResult under request code 25, where the
                    // chosen address is shown in addressTv.
                    startActivityForResult(intent, 25);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.circle_publish_image:
                // Disabling the button stops double publishing; it is turned back on only in the
                // nothing-to-show branch below and in failPublishVideo, while a successful publish
                // finishes the activity.
                publishImage.setEnabled(false);
                publishImage.setClickable(false);
                // The placeholder label is not taken as an address, so an untouched location row
                // publishes address as "".
                if (!TextUtils.isEmpty(addressTv.getText())&&!addressTv.getText().toString().equals("所在位置")) {
                    address = addressTv.getText().toString();
                }
                // The post type depends only on slot 1: "2" when it holds an image, "1" for text
                // alone. For example, text with no images sends "1", no text with an image in slot
                // 1 sends "2", and neither shows a toast and re-enables the button.
                if(!TextUtils.isEmpty(fengcaiDescEdit.getText())){
                    if (!TextUtils.isEmpty(images.get(0))){
                        new FengcaiGet().publishFengcaiImage(App.getUserid(),fengcaiDescEdit.getText().toString(),"2",images.get(0),images.get(1),images.get(2),
                                images.get(3),images.get(4),images.get(5),images.get(6),images.get(7),images.get(8),address,this);
                    }else{
                        new FengcaiGet().publishFengcaiImage(App.getUserid(),fengcaiDescEdit.getText().toString(),"1",images.get(0),images.get(1),images.get(2),
                                images.get(3),images.get(4),images.get(5),images.get(6),images.get(7),images.get(8),address,this);
                    }
                }else{
                    if (!TextUtils.isEmpty(images.get(0))){
                        new FengcaiGet().publishFengcaiImage(App.getUserid(),fengcaiDescEdit.getText().toString(),"2",images.get(0),images.get(1),images.get(2),
                                images.get(3),images.get(4),images.get(5),images.get(6),images.get(7),images.get(8),address,this);
                    }else{
                        Toast.makeText(this,"你要展示什么呢？",Toast.LENGTH_SHORT).show();
                        publishImage.setEnabled(true);
                        publishImage.setClickable(true);
                    }
                }

                break;
            case R.id.teacher_zone_image1:
                // Each slot case records its number before the shared dialog opens, so the camera
                // or gallery result knows which slot to fill.
                flag = 1;
                mPickDialog.show();
                break;
            case R.id.teacher_zone_image2:
                flag = 2;
                mPickDialog.show();
                break;
            case R.id.teacher_zone_image3:
                flag = 3;
                mPickDialog.show();
                break;
            case R.id.teacher_zone_image4:
                flag = 4;
                mPickDialog.show();
                break;
            case R.id.teacher_zone_image5:
                flag = 5;
                mPickDialog.show();
                break;
            case R.id.teacher_zone_image6:
                flag = 6;
                mPickDialog.show();
                break;
            case R.id.teacher_zone_image7:
                flag = 7;
                mPickDialog.show();
                break;
            case R.id.teacher_zone_image8:
                flag = 8;
                mPickDialog.show();
                break;
            case R.id.teacher_zone_image9:
                flag = 9;
                mPickDialog.show();
                break;
            case R.id.camera_dialog_pick:
                // Without the camera permission a batch of permissions is requested under code 100
                // and the camera is not opened, so the user has to tap again once it is granted.
                // The dialog closes in both cases.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED) {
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
                // An empty slot opens the multi-select picker capped at 10 - flag images, which is
                // the number of slots from flag to 9. For example, flag 4 allows up to 6 images
                // for slots 4 to 9. A filled slot opens the single system picker to replace only
                // that slot.
                if (TextUtils.isEmpty(images.get(flag - 1))) {
                    // empty slot: multi-select the remaining slots from this one on
                    openPhoto(this, REQUEST_SELECT, false, 10-flag);
                } else {
                    selectPicFromLocal();
                }
                mPickDialog.dismiss();
                break;
        }
    }


    /**
     * Static wrapper around the selector screen; callers pass isSingle false for multi-select, and
     * the selection comes back under requestCode as the "select_result" string list.
     */
    public static void  openPhoto(Activity activity,int requestCode,boolean isSingle,int maxSelectCount) {
        ImageSelectorActivity.openActivity(activity,requestCode, isSingle, maxSelectCount);
    }

    /**
     * select local image
     */
    protected void selectPicFromLocal() {
        Intent intent;
        // Below API 19 a GET_CONTENT intent filtered to images is used; from 19 on, ACTION_PICK on
        // the external images collection. Both return under REQUEST_CODE_LOCAL.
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
     * capture new image
     */
    public void selectPicFromCamera() {
        // A fresh path at the external storage root, made unique by the current time in
        // milliseconds; cameraFile is kept so onActivityResult can find the photo that the camera
        // app writes there.
        mFilePath = Environment.getExternalStorageDirectory().getPath();
        mFilePath += "/" + "123" + System.currentTimeMillis() + ".jpg";
        cameraFile = new File(mFilePath);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //各个 app 不能把图片的 uri 共享给别的 app ；7.0 以上要通过 FileProvider 将 File 转化为 uri
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION).putExtra(MediaStore.EXTRA_OUTPUT,
                    FileProvider.getUriForFile(this, "com.ralrolix.goodboy.fileprovider", cameraFile)), REQUEST_CODE_CAMERA);

        } else {
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT,
                    Uri.fromFile(cameraFile)), REQUEST_CODE_CAMERA);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled; a cancelled pick or shot leaves every slot as it
        // was.
        if (resultCode == RESULT_OK) {

            if (requestCode == REQUEST_CODE_CAMERA) {  // capture new image
                // If the camera app wrote nothing to cameraFile, nothing is uploaded. Otherwise
                // the path returned by amendRotatePhoto is uploaded, and the result lands in slot
                // flag through successUploadQiniu.
                if (cameraFile != null && cameraFile.exists()) {
                    String filepath = PhotoBitmapUtils.amendRotatePhoto(cameraFile.getAbsolutePath(), this);
                    UploadUtil.qiniuUploadImage(new File(filepath), this);
                }
            } else if (requestCode == REQUEST_CODE_LOCAL) {  // send local image
                Uri selectedImage = data.getData();
                if (selectedImage != null) {
                    sendPicByUri(selectedImage);
                }
            }else if(requestCode == 25){
                double latitude = data.getDoubleExtra("latitude", 0.0D);
                double longitude = data.getDoubleExtra("longitude", 0.0D);
                // This local shadows the address field, which is set only at publish time from the
                // label text.
                String address = data.getStringExtra("address");
                String cityName = data.getStringExtra("city");
                // An empty or literal "null" address clears the label instead of showing that
                // text.
                if(address!= null && !address.equals("") && !address.equals("null")) {
                    addressTv.setText(address);
                } else {
                    addressTv.setText("");
                }
            }
           // A separate if, not part of the chain above. Each picked image goes to slot flag + i
           // and its upload is tagged with that slot. For example, flag 4 with three picks fills
           // list positions 5, 4 and 3, which are slots 6, 5 and 4. The selector was opened with a
           // cap of 10 - flag, which keeps positions at 8 or below.
           if (requestCode == REQUEST_SELECT){
               if(data!=null) {
                   ArrayList<String> imageLists = data.getStringArrayListExtra("select_result");
                   for (int i = imageLists.size() - 1; i >= 0; i--) {
                       images.set(flag + i - 1, imageLists.get(i));
                       // Counted before the upload starts, so the matching decrement in
                       // successUpload or failUpload brings the count back to zero only after the
                       // last reply.
                       uploading++;
                       UploadUtil.qiniuUploadImages(flag+i,images.get(flag + i - 1), this);
                       progressRl.setVisibility(View.VISIBLE);
                   }
               }
           }
        }
    }

    /**
     * send image with select from local image
     *
     * @param selectedImage uri of the picked image
     */
    protected void sendPicByUri(Uri selectedImage) {
        // Asks the content provider for the file-system path column of the picked image.
        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);

        if (cursor != null) {
            boolean found = cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            // picturePath is null when the cursor has no row or does not have the path column; in
            // both cases the method returns without uploading.
            String picturePath = found && columnIndex != -1 ? cursor.getString(columnIndex) : null;
            cursor.close();
            cursor = null;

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
    public void successUploadQiniu(String msg) {
        // Relies on flag still naming the slot tapped before the camera or gallery opened. The URL
        // is stored in images, copied to the matching imageUrl field and shown as a thumbnail; the
        // "?imageView2/2/w/200" suffix asks Qiniu for a version 200 pixels wide. Filling a slot
        // reveals the next one, and slots 3 and 6 also reveal the next row.
        images.set(flag - 1, msg);
        if(flag==1) {
            imageUrl1 = msg;
            circleImage1.setImageURI(Uri.parse(msg + "?imageView2/2/w/200"));
            circleImage2.setVisibility(View.VISIBLE);
        }
        if(flag==2) {
            imageUrl2 = msg;
            circleImage2.setImageURI(Uri.parse(msg + "?imageView2/2/w/200"));
            circleImage3.setVisibility(View.VISIBLE);
        }
        if(flag==3) {
            imageUrl3 = msg;
            circleImage3.setImageURI(Uri.parse(msg + "?imageView2/2/w/200"));
            imageLl2.setVisibility(View.VISIBLE);
            circleImage4.setVisibility(View.VISIBLE);
        }
        if(flag==4) {
            imageUrl4 = msg;
            circleImage4.setImageURI(Uri.parse(msg + "?imageView2/2/w/200"));
            circleImage5.setVisibility(View.VISIBLE);
        }
        if(flag==5) {
            imageUrl5 = msg;
            circleImage5.setImageURI(Uri.parse(msg + "?imageView2/2/w/200"));
            circleImage6.setVisibility(View.VISIBLE);
        }
        if(flag==6) {
            imageUrl6 = msg;
            circleImage6.setImageURI(Uri.parse(msg + "?imageView2/2/w/200"));
            imageLl3.setVisibility(View.VISIBLE);
            circleImage7.setVisibility(View.VISIBLE);
        }
        if(flag==7) {
            imageUrl7 = msg;
            circleImage7.setImageURI(Uri.parse(msg + "?imageView2/2/w/200"));
            circleImage8.setVisibility(View.VISIBLE);
        }
        if(flag==8) {
            imageUrl8 = msg;
            circleImage8.setImageURI(Uri.parse(msg + "?imageView2/2/w/200"));
            circleImage9.setVisibility(View.VISIBLE);
        }
        if(flag==9) {
            imageUrl9 = msg;
            circleImage9.setImageURI(Uri.parse(msg + "?imageView2/2/w/200"));
        }
    }

    @Override
    public void failUploadQiniu(String msg) {
        // Only reports the error; the slot keeps whatever it held before, so an earlier image in a
        // replaced slot stays in place.
        Toast.makeText(this,msg,Toast.LENGTH_SHORT).show();
    }

    @Override
    public void progressUploadQiniu(double percent) {

    }


    @Override
    public void successUpload(UploadImageEntity entity) {
        // Uses the slot carried by the entity instead of flag because several multi-select uploads
        // run at once and can finish in any order. The stored URL replaces the local path put
        // there in onActivityResult, and the reveal rules match successUploadQiniu.
        images.set(entity.getFlag() - 1, entity.getImageurl());
        // The spinner hides when the last upload of the multi-select reports back, so no slot
        // still holds a local path when publish can be tapped.
        if(--uploading==0)progressRl.setVisibility(View.GONE);
        if(entity.getFlag()==1) {
            imageUrl1 = entity.getImageurl();
            circleImage1.setImageURI(Uri.parse(entity.getImageurl() + "?imageView2/2/w/200"));
            circleImage2.setVisibility(View.VISIBLE);
        }
        if(entity.getFlag()==2) {
            imageUrl2 = entity.getImageurl();
            circleImage2.setImageURI(Uri.parse(entity.getImageurl() + "?imageView2/2/w/200"));
            circleImage3.setVisibility(View.VISIBLE);
        }
        if(entity.getFlag()==3) {
            imageUrl3 = entity.getImageurl();
            circleImage3.setImageURI(Uri.parse(entity.getImageurl() + "?imageView2/2/w/200"));
            imageLl2.setVisibility(View.VISIBLE);
            circleImage4.setVisibility(View.VISIBLE);
        }
        if(entity.getFlag()==4) {
            imageUrl4 = entity.getImageurl();
            circleImage4.setImageURI(Uri.parse(entity.getImageurl() + "?imageView2/2/w/200"));
            circleImage5.setVisibility(View.VISIBLE);
        }
        if(entity.getFlag()==5) {
            imageUrl5 = entity.getImageurl();
            circleImage5.setImageURI(Uri.parse(entity.getImageurl() + "?imageView2/2/w/200"));
            circleImage6.setVisibility(View.VISIBLE);
        }
        if(entity.getFlag()==6) {
            imageUrl6 = entity.getImageurl();
            circleImage6.setImageURI(Uri.parse(entity.getImageurl() + "?imageView2/2/w/200"));
            imageLl3.setVisibility(View.VISIBLE);
            circleImage7.setVisibility(View.VISIBLE);
        }
        if(entity.getFlag()==7) {
            imageUrl7 = entity.getImageurl();
            circleImage7.setImageURI(Uri.parse(entity.getImageurl() + "?imageView2/2/w/200"));
            circleImage8.setVisibility(View.VISIBLE);
        }
        if(entity.getFlag()==8) {
            imageUrl8 = entity.getImageurl();
            circleImage8.setImageURI(Uri.parse(entity.getImageurl() + "?imageView2/2/w/200"));
            circleImage9.setVisibility(View.VISIBLE);
        }
        if(entity.getFlag()==9) {
            imageUrl9 = entity.getImageurl();
            circleImage9.setImageURI(Uri.parse(entity.getImageurl() + "?imageView2/2/w/200"));
        }

    }

    @Override
    public void failUpload(int slot, String message) {
        // The failed slot is emptied so its local path is never published.
        images.set(slot - 1, "");
        if(--uploading==0)progressRl.setVisibility(View.GONE);
        // The message is shown after the slot is cleared and the counter is updated, so the
        // spinner state is correct even if several uploads fail.
        Toast.makeText(this,message,Toast.LENGTH_SHORT).show();
    }

    @Override
    public void successPublishVideo(String msg) {
        // The publish button stays disabled here because the activity finishes right after the
        // event is posted.
        Toast.makeText(this,msg,Toast.LENGTH_SHORT).show();
        // Posts the string "fengcai" under the tag "publishFengcai" so subscribers on that tag can
        // refresh after a new post.
        EventBus.getDefault().post("fengcai","publishFengcai");
        finish();
    }

    @Override
    public void failPublishVideo(String msg) {
        Toast.makeText(this,msg,Toast.LENGTH_SHORT).show();
        // Turns the button back on so the user can retry; slots, text and address are left as they
        // were.
        publishImage.setEnabled(true);
        publishImage.setClickable(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register call in before().
        EventBus.getDefault().unregister(this);
    }
}
