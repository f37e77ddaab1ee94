/*
 * Inflates the device tab shown while no lamp is connected; its single button starts
 * SearchDeviceActivity to scan.
 */
package com.example.antivirusguard.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.example.antivirusguard.R;
import com.example.antivirusguard.SearchDeviceActivity;

/**
 * Device tab while no lamp is connected: its control opens the scan page.
 */
public class DeviceFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_device, container, false);
        view.findViewById(R.id.scanDeviceButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getActivity() is the context, so the scan page opens on top of the main screen,
                // and AppTest.scan picks it up as the next started activity.
                startActivity(new Intent(getActivity(), SearchDeviceActivity.class));
            }
        });
        return view;
    }
}
