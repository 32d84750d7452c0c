/*
 * Sends the device's Invite through createInvite and passes the DeviceStatus answer to the
 * listener. onStarted comes first, then onCompleted with the status, or onFailed on an error. A
 * cancel also reports onFailed, and after a cancel no later answer or error is passed on. For the
 * listener, onFailed therefore covers both a failed request and a cancelled one.
 */
package com.mellavio.transitprediction;

import com.mellavio.transitprediction.Model.DeviceStatus;
import com.mellavio.transitprediction.Model.Invite;

/** Registers the device with the invite service and gets its status back. */
public class DeviceStatusTask extends ApiTask {
    private final Invite deviceInfo;
    private final DeviceStatusListener listener;

    public interface DeviceStatusListener {
        void onStarted();

        void onCompleted(DeviceStatus status);

        void onFailed();
    }

    public DeviceStatusTask(Invite deviceInfo, DeviceStatusListener listener) {
        this.deviceInfo = deviceInfo;
        this.listener = listener;
    }

    @Override
    protected void run() {
        listener.onStarted();
        api.createInvite(deviceInfo, status -> {
            if (!isCancelled())
                listener.onCompleted(status);
        }, error -> {
            if (!isCancelled())
                listener.onFailed();
        });
    }

    @Override
    protected void onCancel() {
        listener.onFailed();
    }
}
