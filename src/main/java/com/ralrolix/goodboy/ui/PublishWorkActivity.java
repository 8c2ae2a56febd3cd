/*
 * Lets the user write homework for an order and submit it. before registers with EventBus and
 * reads the orderId and time extras, initView shows the time, and initListener wires the back and
 * publish buttons. Publishing sends the text through OrderGet only when the field is not empty.
 * successCommend then shows the message, posts "update" so other registered screens can refresh,
 * and closes.
 */
package com.ralrolix.goodboy.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrolix.goodboy.App;
import com.ralrolix.goodboy.R;
import com.ralrolix.goodboy.network.OrderGet;
import com.ralrolix.goodboy.view.CommendView;
import com.jaeger.library.StatusBarUtil;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.simple.eventbus.EventBus;

/**
 * 布置作业界面
 */
@EActivity(R.layout.activity_publish_work)
public class PublishWorkActivity extends BaseActivity implements CommendView {
	@ViewById(R.id.head_title_tv) TextView titleTv;
	@ViewById(R.id.work_time_tv) TextView timeTv;
	@ViewById(R.id.back_rl)RelativeLayout backRl;
	@ViewById(R.id.publish_work_btn)TextView publishBtn;
	@ViewById(R.id.work_content_edit)EditText workEdit;

	private String orderId;
	private String time = "";
	@Override
	public void before() {
		super.before();
		// This registration is undone in onDestroy.
		EventBus.getDefault().register(this);
		orderId = getIntent().getStringExtra("orderId");
		time = getIntent().getStringExtra("time");
	}

	@Override
	public void initView() {
		StatusBarUtil.setColor(this, 0xfffffffe, 1);
		StatusBarUtil.setLightMode(this);
		titleTv.setText("布置作业");
		timeTv.setText(time);
	}

	@Override
	public void initListener(){
		backRl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		publishBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Empty text sends nothing and shows no message.
				if(!TextUtils.isEmpty(workEdit.getText())){
					new OrderGet().publishWork(App.getUserid(),orderId,workEdit.getText().toString(),PublishWorkActivity.this);
				}
			}
		});
	}


	@Override
	public void successCommend(String message) {
		Toast.makeText(this,message,Toast.LENGTH_SHORT).show();
		// Posts the event "update" under the tag "update".
		EventBus.getDefault().post("update","update");
		finish();
	}

	@Override
	public void failCommend(String msg) {
		// On failure the screen stays open, so the user can edit the text and retry.
		Toast.makeText(this,msg,Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
}
