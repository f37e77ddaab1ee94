/*
 * Inflates the My tab and routes taps on its four rows, which all share one listener, to the
 * matching log or info activity. Only the user-agreement row adds an extra. That lets
 * UserAgreementActivity tell it apart from the privacy-policy route, which arrives with type 2.
 */
package com.example.antivirusguard.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.example.antivirusguard.AboutUsActivity;
import com.example.antivirusguard.InstructionsActivity;
import com.example.antivirusguard.LightLogActivity;
import com.example.antivirusguard.R;
import com.example.antivirusguard.UserAgreementActivity;

/**
 * My tab: rows that open the run log, the instructions, the user agreement and about us.
 */
public class MyFragment extends Fragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my, container, false);
        view.findViewById(R.id.lightLogItem).setOnClickListener(this);
        view.findViewById(R.id.instructionsItem).setOnClickListener(this);
        view.findViewById(R.id.userAgreementItem).setOnClickListener(this);
        view.findViewById(R.id.aboutUsItem).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View view) {
        Intent intent = null;
        // Each case only builds the intent, so the single startActivity call below serves every
        // row.
        switch (view.getId()) {
            case R.id.lightLogItem:
                intent = new Intent(getActivity(), LightLogActivity.class);
                break;
            case R.id.instructionsItem:
                intent = new Intent(getActivity(), InstructionsActivity.class);
                break;
            case R.id.userAgreementItem:
                intent = new Intent(getActivity(), UserAgreementActivity.class);
                // Type 1 makes UserAgreementActivity show the user-agreement title.
                intent.putExtra("type", 1);
                break;
            case R.id.aboutUsItem:
                intent = new Intent(getActivity(), AboutUsActivity.class);
                break;
        }
        // The activity is started through this fragment's host, which is why tests find it as
        // MainActivity's next started activity.
        startActivity(intent);
    }
}
