/*
 * Shows a fixed "payment complete" screen; it builds its layout and views directly in onCreate,
 * and both the back area and the completion text close it.
 */
package com.ralrolix.goodboy.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrolix.goodboy.R;
import com.jaeger.library.StatusBarUtil;

public class PayCompleteActivity extends BaseActivity{

	private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";

	private RelativeLayout backRl;
	private TextView titleTv,payCompleteTv;

	/**
	 * Views are looked up with findViewById after setContentView, since this class uses no view
	 * injection.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_result);
		StatusBarUtil.setColor(this, -0x2, 1);
		StatusBarUtil.setLightMode(this);
		titleTv=findViewById(R.id.head_title_tv);
		backRl=findViewById(R.id.back_rl);
		payCompleteTv=findViewById(R.id.pay_complete_tv);
		titleTv.setText("支付完成");

		backRl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The completion text works as a second close button, with the same effect as back.
		payCompleteTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

}
