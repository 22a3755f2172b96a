package com.ixtetia.international.bean;

/**
 * A category as the home page tabs and a category page's header get it.
 */
public class Category extends GoodType {
}
