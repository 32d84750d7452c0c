/*
 * Binds the agency label of a blank prediction row into its holder, failing if the view is missing
 * or not a TextView. Unbind only drops the stored holder, and calling it twice throws.
 */
package com.mellavio.myttc.Adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mellavio.myttc.R;

public class PredictionAdapter$BlankViewHolder_ViewBinding<T extends PredictionAdapter.BlankViewHolder> implements Unbinder {
    protected T target;

    public PredictionAdapter$BlankViewHolder_ViewBinding(T t, View view) {
        this.target = t;
        t.txtAgency = Utils.findRequiredViewAsType(view, R.id.txtAgency, "field 'txtAgency'", TextView.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        // The null check makes a second unbind throw instead of passing silently.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
    }
}
