/*
 * Runs the app's main screen: a three-page pager (home, device, "my") whose pages change only
 * through myClick. The activity registers itself with the AGBTManager singleton and writes the
 * replies into homeFragment's views: battery level, light on/off state, minutes worked and
 * progress. View updates from most callbacks are posted with runOnUiThread. Slot 1 of fragmentList
 * shows deviceFragment when AGBTManager.currentDevice is null and connectedDeviceFragment
 * otherwise; it is rebuilt on start and on disconnect while the device tab is the last one chosen.
 * Each start also requests the battery level and shows the privacy dialog until "isAgreePrivacy"
 * is stored as true.
 */
package com.example.antivirusguard;

import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.example.antivirusguard.bluetooth.AGBTManager;
import com.example.antivirusguard.bluetooth.AGBTManagerInterface;
import com.example.antivirusguard.bluetooth.LightLog;
import com.example.antivirusguard.fragment.ConnectedDeviceFragment;
import com.example.antivirusguard.fragment.DeviceFragment;
import com.example.antivirusguard.fragment.HomeFragment;
import com.example.antivirusguard.fragment.MyFragment;
import com.example.antivirusguard.fragment.NoScrollViewPager;
import com.example.antivirusguard.fragment.TabFragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends AppCompatActivity implements AGBTManagerInterface {
    private static final String TAG = "MainActivity";
    private NoScrollViewPager viewPager;
    /**
     * Backs pagerAdapter. Index 1 is the device slot that onStart and the disconnect callback
     * replace, so the order home, device, my must hold.
     */
    ArrayList<Fragment> fragmentList;
    private TabFragmentPagerAdapter pagerAdapter;
    private HomeFragment homeFragment;
    private DeviceFragment deviceFragment;
    private ConnectedDeviceFragment connectedDeviceFragment;
    private MyFragment myFragment;

    /**
     * Set to true by the device tab and to false by the other two tabs. While it is true, the
     * device slot is rebuilt on start and on disconnect.
     */
    private boolean isDevice = false;

    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Holds the single "isAgreePrivacy" flag. The editor is kept so the dialog buttons can
        // write it.
        preferences = getSharedPreferences("IsAgreePrivacyPolicy", MODE_PRIVATE);
        editor = preferences.edit();
        AGBTManager.getInstance().setListener(this);

        homeFragment = new HomeFragment();
        deviceFragment = new DeviceFragment();
        myFragment = new MyFragment();
        connectedDeviceFragment = new ConnectedDeviceFragment();

        fragmentList = new ArrayList<>();
        fragmentList.add(homeFragment);
        fragmentList.add(deviceFragment);
        fragmentList.add(myFragment);

        viewPager = findViewById(R.id.homeViewPager);
        pagerAdapter = new TabFragmentPagerAdapter(getSupportFragmentManager(),fragmentList);
        viewPager.setAdapter(pagerAdapter);
        // A limit of 3 keeps all three pages alive, so the views the callbacks write into stay
        // attached while another tab is showing.
        viewPager.setOffscreenPageLimit(3);
        // Page changes come from myClick, which sets the current item directly by index.
        viewPager.setCurrentItem(0);//设置显示第几页
        viewPager.setNoScroll(true);
    }

    @Override
    protected void onRestart() {
        super.onRestart();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The connected-device page is swapped in only when a device is connected. Setting the
        // adapter again makes the pager read the changed list, and setCurrentItem(1) returns to
        // the device page.
        if(isDevice){
            if(AGBTManager.getInstance().currentDevice == null){
                fragmentList.remove(1);
                fragmentList.add(1,deviceFragment);
            }else {
                fragmentList.remove(1);
                fragmentList.add(1,connectedDeviceFragment);
            }
            viewPager.setAdapter(pagerAdapter);
            viewPager.setCurrentItem(1);
        }
        // SearchDeviceActivity also passes itself to setListener, so registering again here makes
        // this activity the listener that was set most recently after returning from that screen.
        AGBTManager.getInstance().setListener(this);
        // The reply arrives in AGBTManagerDidGetElectricQuantity.
        AGBTManager.getInstance().getElectricQuantity();
        // The default is false, so the dialog appears on each start until the agree button is
        // tapped. Reject stores false, so the dialog comes back.
        boolean isAgreePrivacy = preferences.getBoolean("isAgreePrivacy",false);
        if(!isAgreePrivacy) {
            showAlertDialog();
        }

    }

    /**
     * Handles taps on the three tab views by view id, and records in isDevice whether the device
     * tab was the last one chosen.
     */
    public void myClick(View view) {
        switch (view.getId()){
            case R.id.device:
                viewPager.setCurrentItem(1);
                isDevice = true;
                break;
            case R.id.homepage:
                viewPager.setCurrentItem(0);
                isDevice = false;
                // Returning home requests the light state, so the button, times and progress
                // refresh through AGBTManagerDidGetLightState. With no connected device, the
                // battery text is reset to the zero string.
                AGBTManager.getInstance().getLightState();
                if(AGBTManager.getInstance().currentDevice == null){
                    homeFragment.electricityTextView.setText(getString(R.string.electricityZero));
                }
                break;
            case R.id.my:
                viewPager.setCurrentItem(2);
                isDevice = false;
                break;
        }

    }

    void showAlertDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.privacy_tips);
        builder.setPositiveButton(R.string.agree, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                editor.putBoolean("isAgreePrivacy",true);
                editor.apply();
            }
        });
        builder.setNeutralButton(R.string.look_over, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(MainActivity.this,UserAgreementActivity.class);
                // Type 2 makes UserAgreementActivity show the privacy policy title and page.
                intent.putExtra("type",2);
                startActivity(intent);
            }
        });
        builder.setNegativeButton(R.string.reject, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                editor.putBoolean("isAgreePrivacy",false);
                editor.apply();
            }
        });
        builder.show();
    }
    @Override
    public void AGBTManagerDidConnectDevice(BluetoothDevice device) {
        // Shows the connected device's name on the connected-device page.
        connectedDeviceFragment.currentDeviceNameTextView.setText(device.getName());
    }

    @Override
    public void AGBTManagerDidDisconnectDevice(BluetoothDevice device) {
        Log.e(TAG, "AGBTManagerDidDisconnetDevice: 蓝牙断开连接回调" );
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // After a disconnect, the battery text is reset to the zero string. The device
                // slot is then rebuilt by the same rule as in onStart.
                homeFragment.electricityTextView.setText(getString(R.string.electricityZero));
                if(isDevice){
                    if(AGBTManager.getInstance().currentDevice == null){
                        fragmentList.remove(1);
                        fragmentList.add(1,deviceFragment);
                    }else {
                        fragmentList.remove(1);
                        fragmentList.add(1,connectedDeviceFragment);
                    }
                    viewPager.setAdapter(pagerAdapter);
                    viewPager.setCurrentItem(1);
                }
            }
        });
    }

    @Override
    public void AGBTManagerDidGetDevice(List<BluetoothDevice> deviceList) {

    }

    @Override
    public void AGBTManagerDidGetLightState(Boolean state, String time, int duration) {
        Log.e(TAG, "AGBTManagerDidGetLightState: "+state+"时间："+time+"时长："+ duration);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A true state means the light is running. The button then shows the pause image,
                // and the times and progress come from time and duration.
                if(state){
                    //开启
                    homeFragment.homeStartButton.setImageDrawable(getResources().getDrawable(R.mipmap.puase));
                    // duration is treated as a total in seconds and shown in whole minutes, e.g.
                    // 1800 gives 30.
                    homeFragment.totalTimeTextView.setText(duration/60 +  getString(R.string.Min));
                    // time is a decimal string of epoch seconds when work started. Elapsed time is
                    // now minus start. For example, a start 600 s ago gives 10 min, and with
                    // duration 1800 the progress is 10*100/30 = 33, truncated by integer division.
                    int startTime = Integer.parseInt(time);
                    int workedSeconds =(int) (System.currentTimeMillis()/1000) - startTime;
                    int min = workedSeconds/60;
                    homeFragment.workedTimeTextView.setText(getString(R.string.WorkedTime)+":"+min + getString(R.string.Min));
                    int progress = min*100/(duration/60);
                    homeFragment.progressBar.setProgress(progress);
                }else{
                    //关闭
                    homeFragment.homeStartButton.setImageDrawable(getResources().getDrawable(R.mipmap.start));
                    // An off state resets the button image, both time labels and the progress bar
                    // to zero.
                    homeFragment.totalTimeTextView.setText("0" +  getString(R.string.Min));
                    homeFragment.workedTimeTextView.setText(getString(R.string.WorkedTime)+":"+"0" + getString(R.string.Min));
                    homeFragment.progressBar.setProgress(0);
                }
            }
        });
    }

    @Override
    public void AGBTManagerDidGetLightLog(List<LightLog> lightLogList) {

    }

    @Override
    public void AGBTManagerDidStartAntivirusState(Boolean state) {
        // The state is queried again one second after the start reply so the home page picks up
        // the new state. Each call creates a new Timer that runs the task once on its own thread,
        // which the task then ends.
        Timer timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                AGBTManager.getInstance().getLightState();
                timer.cancel();
            }
        };
        // The delay is 1000 ms, and the task runs only once.
        timer.schedule(timerTask, 1000);
    }

    @Override
    public void AGBTManagerDidGetElectricQuantity(int electricityCount) {
        Log.e(TAG, "AGBTManagerDidGetElectricQuantity: 电量："+electricityCount );
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The battery value is shown as a percentage. For example, 85 gives the
                // electricity label followed by ":85%".
                homeFragment.electricityTextView.setText(getString(R.string.electricity)+":"+electricityCount+"%");
            }
        });
    }


}
