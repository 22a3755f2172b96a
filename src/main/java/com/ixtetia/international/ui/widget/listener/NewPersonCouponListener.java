/*
 * Single callback, with no arguments, sending the user to the personal page.
 */
package com.ixtetia.international.ui.widget.listener;

/**
 * Told when the user takes the new member coupon dialog to the personal page.
 */
public interface NewPersonCouponListener {
    void goToPersonal();
}
