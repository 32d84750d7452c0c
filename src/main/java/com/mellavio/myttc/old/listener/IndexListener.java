/*
 * Callback that receives a selected position as an int.
 */
package com.mellavio.myttc.old.listener;

public interface IndexListener {
    void onIndexSelected(int position);
}
