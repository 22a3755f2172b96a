/*
 * Stand-in for the ShareSDK one-key share UI, which no registry serves: the look of the share
 * dialog (none is shown here).
 */
package cn.sharesdk.onekeyshare;

public enum OnekeyShareTheme {
    /**
     * ShareSDK also has SKYBLUE.
     */
    CLASSIC
}
