// Stand-in for ImageSelector's com.donkingliang.imageselector.ImageSelectorActivity: picks images from MediaStore and returns their paths.
package com.donkingliang.imageselector;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class ImageSelectorActivity extends Activity {
    /** The result extra: an ArrayList<String> of the chosen images' file paths. */
    public static final String SELECT_RESULT = "select_result";

    private static final String EXTRA_SINGLE = "single";
    private static final String EXTRA_MAX_SELECT_COUNT = "max_select_count";

    private final ArrayList<String> images = new ArrayList<>();
    private ListView listView;
    private TextView confirmTv;
    private int maxCount;

    /** Opens the picker; the chosen paths come back to onActivityResult under SELECT_RESULT. */
    public static void openActivity(Activity activity, int requestCode, boolean isSingle, int maxSelectCount) {
        Intent intent = new Intent(activity, ImageSelectorActivity.class);
        intent.putExtra(EXTRA_SINGLE, isSingle);
        intent.putExtra(EXTRA_MAX_SELECT_COUNT, maxSelectCount);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final boolean single = getIntent().getBooleanExtra(EXTRA_SINGLE, false);
        // With a count of 0 or less, nothing can be chosen in multiple mode here, because checking
        // one item already exceeds it (1 > 0), whereas ImageSelector takes such a count as no
        // limit.
        maxCount = single ? 1 : getIntent().getIntExtra(EXTRA_MAX_SELECT_COUNT, 0);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(this);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        TextView backTv = new TextView(this);
        backTv.setText("返回");
        backTv.setPadding(30, 30, 30, 30);
        bar.addView(backTv);
        TextView titleTv = new TextView(this);
        titleTv.setText("选择图片");
        titleTv.setGravity(Gravity.CENTER);
        bar.addView(titleTv, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        confirmTv = new TextView(this);
        confirmTv.setPadding(30, 30, 30, 30);
        bar.addView(confirmTv);
        root.addView(bar);
        listView = new ListView(this);
        root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);

        loadImages();
        listView.setChoiceMode(single ? ListView.CHOICE_MODE_SINGLE : ListView.CHOICE_MODE_MULTIPLE);
        // Rows show only the file paths as text, whereas ImageSelector shows a grid of thumbnails.
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, images));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (single) {
                    finishWithSelection();
                    return;
                }
                if (listView.isItemChecked(position) && listView.getCheckedItemCount() > maxCount) {
                    listView.setItemChecked(position, false);
                    Toast.makeText(ImageSelectorActivity.this, "最多只能选" + maxCount + "张", Toast.LENGTH_SHORT).show();
                }
                updateConfirm();
            }
        });
        backTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        confirmTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listView.getCheckedItemCount() > 0) {
                    finishWithSelection();
                }
            }
        });
        updateConfirm();
    }

    /** The paths of the device's images, newest first. */
    private void loadImages() {
        // Queries the media store without first requesting storage permission, which ImageSelector
        // asks for itself before loading images.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor == null) {
            return;
        }
        while (cursor.moveToNext()) {
            String path = cursor.getString(0);
            if (path != null) {
                images.add(path);
            }
        }
        cursor.close();
    }

    private void updateConfirm() {
        confirmTv.setText("确定(" + listView.getCheckedItemCount() + "/" + maxCount + ")");
    }

    private void finishWithSelection() {
        ArrayList<String> chosen = new ArrayList<>();
        for (int i = 0; i < images.size(); i++) {
            if (listView.isItemChecked(i)) {
                chosen.add(images.get(i));
            }
        }
        Intent data = new Intent();
        data.putStringArrayListExtra(SELECT_RESULT, chosen);
        setResult(RESULT_OK, data);
        finish();
    }
}
