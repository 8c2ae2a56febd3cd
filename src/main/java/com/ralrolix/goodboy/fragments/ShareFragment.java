/*
 * Shows an image taken from the first entry of an ad list request and, when the image is tapped,
 * opens a bottom popup offering save and share. Saving captures the share_rl layout as a bitmap
 * through its drawing cache after a 100 ms delay. It then writes the bitmap as a JPEG to external
 * storage, or to the app's files directory, and registers it with the media store. Sharing passes
 * the remembered image URL, not the captured bitmap, to ShareUtil. imageUrl is the state shared
 * between the two paths: successAdList sets it, and shareImageUrl reads it.
 */
package com.ralrolix.goodboy.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ralrolix.goodboy.R;
import com.ralrolix.goodboy.network.ParentGet;
import com.ralrolix.goodboy.utils.ShareUtil;
import com.ralrolix.goodboy.view.AddListView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_share1)
public class ShareFragment extends MyBaseFragment implements AddListView {

    /**
     * SD_PATH is used as it stands when external storage is mounted; IN_PATH is used only as a
     * suffix appended to the app's internal files directory.
     */
    private static final String SD_PATH = "/sdcard/dskqxt/pic/";
    private static final String IN_PATH = "/dskqxt/pic/";

    @ViewById(R.id.share_image)
    SimpleDraweeView shareImage;
    @ViewById(R.id.share_rl)
    RelativeLayout shareRl;

    private Bitmap bitmap;
    /**
     * The no-argument Handler is bound to the looper of the thread that constructs the fragment,
     * and the delayed save and share runnables run on that looper.
     */
    private Handler mHandler = new Handler();
    private PopupWindow cardPop;
    /**
     * It stays empty until successAdList receives a non-empty list, so sharing before then passes
     * an empty string to ShareUtil.
     */
    private String imageUrl="";

    @Override
    public void before() {
        super.before();
    }

    @Override
    public void initView() {

        shareImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new popup is built on every tap, and cardPop is reassigned so that the save
                // and share listeners dismiss the instance currently showing.
                initPop();
                cardPop.showAtLocation(ShareFragment.this.getActivity().getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
            }
        });
    }

    @Override
    public void initData() {

        new ParentGet().getAddList(407, this);

    }


    @Override
    public void successAdList(List<Map<String, Object>> maps) {
        if (maps!=null && !maps.isEmpty())
        {
            // Only the first map is used, and concatenating with an empty string turns a missing
            // "img" value into the text "null" rather than throwing.
            shareImage.setImageURI(Uri.parse(maps.get(0).get("img")+""));
            imageUrl= maps.get(0).get("img")+"";
        }
    }

    @Override
    public void failAdList(String msg) {

    }

    private void initPop() {
        View popView = (LayoutInflater.from(getActivity())
                .inflate(R.layout.share_pop, null));
        TextView saveTv = (TextView) popView.findViewById(R.id.save_tv);
        TextView shareTv = (TextView) popView.findViewById(R.id.share_tv);
        cardPop = new PopupWindow(popView);
        cardPop.setFocusable(true);
        WindowManager wm = (WindowManager) getActivity()
                .getSystemService(Context.WINDOW_SERVICE);
        int height = wm.getDefaultDisplay().getHeight();
        int width = wm.getDefaultDisplay().getWidth();
        cardPop.setWidth(width);
        // The popup spans the full display width and an eighth of its height; for example, a 1920
        // px tall display gives a 240 px popup.
        cardPop.setHeight(height / 8);
        cardPop.setOutsideTouchable(true);
        // 设置背景透明
        cardPop.setBackgroundDrawable(new BitmapDrawable());
        // The activity window is dimmed to half opacity while the popup is open, and the dismiss
        // listener below restores it to 1.0.
        backgroundAlpha(getActivity(), 0.5f);

        cardPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(getActivity(), 1.0f);
            }
        });
        saveTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveImage();
                cardPop.dismiss();
            }
        });

        shareTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                sharePoster();
                cardPop.dismiss();

            }
        });
    }

    /**
     * The window alpha is set through its layout attributes; FLAG_DIM_BEHIND is added on every
     * call and never cleared, so only the alpha value changes between the dimmed and restored
     * states.
     */
    public void backgroundAlpha(Activity context, float bgAlpha) {
        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        context.getWindow().setAttributes(lp);
    }

    /**
     * The cache is enabled and built first, read 100 ms later on the handler, and then destroyed
     * so that the next save rebuilds it from the current layout.
     */
    private void saveImage() {
        shareRl.setDrawingCacheEnabled(true);
        shareRl.buildDrawingCache();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Bitmap bmp = shareRl.getDrawingCache();
                saveBitmap(getActivity(), bmp);
                shareRl.destroyDrawingCache();
            }
        }, 100);
    }

    private void sharePoster() {
        shareRl.setDrawingCacheEnabled(true);
        shareRl.buildDrawingCache();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                shareRl.getDrawingCache();
                shareImageUrl();
                shareRl.destroyDrawingCache();
            }
        }, 100);
    }

    /**
     * Returns the absolute path of the written JPEG, or null if any step throws. For example, a
     * null bitmap fails at compress, which skips the toast and the media store insert.
     */
    public String saveBitmap(Context context, Bitmap mBitmap) {
        String savePath = null;
        File filePic;
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            savePath = SD_PATH;
        } else {
            savePath = context.getApplicationContext().getFilesDir()
                    .getAbsolutePath()
                    + IN_PATH;
        }
        try {
            // A random UUID name makes each save a new file, so the exists check normally sees no
            // file and creates the parent directories and the file.
            filePic = new File(savePath + generateFileName() + ".jpg");
            if (!filePic.exists()) {
                filePic.getParentFile().mkdirs();
                filePic.createNewFile();
            }
            FileOutputStream fos = new FileOutputStream(filePic);
            // Written as JPEG at quality 100; the stream is flushed and closed before the image is
            // handed to the media store.
            mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
            Toast.makeText(context,"保存成功",Toast.LENGTH_SHORT).show();
            MediaStore.Images.Media.insertImage(context.getContentResolver(),
                    filePic.getAbsolutePath(), savePath + generateFileName() + ".jpg", null);
            // The scan broadcast is sent for the save directory as a file URI, not for the
            // individual file.
            context.sendBroadcast(new Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://"
                    + savePath)));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return filePic.getAbsolutePath();
    }


    public void shareImageUrl() {
        ShareUtil.getInstance().shareImage(getActivity(),imageUrl);
    }

    private static String generateFileName() {
        return UUID.randomUUID().toString();
    }
}
