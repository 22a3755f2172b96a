/*
 * Declares an empty class: no fields, no methods, only the default constructor.
 */
package com.ixtetia.international.bean;

public class Youhq {
}
