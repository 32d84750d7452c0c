/*
 * Lets the app's services reach the application object as App by casting getApplication.
 */
package com.mellavio.myttc.base;

import android.app.Service;

import com.mellavio.myttc.App;

/** Common base for the app's services. */
public abstract class BaseService extends Service {
    public App getApp() {
        return (App) getApplication();
    }
}
