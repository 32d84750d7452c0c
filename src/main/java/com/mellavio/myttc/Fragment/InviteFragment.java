/*
 * Builds the device description sent to the invite service, stores the service's reply in shared
 * preferences, and shows the stored invite code and install count. onCreateView draws the stored
 * values at once, then runs DeviceStatusTask with getDeviceInfo. A non-null reply is saved by
 * saveDeviceStatus and drawn again, while a failure leaves the earlier values on screen.
 * saveDeviceStatus also replaces ApiConstants.apiKey for the rest of the process.
 */
package com.mellavio.myttc.Fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mellavio.myttc.R;
import com.mellavio.myttc.Util.AppUtils;
import com.mellavio.myttc.Util.Preferences;
import com.mellavio.myttc.Util.Preferences.PrefKey;
import com.mellavio.transitprediction.DeviceStatusTask;
import com.mellavio.transitprediction.Model.DeviceStatus;
import com.mellavio.transitprediction.Model.Invite;

import app.transit.core.util.ApiConstants;
import lib.api.client.util.IdEncoder;

public class InviteFragment extends Fragment {

    public static Invite getDeviceInfo(Context context) {
        Invite invite = new Invite();

        invite.setAppname(context.getString(R.string.app));
        // The city is whatever was last stored under AGENCY_CITY.
        invite.setCity(Preferences.getString(context, PrefKey.AGENCY_CITY));
        // The raw Android ID is not sent; only IdEncoder's output is.
        invite.setDeviceid(IdEncoder.encode(Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID)));
        // Sent as is on every invite.
        invite.setVersion(130);
        invite.setCodeallowed(true);

        return invite;
    }

    public static void saveDeviceStatus(Context context, DeviceStatus deviceStatus) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        // All four values are written on every call and land together with apply() below.
        editor.putBoolean(PrefKey.CODE_ALLOWED.toString(), deviceStatus.isCodeallowed());
        editor.putString(PrefKey.ICODE.toString(), deviceStatus.getCode());
        editor.putInt(PrefKey.INSTALLS.toString(), deviceStatus.getInstall());
        editor.putBoolean(PrefKey.IS_PREMIUM_INVITE.toString(), deviceStatus.isremoveads());

        // Only a changed value is written. ApiConstants.apiKey keeps the raw value, while the
        // preference holds its Base64 form of the default-charset bytes.
        if (!deviceStatus.getX_chavi().equals(ApiConstants.apiKey)) {
            // Reached when the reply's key differs from ApiConstants.apiKey, which includes any
            // key while apiKey is still null in this process. getX_chavi() must be non-null for
            // the check above.
            ApiConstants.setApiKey(deviceStatus.getX_chavi());
            // Base64.DEFAULT adds a trailing newline, so whoever reads X_CHAVI must decode it with
            // Android's Base64 the same way.
            editor.putString(PrefKey.X_CHAVI.toString(), Base64.encodeToString(deviceStatus.getX_chavi().getBytes(), Base64.DEFAULT));
        }
        // apply() makes the values visible in memory at once and writes them to disk in the
        // background.
        editor.apply();

    }

    /** The invite page: the user's invite code and how many installs it brought, and a share of it. */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_invite, container, false);
        showStatus(view);
        new DeviceStatusTask(getDeviceInfo(getContext()), new DeviceStatusTask.DeviceStatusListener() {
            @Override
            public void onStarted() {
            }

            @Override
            public void onCompleted(DeviceStatus status) {
                // getContext() is null once the fragment is detached, and the reply is then
                // dropped rather than saved.
                if (status != null && getContext() != null) {
                    saveDeviceStatus(getContext(), status);
                    showStatus(view);
                }
            }

            @Override
            public void onFailed() {
            }
        }).execute();
        view.findViewById(R.id.btnShare).setOnClickListener(v -> AppUtils.shareApp(getContext()));
        return view;
    }

    /**
     * Reads only preferences, so before any reply it shows whatever Preferences returns for
     * missing ICODE and INSTALLS keys.
     */
    private void showStatus(View view) {
        ((TextView) view.findViewById(R.id.txtCode)).setText(Preferences.getString(getContext(), PrefKey.ICODE));
        ((TextView) view.findViewById(R.id.txtInstalls)).setText(getString(R.string.invite_installs, Preferences.getInt(getContext(), PrefKey.INSTALLS)));
    }
}
