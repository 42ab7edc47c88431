// Stand-in for the Umeng share SDK (com.umeng.socialize.utils.Log), which no registry serves.
// Only the logging switch the app sets.
package com.umeng.socialize.utils;

/**
 * Nothing here reads LOG, so setting it changes no output; in the Umeng SDK it switches the SDK's
 * logging on or off.
 */
public class Log {

	public static boolean LOG = false;
}
