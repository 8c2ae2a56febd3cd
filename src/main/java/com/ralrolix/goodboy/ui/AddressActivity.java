/*
 * Gets the current place from the Baidu location client and returns it to the caller. onCreate
 * asks the client for an address, GPS and bd09ll coordinates, then starts it. Each reported
 * location replaces the stored one and the shown address. 确定 refuses until a location has arrived,
 * then returns latitude, longitude, address and city with RESULT_OK. The client is stopped in
 * onDestroy.
 */
package com.ralrolix.goodboy.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrolix.goodboy.R;
import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.jaeger.library.StatusBarUtil;

/**
 * Place picker for a post: it shows the place the location client reports and, on 确定 (offered
 * when the caller passes sendLocation), returns it as latitude, longitude, address and city.
 */
public class AddressActivity extends BaseActivity {

    private RelativeLayout backRl;
    private TextView titleTv, addressTv, sureTv;

    private LocationClient locationClient;
    /**
     * The last place reported; null until the first location arrives.
     */
    private BDLocation location;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address);
        StatusBarUtil.setColor(this, -2, 1);
        StatusBarUtil.setLightMode(this);
        backRl = findViewById(R.id.back_rl);
        titleTv = findViewById(R.id.head_title_tv);
        addressTv = findViewById(R.id.address_tv);
        sureTv = findViewById(R.id.address_sure_tv);
        titleTv.setText("所在位置");
        // Unless sendLocation is true, the confirm button is hidden, so the screen only shows the
        // place and can be left only by going back.
        if (!getIntent().getBooleanExtra("sendLocation", false)) {
            sureTv.setVisibility(View.GONE);
        }

        // The client gets the application context, so it does not hold a reference to this
        // activity.
        locationClient = new LocationClient(getApplicationContext());
        LocationClientOption option = new LocationClientOption();
        option.setIsNeedAddress(true);
        option.setOpenGps(true);
        // bd09ll makes the returned latitude and longitude use Baidu's coordinate system.
        option.setCoorType("bd09ll");
        locationClient.setLocOption(option);
        locationClient.registerLocationListener(new BDAbstractLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation bdLocation) {
                // Each callback overwrites the stored place, so 确定 returns the latest fix.
                location = bdLocation;
                addressTv.setText(bdLocation.getAddrStr());
            }
        });
        locationClient.start();

        backRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back finishes without setResult, so the caller receives RESULT_CANCELED.
                finish();
            }
        });
        sureTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (location == null) {
                    Toast.makeText(AddressActivity.this, "正在定位，请稍后", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent data = new Intent();
                data.putExtra("latitude", location.getLatitude());
                data.putExtra("longitude", location.getLongitude());
                data.putExtra("address", location.getAddrStr());
                data.putExtra("city", location.getCity());
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Stopping the client ends the location updates that would otherwise keep writing to this
        // activity's views.
        locationClient.stop();
        super.onDestroy();
    }
}
