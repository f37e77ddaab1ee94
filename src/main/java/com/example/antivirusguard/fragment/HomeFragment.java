/*
 * Inflates the home tab and exposes its views as public fields for MainActivity to fill. A click
 * on the start or timing control either tells AGBTManager to stop the lamp or opens
 * CustomTimeActivity with a type that says which kind of run to set up. The on/off decision for
 * the start control is read from AGBTManager.lightState at the moment of each click.
 */
package com.example.antivirusguard.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.example.antivirusguard.CustomTimeActivity;
import com.example.antivirusguard.R;
import com.example.antivirusguard.bluetooth.AGBTManager;

/**
 * Home tab: battery, lamp state with worked time and progress (filled in by MainActivity), the
 * start/pause control and the control for a run at a set time.
 */
public class HomeFragment extends Fragment implements View.OnClickListener {
    public TextView electricityTextView;
    public ImageView homeStartButton;
    public TextView totalTimeTextView;
    public TextView workedTimeTextView;
    public ProgressBar progressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        electricityTextView = view.findViewById(R.id.electricityTextView);
        homeStartButton = view.findViewById(R.id.homeStartButton);
        totalTimeTextView = view.findViewById(R.id.totalTimeTextView);
        workedTimeTextView = view.findViewById(R.id.workedTimeTextView);
        progressBar = view.findViewById(R.id.progressBar);
        // The fragment is the listener for both controls, and onClick tells them apart by view id.
        homeStartButton.setOnClickListener(this);
        view.findViewById(R.id.homeTimingButton).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.homeStartButton:
                // While the lamp is on the control stops it; otherwise it asks for a run now.
                if (AGBTManager.getInstance().lightState) {
                    // Stopping goes through startAntivirus(false, 0), which LampControlTest
                    // expects to reach the lamp as a frame whose duration bytes are all zero.
                    AGBTManager.getInstance().startAntivirus(false, 0);
                } else {
                    openCustomTime(1);
                }
                break;
            case R.id.homeTimingButton:
                // Type 2 asks CustomTimeActivity for a run at a set start time, while type 1 above
                // is a run now.
                openCustomTime(2);
                break;
        }
    }

    private void openCustomTime(int type) {
        Intent intent = new Intent(getActivity(), CustomTimeActivity.class);
        intent.putExtra("type", type);
        startActivity(intent);
    }
}
