/*
 * Lists past light sessions fetched through the Bluetooth manager, one row per session with its
 * start time and duration. The activity registers itself as the manager's listener and then
 * requests the log. The reply arrives through the log callback, which builds rows in a separate
 * list and then swaps them into the adapter's backing list on the UI thread. Every other listener
 * callback is left empty here.
 */
package com.example.antivirusguard;

import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import androidx.appcompat.app.AppCompatActivity;

import com.example.antivirusguard.bluetooth.AGBTManager;
import com.example.antivirusguard.bluetooth.AGBTManagerInterface;
import com.example.antivirusguard.bluetooth.LightLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LightLogActivity extends AppCompatActivity implements AGBTManagerInterface {

    private static final String TAG = "LightLogActivity";

    private ListView lightLogListView;
    /**
     * Backing list shared with logAdapter; it is changed only on the UI thread, each time followed
     * by notifyDataSetChanged.
     */
    private List<Map<String,?>> logListArray = new ArrayList<>();
    private SimpleAdapter  logAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_light_log);

        // The listener is set before getLightLog is called so that the reply reaches this
        // activity.
        AGBTManager.getInstance().setListener(this);
        lightLogListView = findViewById(R.id.lightLogListView);
        String from[] = {"logStartTime","logDuration"};
        // Matched by position with from: logStartTime fills R.id.logStartTime and logDuration
        // fills R.id.logDuration in each row.
        int to[] = {R.id.logStartTime,R.id.logDuration};
        logAdapter = new SimpleAdapter(this,logListArray,R.layout.light_log_item,from,to);
        lightLogListView.setAdapter(logAdapter);

        AGBTManager.getInstance().getLightLog();
    }

    @Override
    protected void onStart() {
        super.onStart();


    }

    public void onClickView(View view) {

        switch (view.getId()){
            case R.id.lightLogBack:
                finish();
                break;
        }
    }

    @Override
    public void AGBTManagerDidStartAntivirusState(Boolean antivirusState) {

    }

    @Override
    public void AGBTManagerDidGetLightState(Boolean state, String time, int duration) {

    }

    @Override
    public void AGBTManagerDidGetElectricQuantity(int quantity) {

    }

    @Override
    public void AGBTManagerDidGetLightLog(List<LightLog> lightList)
    {
        Log.e(TAG, "AGBTManagerDidGetLightLog: 接受日志数据：" + lightList);
        // Rows are built in their own list so the adapter's data is not touched off the UI thread.
        final List<Map<String,?>> rows = new ArrayList<>();
        for(int i = 0;i < lightList.size();i++){
            LightLog light = lightList.get(i);

            SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // startTime holds seconds since the epoch; it is multiplied to milliseconds and
            // formatted in the device's time zone.
            String startTime  = timeFormat.format(new Date(Long.valueOf(light.startTime) * 1000));
            // Whole minutes, truncated: a duration of 150 seconds shows as 2 followed by the
            // localized minutes suffix.
            String duration = light.duration / 60 + getString(R.string.Min);

            Map<String,Object> map = new HashMap<>();
            map.put("logStartTime",startTime);
            map.put("logDuration",duration);
            rows.add(map);
        }

        // The rows are swapped in and the adapter refreshed on the UI thread, since the callback
        // may arrive on another thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                logListArray.clear();
                logListArray.addAll(rows);
                logAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void AGBTManagerDidGetDevice(List<BluetoothDevice> devices) {

    }

    @Override
    public void AGBTManagerDidConnectDevice(BluetoothDevice device) {

    }

    @Override
    public void AGBTManagerDidDisconnectDevice(BluetoothDevice device) {

    }
}
