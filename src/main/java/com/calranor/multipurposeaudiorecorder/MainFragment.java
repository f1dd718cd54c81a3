/*
 * Empty fragment whose only member is a string key constant.
 */
package com.calranor.multipurposeaudiorecorder;

import android.app.Fragment;

public class MainFragment extends Fragment {
    public static final String ARG_PLANET_NUMBER = "0";
}
