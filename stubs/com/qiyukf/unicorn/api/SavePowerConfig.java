/*
 * Stand-in for the Qiyu customer-service SDK, which no registry serves: the power-saving settings,
 * used with their defaults.
 */
package com.qiyukf.unicorn.api;

public class SavePowerConfig {
}
