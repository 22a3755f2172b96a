/*
 * Single callback, with no arguments, sending the user to registration.
 */
package com.ixtetia.international.ui.widget.listener;

/**
 * Told when the user takes the register coupon dialog to registering.
 */
public interface RegisterCouponListener {
    void goToRegister();
}
