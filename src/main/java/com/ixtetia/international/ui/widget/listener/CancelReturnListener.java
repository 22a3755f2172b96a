/*
 * Single callback, with no arguments, for a confirmed return-request cancellation.
 */
package com.ixtetia.international.ui.widget.listener;

/**
 * Told when the user confirms cancelling a return request.
 */
public interface CancelReturnListener {
    void cancelApplyReturn();
}
