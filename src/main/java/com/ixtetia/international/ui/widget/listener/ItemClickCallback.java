package com.ixtetia.international.ui.widget.listener;

import com.ixtetia.international.listener.OnItemClickListener;

/**
 * The item click listener under the name the coupon row adapter uses.
 */
public interface ItemClickCallback extends OnItemClickListener {
}
