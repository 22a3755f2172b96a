package com.ixtetia.international.bean;

/**
 * The root of the area tree: the provinces are its list.
 */
public class ProvinceCity extends Province {
}
