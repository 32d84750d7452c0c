package com.mellavio.myttc.old.Fragments;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mellavio.myttc.R;

/**
 * Only the list is bound; other views are looked up by id.
 */
public class TripFragment_ViewBinding implements Unbinder {
    public TripFragment_ViewBinding(TripFragment target, View source) {
        target.mList = Utils.c(source, R.id.list, "field 'mList'", RecyclerView.class);
    }

}
