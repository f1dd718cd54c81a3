/*
 * Shows the settings section by inflating fragment_settings; passing false leaves attaching the
 * view to the container to the FragmentManager.
 */
package com.calranor.multipurposeaudiorecorder;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SettingsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings, container, false);
    }
}
