/*
 * Single callback, with no arguments, for a confirmed order cancellation.
 */
package com.ixtetia.international.ui.widget.listener;

/**
 * Told when the user confirms cancelling an order.
 */
public interface CancelOrderListener {
    void cancelOrder();
}
