package com.ixtetia.international.bean;

/**
 * An activity shown as a tile beside the limited time sale.
 */
public class ActRight extends ActivityDO {
}
