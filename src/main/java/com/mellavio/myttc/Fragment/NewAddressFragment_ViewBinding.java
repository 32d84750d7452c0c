/*
 * Connects a NewAddressFragment to its layout. The constructor finds the result list, the search
 * EditText, the clear button and the progress view in the source view and assigns them to the
 * fragment's fields; unbind nulls each of them and drops the target.
 */
package com.mellavio.myttc.Fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mellavio.myttc.R;

public class NewAddressFragment_ViewBinding<T extends NewAddressFragment> implements Unbinder {
    protected T target;

    public NewAddressFragment_ViewBinding(T target, View source) {
        this.target = target;
        target.mList = Utils.findRequiredViewAsType(source, R.id.list, "field 'mList'", RecyclerView.class);
        target.txtFrom = Utils.findRequiredViewAsType(source, R.id.txtFrom, "field 'txtFrom'", EditText.class);
        target.btnFromClear = Utils.findRequiredView(source, R.id.btnFromClear, "field 'btnFromClear'");
        target.progressBar = Utils.findRequiredView(source, R.id.progressBar, "field 'progressBar'");
    }

    @Override
    public void unbind() {
        T target = this.target;
        // Calling unbind twice throws, because the first call set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target.mList = null;
        target.txtFrom = null;
        target.btnFromClear = null;
        target.progressBar = null;
        this.target = null;
    }
}
