/*
 * Shows a yes/no questionnaire, one row per map in list, and collects the answers into a shared
 * scores array indexed by row position. Binding restores each recycled row's radio state from
 * scores, and the yes and no buttons write 1 or 2 into it. The last row also holds a submit
 * section; when no user id is stored it asks for a phone number and a 6-character code, with a
 * send button that starts a 60-second countdown and requests an SMS code. Submitting checks that
 * every question is answered, counts the yes answers and posts a StudentTestEntity on EventBus
 * under the tag "Student".
 */
package com.ralrolix.goodboy.adapters;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.IdRes;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrolix.goodboy.App;
import com.ralrolix.goodboy.R;
import com.ralrolix.goodboy.entities.StudentTestEntity;
import com.ralrolix.goodboy.network.LoginGet;
import com.ralrolix.goodboy.utils.SecretUtil;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.simple.eventbus.EventBus;

public class StudentTestAdapter extends RecyclerView.Adapter<StudentTestAdapter.ViewHolder> {
    private Context context;


    public interface ItemClickCallBack {
        void onItemClick(int p);
    }

    private ItemClickCallBack clickCallBack;

    public void setClickCallBack(ItemClickCallBack clickCallBack) {
        this.clickCallBack = clickCallBack;
    }

    public interface LongItemClickCallBack {
        void onLongClick(int p);
    }

    private LongItemClickCallBack longItemClickCallBack;

    public void setLongItemClickCallBack(LongItemClickCallBack longItemClickCallBack) {
        this.longItemClickCallBack = longItemClickCallBack;
    }

    /**
     * One map per question; only the "title" entry is read, as the row's question text.
     */
    public List<Map<String, Object>> list = null;// 数据集

    private ArrayList<String> pictures;

    public StudentTestAdapter(List<Map<String, Object>> datas, Context context) {
        list = datas;
        this.context = context;
    }

    /**
     * Answer per row position: 0 unanswered, 1 yes, 2 no. It outlives row recycling, so binding
     * reads it back; with 20 slots the list must hold at most 20 questions.
     */
    private int[] scores = new int[20];
    /**
     * Count of yes answers, recomputed from zero on each submit tap.
     */
    private int score=0;

    @Override
    public StudentTestAdapter.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {

        View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.student_test_list_item, parent, false);
        return new StudentTestAdapter.ViewHolder(rootView);
    }

    private RadioButton yesCheckedRB = null;

    @Override
    public void onBindViewHolder(final StudentTestAdapter.ViewHolder holder, final int position) {
        holder.problemTv.setText(list.get(position).get("title") + "");
        // Only the last row shows the submit block; the phone and code fields are hidden when App
        // holds a user id, because that case submits without them.
        if (position==list.size()-1){
            holder.sureRl.setVisibility(View.VISIBLE);
            if(!TextUtils.isEmpty(App.getUserid())){
                holder.phoneEdit.setVisibility(View.GONE);
                holder.yzmLl.setVisibility(View.GONE);
            }else{
                holder.phoneEdit.setVisibility(View.VISIBLE);
                holder.yzmLl.setVisibility(View.VISIBLE);
            }
        }else{
            holder.sureRl.setVisibility(View.GONE);
        }
        // Detached first so that restoring the saved check state below doesn't reach a listener
        // left from the row this holder showed before.
        holder.radioGroup.setOnCheckedChangeListener(null);

        // Rebuilds the check state from scores rather than trusting the recycled view, e.g. a
        // holder reused for row 3 with scores[3]==0 ends with no button checked.
        if (scores[position]==0){
            holder.radioGroup.clearCheck();
        }else if(scores[position]==1){
            holder.yesRadioBtn.setChecked(true);
            holder.noRadioBtn.setChecked(false);
        }else{
            holder.yesRadioBtn.setChecked(false);
            holder.noRadioBtn.setChecked(true);
        }

        holder.radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, @IdRes int i) {
                RadioButton rb = (RadioButton) radioGroup.findViewById(i);
            }
        });

        // Clicks, not check changes, record the answer, so the setChecked calls made during
        // binding never alter scores.
        holder.yesRadioBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scores[position]=1;
            }
        });
        holder.noRadioBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scores[position]=2;
            }
        });
        holder.sendTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Accepts only a non-empty phone text of exactly 11 characters; anything else gets
                // a toast and no request.
                if (!TextUtils.isEmpty(holder.phoneEdit.getText()) && holder.phoneEdit.getText().length()==11){
                    Handler handler = new Handler();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Runs for 60000 ms, ticking every 1000 ms; the label shows whole
                            // seconds left, e.g. l=42500 gives 42, and the button stays
                            // unclickable until onFinish restores it.
                            new CountDownTimer(60000L,1000L){
                                @Override
                                public void onTick(long l) {
                                    holder.sendTv.setClickable(false);
                                    holder.sendTv.setBackground(context.getResources().getDrawable(R.mipmap.nosend_sms_bg));
                                    holder.sendTv.setText("重新发送"+l/1000+"s");
                                }

                                @Override
                                public void onFinish() {
                                    holder.sendTv.setBackground(context.getResources().getDrawable(R.mipmap.send_sms_bg));
                                    holder.sendTv.setClickable(true);
                                    holder.sendTv.setText("重新发送");
                                }
                            }.start();
                        }
                    });
                    // Requests the code for the typed number with purpose "signup", a value
                    // SecretUtil derives from the same number, and no callback; it runs right
                    // after the countdown is posted, not after it ends.
                    new LoginGet().getSmsCode(holder.phoneEdit.getText().toString(), SecretUtil.getSecret(holder.phoneEdit.getText().toString()),"signup",null);
                }else{
                    Toast.makeText(context,"请输入正确的手机号",Toast.LENGTH_SHORT).show();
                }

            }
        });
        holder.upImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // i counts from 1 so the toast names questions 1-based; the first unanswered one
                // stops the submit.
                for(int i=1;i<list.size()+1;i++){
                    if (scores[i-1]==0){
                        Toast.makeText(context,"请完成第"+i+"题",Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
               score=0;
               // Only answers coded 1 count, e.g. yes, no, yes gives score 2.
               for (int i=0;i<list.size();i++){
                   if (scores[i]==1){
                       score++;
                   }
               }
                // With a user id the entity carries mode 1 and an empty phone and code. Otherwise
                // it carries mode 2 with the 11-character phone and the 6-character code. The
                // phone is checked first, so a bad phone is reported before a bad code.
                if(!TextUtils.isEmpty(App.getUserid())) {
                    EventBus.getDefault().post(new StudentTestEntity(1, "", "", score), "Student");
                }else{
                    if (!TextUtils.isEmpty(holder.phoneEdit.getText()) && holder.phoneEdit.getText().length() == 11) {
                        if (!TextUtils.isEmpty(holder.yzmEdit.getText()) && holder.yzmEdit.getText().length() == 6) {
                            EventBus.getDefault().post(new StudentTestEntity(2, holder.phoneEdit.getText().toString(), holder.yzmEdit.getText().toString(), score), "Student");


                        }else{
                            Toast.makeText(context,"请填写正确的验证码",Toast.LENGTH_SHORT).show();
                        }

                    }else{
                        Toast.makeText(context,"请填写正确的手机号码",Toast.LENGTH_SHORT).show();
                    }
                }


            }
        });

    }

    @Override
    public void onBindViewHolder(final StudentTestAdapter.ViewHolder holder, int position, List<Object> payloads) {
        super.onBindViewHolder(holder, position, payloads);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView problemTv;
        RadioButton yesRadioBtn;
        RadioButton noRadioBtn;
        RadioGroup radioGroup;
        EditText phoneEdit;
        EditText yzmEdit;
        TextView sendTv;
        ImageView upImage;
        LinearLayout sureRl;
        LinearLayout yzmLl;



        public ViewHolder(View itemView) {
            super(itemView);
            // Scales the inflated row with AutoUtils before its child views are looked up.
            AutoUtils.autoSize(itemView);
            problemTv = (TextView) itemView.findViewById(R.id.test_item_problem_tv);
            yesRadioBtn = (RadioButton) itemView.findViewById(R.id.test_yes_radiobtn);
            noRadioBtn = (RadioButton) itemView.findViewById(R.id.test_no_radiobtn);
            sureRl = (LinearLayout) itemView.findViewById(R.id.test_sure_rl);
            radioGroup = (RadioGroup)itemView.findViewById(R.id.test_radio_group);
            phoneEdit = (EditText)itemView.findViewById(R.id.test_phone_edit);
            yzmEdit = (EditText)itemView.findViewById(R.id.test_yzm_edit);
            sendTv = (TextView)itemView.findViewById(R.id.test_send_tv);
            upImage = (ImageView)itemView.findViewById(R.id.test_up_image);
            yzmLl = (LinearLayout) itemView.findViewById(R.id.test_yzm_ll);

        }

    }

}
