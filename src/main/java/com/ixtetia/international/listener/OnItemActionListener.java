package com.ixtetia.international.listener;

import android.view.View;

/**
 * Item OnClick Or OnSelected Action Listener
 */
public interface OnItemActionListener {

    /**
     * Click on an item view; onSelected reports a selection by position only.
     */
    void onItemClick(View v, int position);

    void onSelected(int position);
}
