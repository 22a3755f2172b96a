package com.ixtetia.international.bean;

/**
 * The limited time sale activity of the home page.
 */
public class ActLimitTime extends ActivityDO {
}
