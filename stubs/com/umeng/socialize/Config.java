/*
 * Stand-in for the umeng share SDK's settings (not here).
 */
package com.umeng.socialize;

public class Config {
    public static boolean DEBUG = false;
}
