package com.zaltalix.bowerchat;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zaltalix.bowerchat.helper.AppLog;
import com.zaltalix.bowerchat.helper.LocationHelper;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Picks the current position to send (request 111 of the chat screens). Shows it once the first
 * location update arrives, with its address when a Geocoder finds one, and returns "lat", "lon",
 * "title" and "address" (the last two null without an address). The caller has already been
 * granted the location permission.
 */
public class LocationActivity extends AppCompatActivity implements LocationHelper.MyLocationListener, View.OnClickListener {
    private static final String TAG = LocationActivity.class.getSimpleName();

    private LocationHelper mLocationHelper;
    private TextView tvLocation;
    private Button btnSendLocation;
    private Location location;
    private String title;
    private String address;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location);
        setTitle(getString(R.string.last_message_location));
        tvLocation = (TextView) findViewById(R.id.tv_location);
        btnSendLocation = (Button) findViewById(R.id.btn_send_location);
        btnSendLocation.setOnClickListener(this);

        mLocationHelper = new LocationHelper(this);
        mLocationHelper.startLocationUpdates(this);
    }

    /**
     * The first update is used; the helper stops after it.
     */
    @Override
    public void onLocationUpdate(Location newLocation) {
        mLocationHelper.destroy();
        location = newLocation;
        final double lat = location.getLatitude();
        final double lon = location.getLongitude();
        AppLog.Log(TAG, "onLocationUpdate", lat + "," + lon);
        tvLocation.setText(lat + ", " + lon);
        btnSendLocation.setEnabled(true);

        if (Geocoder.isPresent()) {
            // The Geocoder may ask a server, so it runs off the UI thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        List<Address> addresses = new Geocoder(LocationActivity.this, Locale.getDefault()).getFromLocation(lat, lon, 1);
                        if (addresses != null && !addresses.isEmpty()) {
                            final Address found = addresses.get(0);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    title = found.getFeatureName();
                                    address = found.getAddressLine(0);
                                    tvLocation.setText(title + "\n" + address + "\n" + lat + ", " + lon);
                                }
                            });
                        }
                    } catch (IOException e) {
                        AppLog.LogE(TAG, "onLocationUpdate", "no address: " + e.getMessage());
                    }
                }
            }).start();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_send_location) {
            Intent data = new Intent();
            data.putExtra("lat", location.getLatitude());
            data.putExtra("lon", location.getLongitude());
            data.putExtra("title", title);
            data.putExtra("address", address);
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        mLocationHelper.destroy();
        super.onDestroy();
    }
}
