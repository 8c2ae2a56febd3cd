/*
 * Screen where the logged-in user views and edits their own profile. initData asks StudentGet for
 * the profile, and successProfile fills each row from the returned map. Each row opens an input
 * dialog, a picker dialog or another screen. Edits go out through StudentGet update calls with
 * this activity as the callback, and successUpdate then reloads the whole profile. The activity
 * registers with EventBus and JMessageClient in before() and unregisters both in onDestroy().
 * Leaving through the back row or the system back key posts the "update1" tag on EventBus.
 */
package com.ralrolix.goodboy.ui;

import android.content.DialogInterface;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.im.android.api.JMessageClient;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ralrolix.goodboy.App;
import com.ralrolix.goodboy.R;
import com.ralrolix.goodboy.init.TokenGet;
import com.ralrolix.goodboy.jiguang.chat.utils.citychoose.view.SelectAddressDialog;
import com.ralrolix.goodboy.jiguang.chat.utils.citychoose.view.myinterface.SelectAddressInterface;
import com.ralrolix.goodboy.network.StudentGet;
import com.ralrolix.goodboy.utils.CalendarUtil;
import com.ralrolix.goodboy.view.StudentProfileView;
import com.ralrolix.goodboy.view.UpdateProfileView;
import com.jaeger.library.StatusBarUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

@EActivity(R.layout.activity_persion)
public class PersionActivity extends BaseActivity implements StudentProfileView,UpdateProfileView, SelectAddressInterface {
    @ViewById(R.id.persion_famliy_ll)
    LinearLayout familyLl;
    @ViewById(R.id.head_title_tv)
    TextView titleTv;
    @ViewById(R.id.back_rl)
    RelativeLayout backRl;
    @ViewById(R.id.my_head_ll)
    LinearLayout headLl;
    @ViewById(R.id.persion_head_image)
    SimpleDraweeView headImage;
    @ViewById(R.id.persion_birth_ll)
    LinearLayout birthLl;
    @ViewById(R.id.persion_birth_tv)
    TextView birthTv;
    @ViewById(R.id.persion_sex_ll)
    LinearLayout sexLl;
    @ViewById(R.id.persion_sex_tv)
    TextView sexTv;
    @ViewById(R.id.persion_name_ll)
    LinearLayout nameLl;
    @ViewById(R.id.persion_name_tv)
    TextView nameTv;
    @ViewById(R.id.persion_school_ll)
    LinearLayout schoolLl;
    @ViewById(R.id.persion_school_tv)
    TextView schoolTv;
    @ViewById(R.id.persion_address_ll)
    LinearLayout addressLl;
    @ViewById(R.id.persion_address_tv)
    TextView addressTv;
    @ViewById(R.id.person_xinge_ll)
    LinearLayout xingeLl;
    @ViewById(R.id.person_xinge_tv)
    TextView xingeTv;
    @ViewById(R.id.persion_like_ll)
    LinearLayout likeLl;
    @ViewById(R.id.person_like_tv)
    TextView likeTv;
    /**
     * One field is shared by the birthday row and the address row. Each click builds a fresh
     * dialog and replaces the previous reference.
     */
    private SelectAddressDialog dialog;
    /**
     * Holds the bare head_pic URL, without the display suffix, so HeadActivity receives it
     * unchanged. It stays "" until a profile with a head picture arrives.
     */
    private String imageUrl="";
    /**
     * Records the gender pick: 0 means no item was tapped, 1 means the first item and 2 means the
     * second.
     */
    private int sexIndex=0;
    @Override
    public void before() {
        super.before();
        // This registration is what lets updateMsg receive "headurl" posts. It must be undone in
        // onDestroy, which it is.
        EventBus.getDefault().register(this);
        JMessageClient.registerEventReceiver(PersionActivity.this);
    }

    @Override
    public void initView() {
        StatusBarUtil.setColor(PersionActivity.this, -2,1);
        StatusBarUtil.setLightMode(PersionActivity.this);
        titleTv.setText("个人信息");
    }

    @Override
    public void initData() {
        // The reply arrives asynchronously in successProfile or failProfile, because the activity
        // passes itself as the StudentProfileView.
        new StudentGet().getUserProfile(App.getUserid(),PersionActivity.this);
        new TokenGet().getToken();
    }

    @Override
    public void initListener() {
        familyLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(ParentMsgActivity_.intent(PersionActivity.this).get());
            }
        });
        backRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posts the same tag as onBackPressed, so both ways of leaving notify "update1"
                // subscribers before the activity finishes.
                EventBus.getDefault().post("update1","update1");
                finish();
            }
        });
        headLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the profile has not loaded yet, or has no head picture, the extra is the
                // empty string.
                startActivity(HeadActivity_.intent(PersionActivity.this).extra("headurl",imageUrl).get());
            }
        });
        birthLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog = new SelectAddressDialog(PersionActivity.this);
                // The picked date comes back through setTime, which updates the row and sends the
                // birthday to the server.
                dialog.showDateDialog(PersionActivity.this, JMessageClient.getMyInfo());
            }
        });
        sexLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cleared on every open so that a pick from an earlier dialog cannot carry over.
                sexIndex=0;
                final String[] sexes = {"男", "女"};
                AlertDialog.Builder builder = new AlertDialog.Builder(PersionActivity.this);
                builder.setIcon(android.R.drawable.btn_star);
                builder.setTitle("选择您的性别!");
                builder.setSingleChoiceItems(sexes, 0, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Stores which + 1, so 0 means no item was tapped while the dialog was
                        // open. The field is reset each time the dialog opens.
                        sexIndex = (which+1);
                    }
                });
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        // Maps the stored pick to gender code 1 or 2. Confirming without tapping
                        // leaves 0, which matches preselected item 0, so it sends 1 with "男".
                        // Tapping the second item (which=1) stores 2 and sends 2 with "女".
                        if(sexIndex==0||sexIndex==1){
                            new StudentGet().updateSex(App.getUserid(),1,PersionActivity.this);
                            sexTv.setText("男");
                        }else{
                            new StudentGet().updateSex(App.getUserid(),2,PersionActivity.this);
                            sexTv.setText("女");
                        }
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.show();
            }
        });
        xingeLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(CharacterActivity_.intent(PersionActivity.this).get());
            }
        });
        likeLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final EditText editText=new EditText(PersionActivity.this);
                editText.setSingleLine(true);
                // The filter already stops input past 30 characters. In practice the else branch
                // below is reached by empty text, and it shows the same length toast.
                editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
                AlertDialog.Builder inputDialog=new AlertDialog.Builder(PersionActivity.this);
                inputDialog.setTitle("请说说你的爱好!").setIcon(android.R.drawable.btn_star).setView(editText)
                        .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                if(!editText.getText().toString().equals("")&&editText.getText().length()<=30){
                                    String hobby=editText.getText().toString();
                                    new StudentGet().updateLike(App.getUserid(),hobby,PersionActivity.this);
                                    // The row changes at once, before the server answers.
                                    // successUpdate later reloads and overwrites it with server
                                    // values. failUpdate only shows a toast, so on failure the row
                                    // keeps the new text.
                                    likeTv.setText(hobby);
                                }else{
                                    Toast.makeText(PersionActivity.this,"爱好不能超过30个字哦",Toast.LENGTH_SHORT).show();
                                }
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                }).show();
            }
        });
        nameLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final EditText editText=new EditText(PersionActivity.this);
                editText.setSingleLine(true);
                // Caps names at 10 characters. As with hobbies, only an empty entry reaches the
                // toast branch.
                editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
                AlertDialog.Builder inputDialog=new AlertDialog.Builder(PersionActivity.this);
                inputDialog.setTitle("请输入你名字!").setIcon(android.R.drawable.btn_star).setView(editText)
                        .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                if(!editText.getText().toString().equals("")&&editText.getText().length()<=10){
                                    String name=editText.getText().toString();
                                    new StudentGet().updateName(App.getUserid(),name,PersionActivity.this);
                                    nameTv.setText(name);
                                }else{
                                    Toast.makeText(PersionActivity.this,"名字不能超过10个字哦",Toast.LENGTH_SHORT).show();
                                }
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                }).show();
            }
        });
        schoolLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final EditText editText=new EditText(PersionActivity.this);
                editText.setSingleLine(true);
                AlertDialog.Builder inputDialog=new AlertDialog.Builder(PersionActivity.this);
                inputDialog.setTitle("请输入你的学校!").setIcon(android.R.drawable.btn_star).setView(editText)
                        .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // School input has no length filter, and only empty text is
                                // rejected.
                                if(!editText.getText().toString().equals("")){
                                    String school=editText.getText().toString();
                                    new StudentGet().updateSchool(App.getUserid(),school,PersionActivity.this);
                                    schoolTv.setText(school);
                                }else{
                                    Toast.makeText(PersionActivity.this,"学校不能不填哦",Toast.LENGTH_SHORT).show();
                                }
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                }).show();
            }
        });
        addressLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen area comes back through the SelectAddressInterface methods.
                // setAddress sends it to the server and setAreaString sets the row text.
                dialog = new SelectAddressDialog(PersionActivity.this,PersionActivity.this,3,null,JMessageClient.getMyInfo());
                dialog.showDialog();
            }
        });
    }
    @Override
    protected void onRestart() {
        super.onRestart();
        // Back from a screen that saved a field (the character), the rows show it.
        new StudentGet().getUserProfile(App.getUserid(),this);
    }

    /**
     * Any String posted with the "headurl" tag triggers a full profile reload. The payload itself
     * is ignored.
     */
    @Subscriber(tag = "headurl")
    public void updateMsg(String m){
        new StudentGet().getUserProfile(App.getUserid(),this);
    }

    @Override
    public void successProfile(Map<String, Object> map) {
        // Each field is written only when it is present and its string form is non-empty, so a
        // missing or blank value from the server leaves the view's existing text in place.
        if(map.get("head_pic")!=null&&!TextUtils.isEmpty(""+map.get("head_pic"))){
            imageUrl=""+map.get("head_pic");
            // The image view is given the URL with a fixed query suffix appended. imageUrl keeps
            // the URL without it.
            headImage.setImageURI(Uri.parse(map.get("head_pic")+"?imageView2/2/w/200"));
        }
        if(map.get("birthday")!=null&&!TextUtils.isEmpty(""+map.get("birthday"))){
            // Reads the birthday as seconds and multiplies by 1000 to get milliseconds. For
            // example, "1000" becomes 1000000 ms, which is formatted as yyyy-MM-dd in the device
            // time zone. A non-numeric value throws NumberFormatException.
            Date d=new Date(Long.parseLong(""+map.get("birthday"))*1000);
            SimpleDateFormat sdf= new SimpleDateFormat("yyyy-MM-dd");
            birthTv.setText(sdf.format(d));
        }
        if(map.get("sex_text")!=null&&!TextUtils.isEmpty(""+map.get("sex_text"))){
            sexTv.setText(""+map.get("sex_text"));
        }
        if(map.get("name")!=null&&!TextUtils.isEmpty(""+map.get("name"))){
            nameTv.setText(""+map.get("name"));
        }
        if(map.get("school")!=null&&!TextUtils.isEmpty(""+map.get("school"))){
            schoolTv.setText(""+map.get("school"));
        }
        if(map.get("province")!=null&&!TextUtils.isEmpty(""+map.get("province"))){
            // Only province is checked. City and district are joined unchecked, so a null one
            // appears as the text "null" in the row.
            addressTv.setText(map.get("province")+"-"+map.get("city")+"-"+map.get("district"));
        }
        if(map.get("character")!=null&&!TextUtils.isEmpty(""+map.get("character"))){
            xingeTv.setText(""+map.get("character"));
        }
        if(map.get("hobby")!=null&&!TextUtils.isEmpty(""+map.get("hobby"))){
            likeTv.setText(""+map.get("hobby"));
        }
    }

    @Override
    public void failProfile(String msg) {
        // Shows the server message as it is. The rows keep whatever text they already had.
        Toast.makeText(PersionActivity.this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        // Undoes the two registrations made in before(). EventBus is unregistered before
        // super.onDestroy runs.
        JMessageClient.unRegisterEventReceiver(PersionActivity.this);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void successUpdate(String str) {
        // Every successful edit of any field leads to a full profile reload, so all rows end up
        // matching the server.
        new StudentGet().getUserProfile(App.getUserid(),PersionActivity.this);
        Toast.makeText(PersionActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void failUpdate(String msg) {
        Toast.makeText(PersionActivity.this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onBackPressed() {
        // Same "update1" post as the back row, so leaving with the system back key notifies
        // subscribers too.
        EventBus.getDefault().post("update1","update1");
        super.onBackPressed();
    }

    @Override
    public void setAreaString(String area) {
        // Sets only the visible text. The server update for the address is sent separately in
        // setAddress.
        addressTv.setText(area);
    }

    @Override
    public void setTime(String time) {
        birthTv.setText(time);

        // Midnight is appended to the picked day before conversion. Dividing by 1000 gives
        // seconds, the same unit successProfile multiplies back up when it reads birthday.
        long seconds = CalendarUtil.timeStrToMillis(time + " 00:00:00") / 1000;
        new StudentGet().updateBirth(App.getUserid(),seconds+"",this);
    }

    @Override
    public void setGender(String gender) {

    }

    @Override
    public void setAddress(String province, String city, String district) {
        // Sends the three parts separately to the server. On success the reload rebuilds the row
        // as province-city-district.
        new StudentGet().updateProvince(App.getUserid(),province,city,district,PersionActivity.this);
    }
}
