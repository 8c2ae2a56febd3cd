/*
 * Full-screen pager for viewing pictures passed by URL, starting at a given index, with a
 * long-press option to save the shown image to storage. Pages are built once in initData and held
 * in viewList, which the pager adapter adds and removes by position. A long press posts a "long"
 * event on EventBus that savePic receives, so registration in before() and removal in onDestroy
 * bracket the activity's life. savePic builds a bottom popup whose save entry captures the pic_rl
 * layout as a bitmap, writes it as a JPEG and registers it with the media store.
 */
package com.ralrolix.goodboy.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrolix.goodboy.R;
import com.ralrolix.goodboy.utils.AlxPicassoUtils;
import com.ralrolix.goodboy.widget.ZoomImageView;
import com.jaeger.library.StatusBarUtil;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

@EActivity(R.layout.activity_look_pic)
public class LookPicActivity extends BaseActivity {

    @ViewById(R.id.pic_viewpager)
    ViewPager viewPager;
    private List<String> pictures;
    private List<View> viewList = new ArrayList<>();
    @ViewById(R.id.pic_rl)
    RelativeLayout shareRl;
    /**
     * Created on the main thread; used to delay reading the drawing cache in saveImage.
     */
    private Handler mHandler = new Handler();
    /**
     * Save folders: the external one is absolute, the internal one is appended to the app files
     * directory.
     */
    private static final String SD_PATH = "/sdcard/dskqxt/pic/";
    private static final String IN_PATH = "/dskqxt/pic/";
    /**
     * Index of the page shown first, from the "flag" extra, default 0.
     */
    private int flag;
    private PopupWindow cardPop;

    @Override
    public void before() {
        super.before();
        // Registered before any page exists, so the long-press event posted from a page reaches
        // savePic.
        EventBus.getDefault().register(this);
        pictures = getIntent().getStringArrayListExtra("picture");
        flag = getIntent().getIntExtra("flag", 0);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Runs for each event tagged "long"; a new popup is built on every long press and shown at the
     * bottom of the window.
     */
    @Subscriber(tag = "long")
    public void savePic(String str) {
        initPop();
        cardPop.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void initData() {
        View view;
        for (int i = 0; i < pictures.size(); i++) {
            view = LayoutInflater.from(this).inflate(R.layout.adapter_item, (ViewGroup) findViewById(android.R.id.content), false);
            ZoomImageView imageView = (ZoomImageView) view.findViewById(R.id.iv1);
            ProgressWheel progressWheel = (ProgressWheel) view.findViewById(R.id.progress_wheel);
            TextView textView = (TextView) view.findViewById(R.id.tv1);
            // Only entries longer than 5 characters get a page, and later pages shift down: for a
            // 3-character entry followed by URLs A and B, viewList holds A and B, and flag 1 shows
            // B.
            if (pictures.get(i).length() > 5) {
                AlxPicassoUtils.displayImageProgress(pictures.get(i), imageView, progressWheel, textView);
                viewList.add(view);
            }
        }
        // Set only after viewList is filled, since getCount reads its size.
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(flag);
    }

    /**
     * Serves the prebuilt views: instantiateItem adds the stored view and returns it as the key,
     * so the identity check in isViewFromObject matches, and destroyItem removes that same view so
     * it can be added again later.
     */
    PagerAdapter pagerAdapter = new PagerAdapter() {

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public int getCount() {
            return viewList.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(viewList.get(position));

        }

        @Override
        public int getItemPosition(Object object) {
            // The default reports every page as unchanged, so pages are not rebuilt on a data
            // change.
            return super.getItemPosition(object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(viewList.get(position));
            ((ZoomImageView) viewList.get(position).findViewById(R.id.iv1)).setOnContentClickListener(new ZoomImageView.OnContentClickListener() {
                @Override
                public void onContentClick(boolean o) {
                    finish();
                }

                @Override
                public void onContentLongClick() {
                    EventBus.getDefault().post("long", "long");
                }
            });
            return viewList.get(position);
        }
    };

    @Override
    public void initView() {
        StatusBarUtil.setColor(this, 0xff000001, 1);
        StatusBarUtil.setDarkMode(this);
        viewPager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);

    }

    private void initPop() {
        View view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.share_pop, null);
        TextView saveTv = (TextView) view.findViewById(R.id.save_tv);
        TextView shareTv = (TextView) view.findViewById(R.id.share_tv);

        cardPop = new PopupWindow(view);
        cardPop.setFocusable(true);
        WindowManager wm = (WindowManager) getSystemService(LookPicActivity.WINDOW_SERVICE);
        // The popup spans the screen width and one thirteenth of its height, e.g. a 1920 px screen
        // gives 147 px.
        int height = wm.getDefaultDisplay().getHeight();
        int width = wm.getDefaultDisplay().getWidth();
        cardPop.setWidth(width);
        cardPop.setHeight(height / 13);
        cardPop.setOutsideTouchable(true);
        // A background drawable together with outside-touchable lets taps outside the popup
        // dismiss it.
        cardPop.setBackgroundDrawable(new BitmapDrawable());
        // The window is dimmed to half alpha while the popup is up and set back to full alpha in
        // the dismiss listener.
        backgroundAlpha(LookPicActivity.this, 0.5f);

        //添加pop窗口关闭事件
        shareTv.setVisibility(View.GONE);
        cardPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(LookPicActivity.this, 1f);
            }
        });
        saveTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissal follows at once; the capture itself runs 100 ms later.
                saveImage();
                cardPop.dismiss();
            }
        });
    }

    /**
     * Sets the window alpha, where 1 is opaque and 0 transparent, together with FLAG_DIM_BEHIND.
     */
    @Override
    public void backgroundAlpha(Activity context, float bgAlpha) {
        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        context.getWindow().setAttributes(lp);
    }

    private void saveImage() {

        // The saved image is a snapshot of the pic_rl layout as drawn, not the downloaded file;
        // the cache is built now, read 100 ms later on the main thread, then freed.
        shareRl.setDrawingCacheEnabled(true);
        shareRl.buildDrawingCache();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Bitmap bmp = shareRl.getDrawingCache();
                saveBitmap(LookPicActivity.this, bmp);
                shareRl.destroyDrawingCache();
            }
        }, 100);

    }

    public String saveBitmap(Context context, Bitmap mBitmap) {
        String savePath;
        File filePic;
        // Mounted external storage uses SD_PATH, otherwise IN_PATH under the app's internal files
        // directory.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            savePath = SD_PATH;
        } else {
            savePath = context.getApplicationContext().getFilesDir().getAbsolutePath()
                    + IN_PATH;
        }
        try {
            // Every save gets a fresh random name, so earlier files are not overwritten; parent
            // folders are created on first use.
            filePic = new File(savePath + generateFileName() + ".jpg");
            if (!filePic.exists()) {
                filePic.getParentFile().mkdirs();
                filePic.createNewFile();
            }
            FileOutputStream fos = new FileOutputStream(filePic);
            // JPEG at quality 100; the stream is flushed and closed before the media store is told
            // about the file.
            mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
            Toast.makeText(context, "保存成功", Toast.LENGTH_SHORT).show();
            // Inserting into the media store and broadcasting a scan of the save folder makes the
            // picture visible to gallery apps.
            MediaStore.Images.Media.insertImage(context.getContentResolver(), filePic.getAbsolutePath(), savePath + generateFileName() + ".jpg", null);
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    Uri.parse("file://" + savePath)));
        } catch (Exception e) {
            filePic = null;
            e.printStackTrace();
            return null;
        }

        return filePic.getAbsolutePath();
    }

    private static String generateFileName() {
        // Each call returns a new random UUID string of 36 characters with hyphens.
        return UUID.randomUUID().toString();
    }
}
