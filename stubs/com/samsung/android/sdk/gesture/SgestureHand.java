// Stand-in for the device's hand gesture sensor. It keeps the started listener until stop();
// deliver() plays the part of the sensor and hands a gesture to it on the looper given at
// construction.
package com.samsung.android.sdk.gesture;

import android.os.Handler;
import android.os.Looper;

public class SgestureHand {

    public interface ChangeListener {
        void onChanged(Info info);
    }

    public static class Info {
        private final int type;
        private final int angle;

        public Info(int type, int angle) {
            this.type = type;
            this.angle = angle;
        }

        public int getType() {
            return type;
        }

        public int getAngle() {
            return angle;
        }
    }

    private final Handler handler;
    private ChangeListener listener;

    public SgestureHand(Looper looper, Sgesture gesture) {
        handler = new Handler(looper);
    }

    public void start(int type, ChangeListener listener) {
        this.listener = listener;
    }

    public void stop() {
        listener = null;
    }

    public void deliver(final Info info) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onChanged(info);
                }
            }
        });
    }
}
