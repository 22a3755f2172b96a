package com.ixtetia.international.bean;

/**
 * The agreement reply. The screens read only the reply's url, so it holds nothing.
 */
public class Agreement {
}
