// Stand-in for the Umeng share SDK (com.umeng.socialize.Config), which no registry serves.
// Plain switches; the stand-in share never loads urls or shows tips.
package com.umeng.socialize;

public class Config {

	public static boolean isloadUrl = false;

	public static boolean IsToastTip = false;
}
