/*
 * Binds three views from LauncherActivity's layout into the activity's fields when constructed,
 * and clears them again on unbind. Utils.findRequiredViewAsType fails if a view is missing or of
 * the wrong type, naming the field in its message.
 */
package com.mellavio.myttc.Activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mellavio.myttc.R;

public class LauncherActivity_ViewBinding<T extends LauncherActivity> implements Unbinder  {
    protected T target;

    public LauncherActivity_ViewBinding(T target, View source) {
        this.target = target;

        target.btnGetStarted = Utils.findRequiredViewAsType(source, R.id.btnGetStarted, "field 'btnGetStarted'", Button.class);
        target.btnManual = Utils.findRequiredViewAsType(source, R.id.btnManual, "field 'btnManual'", Button.class);
        target.imgLogo_blink = Utils.findRequiredViewAsType(source, R.id.imgLogo_blink, "field 'imgLogo_blink'", ImageView.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        // unbind may run only once: target is nulled below, so a second call throws here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target.btnGetStarted = null;
        target.btnManual = null;
        target.imgLogo_blink = null;
        this.target = null;
    }
}
