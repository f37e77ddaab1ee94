/*
 * Lets the user pick a start and a stop time of day and hands the span to AGBTManager, either to
 * start antivirus now (type 1) or to schedule it at the start time (type 2). The "type" extra,
 * read once in onCreate, picks both the layout shown and which manager call the save button makes.
 * Durations are checked in minutes and sent in seconds.
 */
package com.example.antivirusguard;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.example.antivirusguard.bluetooth.AGBTManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CustomTimeActivity extends AppCompatActivity {
    private static final String TAG = "CustomTimeActivity";
    LinearLayout topLinearLayout;
    private TimePicker tp_start_time;
    private TimePicker tp_stop_time;
    int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_time);

        topLinearLayout = findViewById(R.id.linearLayout_reminder);
        tp_start_time = findViewById(R.id.tp_start_time);
        tp_stop_time = findViewById(R.id.tp_stop_time);
        tp_start_time.setIs24HourView(true);
        tp_stop_time.setIs24HourView(true);
        // Blocking descendant focus keeps the pickers' inner fields from taking focus.
        tp_start_time.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);
        tp_stop_time.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);

        Intent intent = getIntent();
        // A missing extra gives 0, which leaves the top layout as inflated and makes save just
        // close the screen without calling the manager.
        type = intent.getIntExtra("type",0);

        if (type == 1) {
            topLinearLayout.setVisibility(View.INVISIBLE);
        }else if(type == 2){
            topLinearLayout.setVisibility(View.VISIBLE);
        }
    }

    public void onClickView(View view) {

        switch (view.getId()){
            case R.id.customTimeBack:
                finish();
                break;
            case R.id.saveButton:
                int start_time = tp_start_time.getHour() * 60 + tp_start_time.getMinute();
                int stop_time = tp_stop_time.getHour() * 60 + tp_stop_time.getMinute();
                // Both times are minutes since midnight, so the span cannot wrap past midnight:
                // 08:30 to 09:15 gives 555 - 510 = 45, while 23:50 to 00:10 gives -1420 and is
                // rejected below.
                int time = stop_time - start_time;
                Log.e(TAG, "onClickView: duration:" + time);
                if (time < 1 || time > 60) {
                    Toast.makeText(this, getText(R.string.CustomeTimeErrorTips), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (type == 1) {
                    AGBTManager.getInstance().startAntivirus(true, time * 60);
                }else if (type == 2){
                    String timeString = getTimePickerTime(tp_start_time);
                    AGBTManager.getInstance().timingAntivirus(timeString, time * 60);
                }
                finish();
                break;
        }
    }

    private String getTimePickerTime(TimePicker picker){
        int hour = picker.getHour();
        int minute = picker.getMinute();

        long currentTimeMillis = System.currentTimeMillis();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String today = sdf.format(new Date(currentTimeMillis));

        Date date=null;
        try {
            date = sdf.parse(today);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Today's local midnight plus the picked offset; 08:30 adds 30600 seconds. The result is
        // whole seconds since the epoch as a decimal string.
        long time = date.getTime() + (hour * 60 * 60 + minute * 60) * 1000;
        return String.valueOf(time / 1000);
    }
}
