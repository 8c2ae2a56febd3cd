/*
 * Lets a teacher mark which of 21 weekly time slots they are available for and sends the result to
 * the server. initData binds a TimeAdapter to a shared list of 0/1 doubles and requests the saved
 * slots. successTeacherList fills that list, grid taps flip single entries, and the save button
 * regroups the list into seven TimeEntity rows of three values each before posting them. A
 * successful save shows the server message and closes the screen.
 */
package com.ralrolix.goodboy.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrolix.goodboy.App;
import com.ralrolix.goodboy.R;
import com.ralrolix.goodboy.adapters.TimeAdapter;
import com.ralrolix.goodboy.entities.TimeEntity;
import com.ralrolix.goodboy.network.TeacherGet;
import com.ralrolix.goodboy.utils.Config;
import com.ralrolix.goodboy.view.TeacherListView;
import com.ralrolix.goodboy.view.TeacherTimeView;
import com.jaeger.library.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_teacher_time)
public class TeacherTimeActivity extends BaseActivity implements TeacherListView,TeacherTimeView {

    @ViewById(R.id.back_rl)
    RelativeLayout backRl;
    @ViewById(R.id.teacher_time_gridview)
    GridView gridView;
    @ViewById(R.id.time_save_image)
    ImageView saveImage;
    @ViewById(R.id.head_title_tv)
    TextView titleTv;

    /**
     * Flat slot table shared with the adapter: indexes 3k, 3k+1 and 3k+2 hold the three values of
     * group k+1, so index 7 is the second value of group "3"; 1 means chosen and 0 means not
     * chosen.
     */
    private List<Double> list = new ArrayList<>();
    /**
     * Cleared and rebuilt on each save, so it only ever holds the rows of the latest save.
     */
    private List<TimeEntity> times = new ArrayList<>();

    private TimeAdapter adapter;

    @Override
    public void before() {
        super.before();
    }

    @Override
    public void initView() {
        StatusBarUtil.setColor(this,-2,1);
        StatusBarUtil.setLightMode(this);
        titleTv.setText("预设课程时间");
    }

    @Override
    public void initData() {
        // The adapter gets the same list object, so later changes to it show up after
        // notifyDataSetChanged without a new adapter.
        adapter = new TimeAdapter(list,this);
        gridView.setAdapter(adapter);
        new TeacherGet().getTeacherTime(App.getUserid(),this);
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
                // The Double is unboxed and compared as a number, so any nonzero value counts as
                // chosen and the tap resets it to 0.
                if (list.get(i) == 0){
                    list.set(i,(double)1);
                }else{
                    list.set(i,(double)0);
                }
                adapter.notifyDataSetChanged();
            }
        });
        saveImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                times.clear();
                // Needs at least 21 entries; tapping save before successTeacherList has filled the
                // list throws IndexOutOfBoundsException. Values are sent as text such as "1.0" or
                // "0.0".
                times.add(new TimeEntity("1",list.get(0)+"",list.get(1)+"",list.get(2)+""));
                times.add(new TimeEntity("2",list.get(3)+"",list.get(4)+"",list.get(5)+""));
                times.add(new TimeEntity("3",list.get(6)+"",list.get(7)+"",list.get(8)+""));
                times.add(new TimeEntity("4",list.get(9)+"",list.get(10)+"",list.get(11)+""));
                times.add(new TimeEntity("5",list.get(12)+"",list.get(13)+"",list.get(14)+""));
                times.add(new TimeEntity("6",list.get(15)+"",list.get(16)+"",list.get(17)+""));
                times.add(new TimeEntity("7",list.get(18)+"",list.get(19)+"",list.get(20)+""));
                new TeacherGet().setTeachTime(App.getUserid(), Config.timeList2Json(times).toString(),TeacherTimeActivity.this);
            }
        });
    }

    @Override
    public void successTeacherList(List<Map<String, Object>> datas) {
        // An empty reply means nothing is stored yet, so the grid starts with 21 unchosen slots.
        if (datas.size() == 0){
            for (int i = 0; i < 21; i++) {
                list.add(0D);
            }
        }
         // Each entry adds three values in the order s, x, w, matching the regrouping on save; a
         // missing or non-numeric value makes Double.parseDouble throw.
         for (int i = 0; i < datas.size(); i++) {
            list.add(Double.parseDouble(datas.get(i).get("s")+""));
            list.add(Double.parseDouble(datas.get(i).get("x")+""));
            list.add(Double.parseDouble(datas.get(i).get("w")+""));
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void failTeacherList(String msg) {
        Toast.makeText(this,msg,Toast.LENGTH_SHORT).show();
    }

    @Override
    public void successTime(String msg) {
        Toast.makeText(this,msg,Toast.LENGTH_SHORT).show();
        // The screen closes only on success; failTime leaves it open so the choices can be saved
        // again.
        finish();
    }

    @Override
    public void failTime(String msg) {
        Toast.makeText(this,msg,Toast.LENGTH_SHORT).show();
    }
}
