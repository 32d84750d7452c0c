package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;

/**
 * Stand-in for Firebase Remote Config (a Google service, not here): there is no server to fetch
 * from, so the app keeps its in-app defaults; a fetch reports that nothing was activated.
 */
public class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig instance = new FirebaseRemoteConfig();
    private FirebaseRemoteConfigSettings settings;
    private int defaultsResource;

    public static FirebaseRemoteConfig getInstance() {
        return instance;
    }

    public Task<Void> setDefaultsAsync(int resourceId) {
        defaultsResource = resourceId;
        return new Task<>(null, true);
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
        return new Task<>(null, true);
    }

    public Task<Boolean> fetchAndActivate() {
        // Fails with the result false, whereas Firebase fails only when the fetch itself fails.
        return new Task<>(false, false);
    }
}
