/*
 * Scans for Bluetooth devices through AGBTManager, lists the named ones, and connects to the
 * device the user taps. onCreate requests location permissions, warns when GPS is off, binds
 * devicesList to a SimpleAdapter, registers as the listener and starts the scan. The scan is
 * stopped in onStop. Each row's "connect" text shows the connecting string while a connection is
 * pending and the connected string once the connect callback matches that row's address; every
 * other row is cleared.
 */
package com.example.antivirusguard;

import android.Manifest;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.example.antivirusguard.bluetooth.AGBTManager;
import com.example.antivirusguard.bluetooth.AGBTManagerInterface;
import com.example.antivirusguard.bluetooth.LightLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchDeviceActivity extends AppCompatActivity implements AGBTManagerInterface {
    private static final String TAG = "SearchDeviceActivity";
    public ListView searchDeviceListView;

    /**
     * Each map holds "name", "address", "connect" and "device". The adapter reads this same list,
     * so edits followed by notifyDataSetChanged refresh the rows.
     */
    private List<Map<String,?>> devicesList = new ArrayList<Map<String,?>>();

    private SimpleAdapter adapter;

    /**
     * The request code used to recognise the location permission reply in
     * onRequestPermissionsResult.
     */
    private final int ACCESS_LOCATION = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_device);
        getPermission();
        initGPS();

        searchDeviceListView = findViewById(R.id.searchDeviceListView);

        // The "name" and "connect" keys map, by position, onto the two views of the row layout.
        String[] from = { "name" , "connect" };
        int[] to = { R.id.bluetoothName , R.id.blueToothConnect };
        adapter = new SimpleAdapter( this , devicesList , R.layout.bluetooth_item , from , to);
        searchDeviceListView.setAdapter(adapter);
        searchDeviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped row gets the connecting label and starts the connection, and every
                // other row is cleared. The casts are needed because Map<String,?> does not accept
                // put.
                for (int i = 0; i < devicesList.size(); i++) {
                    Map<String, ?> deviceMap = devicesList.get(i);
                    if (position == i) {
                        ((Map<String, Object>) deviceMap).put("connect",getString(R.string.Connecting));
                        BluetoothDevice device = (BluetoothDevice) deviceMap.get("device");
                        AGBTManager.getInstance().connectBluetoothDevice(device);
                    } else {
                        ((Map<String, Object>) deviceMap).put("connect","");
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });

        AGBTManager.getInstance().setListener(this);
        // Results arrive through AGBTManagerDidGetDevice, which replaces the whole list.
        AGBTManager.getInstance().startScanDevice();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stopping in onStop ends the scan whenever the screen leaves view, including when
        // finish() is called from the back button.
        AGBTManager.getInstance().stopScanDevice();
    }

    public void onClickView(View view) {
        switch (view.getId()) {
            case R.id.searchDeviceBack:
                finish();
                break;
        }
    }


    private void getPermission() {//定位请求权限
        // Runtime permissions apply from API level 23 on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int fineLocation = checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
            int coarseLocation = checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
            // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the sum is non-zero if
            // either permission is missing. For example, granted plus denied gives -1 and triggers
            // the request.
            if (fineLocation + coarseLocation != 0) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, ACCESS_LOCATION);
            }
        }
    }


    private void initGPS() {//检测GPS是否打开
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // The code only shows a toast here; the scan in onCreate starts either way.
        boolean gps = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (!gps) {
            Toast.makeText(this, getString(R.string.Please_turn_on_GPS), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == ACCESS_LOCATION) {
            // The outcome is only logged. The scan started in onCreate is not started again here.
            if (hasAllPermissionGranted(grantResults)) {
                Log.i(TAG, "onRequestPermissionsResult: 用户允许权限");
            } else {
                Log.i(TAG, "onRequestPermissionsResult: 拒绝搜索设备权限");
            }
        }
    }

    private boolean hasAllPermissionGranted(int[] grantResults) {

        // Returns false on the first denial. An empty array returns true.
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void AGBTManagerDidGetDevice(List<BluetoothDevice> deviceList) {
        // The list is rebuilt on each scan result, so any connecting or connected label is
        // cleared. Devices whose name is null are left out.
        devicesList.clear();
        for (int i = 0; i < deviceList.size(); i++) {
            BluetoothDevice device = deviceList.get(i);
            String deviceName = device.getName();
            if (deviceName != null) {
                Map<String, Object> map = new HashMap<>();
                map.put("name", deviceName);
                map.put("address", device.getAddress());
                map.put("connect", "");
                map.put("device", device);
                devicesList.add(map);
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void AGBTManagerDidConnectDevice(BluetoothDevice device) {
        Log.e("AGBTManager", "连接成功的回调" );
        // Rows are matched by address. The matching row gets the connected label and all other
        // rows are cleared.
        for (int i = 0; i < devicesList.size(); i++) {
            Map<String, Object> deviceMap = (Map<String, Object>) devicesList.get(i);
            if (deviceMap.get("address").equals(device.getAddress())) {
                Log.e("AGBTManager", "修改连接状态" );
                deviceMap.put("connect",getString(R.string.Connected));
            }else {
                deviceMap.put("connect","");
            }
        }
        Log.e(TAG, "AGBTManagerDidConnectDevice: "+devicesList );
        // The refresh of the adapter is posted to the main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void AGBTManagerDidDisconnectDevice(BluetoothDevice device) {

    }

    @Override
    public void AGBTManagerDidGetLightState(Boolean state, String time, int duration) {

    }

    @Override
    public void AGBTManagerDidGetLightLog(List<LightLog> lightLogList) {

    }

    @Override
    public void AGBTManagerDidStartAntivirusState(Boolean state) {

    }

    @Override
    public void AGBTManagerDidGetElectricQuantity(int electricityCount) {

    }
}
