/*
 * Groups one warehouse's cart lines: warehouse says where they ship from and cartItems holds the
 * lines, both kept by reference through plain accessors with no checks.
 */
package com.ixtetia.international.bean;

import java.util.List;

/**
 * The cart items of one warehouse.
 */
public class ShopCart {
    private ShopInfo warehouse;
    private List<ShopCartItem> cartItems;

    public ShopInfo getWarehouse() {
        return warehouse;
    }

    public void setWarehouse(ShopInfo warehouse) {
        this.warehouse = warehouse;
    }

    public List<ShopCartItem> getCartItems() {
        return cartItems;
    }

    public void setCartItems(List<ShopCartItem> cartItems) {
        this.cartItems = cartItems;
    }
}
