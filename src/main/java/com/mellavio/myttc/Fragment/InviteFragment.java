package com.mellavio.myttc.old.Fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Base64;

import com.mellavio.myttc.R;
import com.mellavio.myttc.old.Util.PreferenceUtils;
import com.mellavio.myttc.old.Util.PreferenceUtils.PreferenceKey;
import com.mellavio.transitprediction.Model.DeviceStatus;
import com.mellavio.transitprediction.Model.Invite;

import lib.api.client.util.ApiConstants;
import lib.api.client.util.IdEncoder;

public class InviteHelper {

    public Invite createInvite(Context context) {
        Invite invite = new Invite();

        invite.setAppname(context.getString(R.string.app));
        invite.setCity(PreferenceUtils.getString(context, PreferenceKey.AGENCY_CITY));
        invite.setDeviceid(IdEncoder.encode(Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID)));
        // Sent as is on every invite.
        invite.setVersion(130);
        invite.setCodeallowed(true);

        return invite;
    }

    public void saveDeviceStatus(Context context, DeviceStatus deviceStatus) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        // All four values are written on every call and land together with apply() below.
        editor.putBoolean(PreferenceKey.CODE_ALLOWED.toString(), deviceStatus.isCodeallowed());
        editor.putString(PreferenceKey.ICODE.toString(), deviceStatus.getCode());
        editor.putInt(PreferenceKey.INSTALLS.toString(), deviceStatus.getInstall());
        editor.putBoolean(PreferenceKey.IS_PREMIUM_INVITE.toString(), deviceStatus.isremoveads());

        // Only a changed value is written. ApiConstants.xChavi keeps the raw value, while the
        // preference holds its Base64 form of the default-charset bytes.
        if (!ApiConstants.xChavi.equals(deviceStatus.getX_chavi())) {
            ApiConstants.xChavi = deviceStatus.getX_chavi();
            editor.putString(PreferenceKey.X_CHAVI.toString(), Base64.encodeToString(deviceStatus.getX_chavi().getBytes(), Base64.DEFAULT));
        }
        editor.apply();

    }
}
