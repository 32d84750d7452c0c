package com.mellavio.myttc.Fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;

import com.mellavio.myttc.R;

public class NewAddressFragment_ViewBinding<T extends NewAddressFragment> implements Unbinder {
    protected T target;

    public NewAddressFragment_ViewBinding(T target, View source) {
        this.target = target;
        target.mList = butterknife.a.a_2.a(source, R.id.list, "field 'mList'", RecyclerView.class);
        target.txtFrom = butterknife.a.a_2.a(source, R.id.txtFrom, "field 'txtFrom'", EditText.class);
        target.btnFromClear = butterknife.a.a_2.a(source, R.id.btnFromClear, "field 'btnFromClear'");
        target.progressBar = butterknife.a.a_2.a(source, R.id.progressBar, "field 'progressBar'");
    }

}
