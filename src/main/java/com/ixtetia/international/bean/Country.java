package com.ixtetia.international.bean;

/**
 * The good's country of origin. The screens read nothing from it.
 */
public class Country {
}
