/*
 * Looks up a drawable's resource id from its name at run time; a null context or name, or an
 * unknown name, gives 0.
 */
package com.fennenor.ss.component.utils;

import android.content.Context;

/**
 * Resource ids looked up by name.
 */
public class GetRIdUtils {

	/** Id of the drawable with this name, 0 when there is none. */
	public static int getDrawableIdUtils(Context ctx, String name) {
		if (ctx == null || name == null) {
			return 0;
		}
		return ctx.getResources().getIdentifier(name, "drawable", ctx.getPackageName());
	}
}
