/*
 * Callback receiving the clicked view and its position in a list.
 */
package com.ixtetia.international.listener;

import android.view.View;

public interface OnItemClickListener {
    void onItemClick(View v, int position);
}
