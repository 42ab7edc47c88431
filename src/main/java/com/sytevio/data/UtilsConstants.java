package com.sytevio.data;

public class UtilsConstants {

	/**
	 * When true the database layer logs the SQL it runs (set by BaseInit.showSql()).
	 */
	public static boolean DEBUG_DB = false;
}
