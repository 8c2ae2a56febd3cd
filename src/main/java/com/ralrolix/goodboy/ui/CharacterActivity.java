/*
 * Shows the character labels fetched for the logged-in user in a grid, lets the user toggle each
 * label with a tap, and on 保存 sends the selected labels' names as one string. The grid's adapter
 * and the activity share the single lists instance. Network callbacks refill that list in place
 * and taps flip each row's is_select, so every change ends with notifyDataSetChanged instead of a
 * new adapter. A successful save closes the screen, and failures only show a toast.
 */
package com.ralrolix.goodboy.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrolix.goodboy.App;
import com.ralrolix.goodboy.R;
import com.ralrolix.goodboy.adapters.CharacterAdapter;
import com.ralrolix.goodboy.network.StudentGet;
import com.ralrolix.goodboy.view.CharacterView;
import com.ralrolix.goodboy.view.UpdateProfileView;
import com.jaeger.library.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * The child's character: a grid of the character labels (type 2), toggled by tapping; 保存 sends
 * the chosen labels' names as the profile's character.
 */
@EActivity(R.layout.activity_my_character)
public class CharacterActivity extends BaseActivity implements CharacterView, UpdateProfileView {

    @ViewById(R.id.back_rl)
    RelativeLayout backRl;
    @ViewById(R.id.charater_gridview)
    GridView gridView;
    @ViewById(R.id.character_save_tv)
    TextView saveTv;
    @ViewById(R.id.head_title_tv)
    TextView titleTv;

    private CharacterAdapter adapter;
    /**
     * Rows keep the server's keys, at least name and is_select. The adapter is handed this same
     * list, so it has to be cleared and refilled, never replaced.
     */
    private List<Map<String, Object>> lists = new ArrayList<>();

    @Override
    public void initView() {
        StatusBarUtil.setColor(this, -2, 1);
        StatusBarUtil.setLightMode(this);
        titleTv.setText("性格");
        // The adapter is built here, before initData asks for data, so the callback always has an
        // adapter to notify.
        adapter = new CharacterAdapter(lists, this);
        gridView.setAdapter(adapter);
    }

    @Override
    public void initData() {
        new StudentGet().getCharacter(App.getUserid(), 2, this);
    }

    @Override
    public void initListener() {
        backRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // is_select is read through its string form, so 0, "0" and 0.0 all count as
                // unselected. A tap stores "1" or "0" as strings, which the same parse reads back.
                if (Double.parseDouble("" + lists.get(i).get("is_select")) == 0) {
                    lists.get(i).put("is_select", "1");
                } else {
                    lists.get(i).put("is_select", "0");
                }
                adapter.notifyDataSetChanged();
            }
        });
        saveTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The names are joined by spaces, e.g. "活泼开朗 好奇心强", which is what the
                // profile screen shows.
                StringBuilder stringBuilder = new StringBuilder();
                for (int i = 0; i < lists.size(); i++) {
                    // Only rows whose is_select equals 1 are joined. With nothing selected the
                    // builder stays empty, so no request goes out and the toast below shows
                    // instead.
                    if (Double.parseDouble("" + lists.get(i).get("is_select")) == 1) {
                        if (stringBuilder.length() > 0) {
                            stringBuilder.append(" ");
                        }
                        stringBuilder.append(lists.get(i).get("name"));
                    }
                }
                if (stringBuilder.length() > 0) {
                    new StudentGet().updateXinge(App.getUserid(), stringBuilder.toString(), CharacterActivity.this);
                } else {
                    Toast.makeText(CharacterActivity.this, "请选择宝贝的性格", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void successCharacter(List<Map<String, Object>> maps) {
        // clear and addAll keep the list instance that the adapter holds.
        lists.clear();
        lists.addAll(maps);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void failCharacter(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void successUpdate(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        // Closing after a save returns the user to the previous screen.
        finish();
    }

    @Override
    public void failUpdate(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
}
