package com.lanbero.gamesdk.common.beans;

/**
 * The account of the last environment the player used, kept under "sdk_last_info".
 */
public class EnvCombSdkInfo extends CombSdkInfo {
}
