// Stand-in for the device's gesture sensor: it reports the hand gesture feature as present.
package com.samsung.android.sdk.gesture;

import android.content.Context;

import com.samsung.android.sdk.SsdkUnsupportedException;

public class Sgesture {

    public void initialize(Context context) throws SsdkUnsupportedException {
    }

    public boolean isFeatureEnabled(int type) {
        return type == 0;
    }
}
