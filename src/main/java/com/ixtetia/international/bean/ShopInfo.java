package com.ixtetia.international.bean;

/**
 * The warehouse a cart's items ship from.
 */
public class ShopInfo extends WarehouseDO {
}
