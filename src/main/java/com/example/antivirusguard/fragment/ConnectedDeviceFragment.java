/*
 * Builds the connected-device tab from AGBTManager's singleton. The lamp's name is read once, when
 * the view is created, and the button hands disconnection back to the manager.
 */
package com.example.antivirusguard.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.example.antivirusguard.R;
import com.example.antivirusguard.bluetooth.AGBTManager;

/**
 * Device tab while a lamp is connected: its name and a control that disconnects it.
 */
public class ConnectedDeviceFragment extends Fragment {
    public TextView currentDeviceNameTextView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_connected_device, container, false);
        currentDeviceNameTextView = view.findViewById(R.id.currentDeviceNameTextView);
        // With no current device, the name view keeps its layout text. Because the name is read
        // only here, a different lamp appears only once the view is made again.
        if (AGBTManager.getInstance().currentDevice != null) {
            currentDeviceNameTextView.setText(AGBTManager.getInstance().currentDevice.getName());
        }
        view.findViewById(R.id.disconnectButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AGBTManager.getInstance().disconnectBluetoothDevice();
            }
        });
        return view;
    }
}
