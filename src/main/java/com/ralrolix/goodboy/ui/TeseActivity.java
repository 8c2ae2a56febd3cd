/*
 * Lets a teacher pick teaching features from a grid and save the chosen ids. The feature maps are
 * loaded by StudentGet.getCharacter into lists, which the CharacterAdapter also reads. Taps flip
 * each map's is_select flag, and the save button joins the ids of selected maps into one comma
 * string for TeacherGet.updateSpecial. A successful update shows the message and closes the
 * screen.
 */
package com.ralrolix.goodboy.ui;

import android.text.TextUtils;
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
import com.ralrolix.goodboy.network.TeacherGet;
import com.ralrolix.goodboy.view.CharacterView;
import com.ralrolix.goodboy.view.TeacherIdcardView;
import com.ralrolix.goodboy.view.UpdateProfileView;
import com.jaeger.library.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_character)
public class TeseActivity extends BaseActivity implements CharacterView,UpdateProfileView,TeacherIdcardView {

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
     * Each map needs an is_select value that parses as a number, plus an id; both listeners read
     * them by grid position.
     */
    private List<Map<String,Object>> lists = new ArrayList<>();
    @Override
    public void before() {
        super.before();
    }

    @Override
    public void initView() {
        StatusBarUtil.setColor(this, -2, 1);
        StatusBarUtil.setLightMode(this);
        titleTv.setText("教学特色");
        adapter = new CharacterAdapter(lists,this);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The flag is parsed as a double, so "0", "0.0" or a numeric 0 all count as
                // unselected; it is written back as the strings "1" and "0".
                if (Double.parseDouble("" + lists.get(i).get("is_select")) == 0) {
                    lists.get(i).put("is_select","1");
                    adapter.notifyDataSetChanged();
                }else{
                    lists.get(i).put("is_select","0");
                    adapter.notifyDataSetChanged();
                }
            }
        });
        saveTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StringBuilder stringBuilder = new StringBuilder();
                for (int i = 0; i < lists.size(); i++) {
                    // Only a value equal to exactly 1 counts, which is what the tap listener
                    // writes as "1" when selecting.
                    if (Double.parseDouble(""+lists.get(i).get("is_select")) == 1) {
                        // Each id is followed by a comma, so selecting ids 3 and 7 gives "3,7,"
                        // with a trailing comma.
                        stringBuilder.append(lists.get(i).get("id") + ",");
                    }
                }
                // With no selection the builder stays empty, so no request is sent and the user is
                // prompted instead.
                if (!TextUtils.isEmpty(stringBuilder.toString())) {
                    new TeacherGet().updateSpecial(App.getUserid(), stringBuilder.toString(), TeseActivity.this);
                }else{
                    Toast.makeText(TeseActivity.this, "请说说你的教学特色", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // The request is made after the adapter and listeners are set, so the reply's
        // notifyDataSetChanged finds the grid ready.
        new StudentGet().getCharacter(App.getUserid(),1,this);
        backRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void successCharacter(List<Map<String, Object>> maps) {
        // Replacing the contents in place keeps the adapter reading the same list object.
        lists.clear();
        lists.addAll(maps);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void failCharacter(String msg) {
        Toast.makeText(this,msg,Toast.LENGTH_SHORT).show();
    }

    @Override
    public void successUpdate(String msg) {
        Toast.makeText(this,msg,Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public void failUpdate(String msg) {
        Toast.makeText(this,msg,Toast.LENGTH_SHORT).show();
    }


}
