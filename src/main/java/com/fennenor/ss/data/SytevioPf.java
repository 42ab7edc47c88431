/*
 * Typed wrapper over one SharedPreferences file with a 50-entry LRU cache of parsed JSON values.
 * Subclasses choose the file name in their constructor and expose a singleton. get reads
 * primitives and strings straight from the file and parses anything else; put and remove write
 * through commit and evict the cache entry, so a later get parses the new text. One cache, keyed
 * only by preference key, is shared by get and getList.
 */
package com.fennenor.ss.data;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import android.app.Application;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.sytevio.BaseInit;
import com.sytevio.LruMemoryCache;

/**
 * 偏好设置：WPf、WPfCommon、WPfMid 共用的读写，各自对应一个 SharedPreferences 文件。
 * <p>
 * Boolean、Integer、Long、Float、String 按原类型保存；其它对象（和列表）保存为 JSON 文本，
 * 读回的对象放在 getCachedObjs() 里，下次同一个键直接取，put/remove 同一个键时丢掉。
 * 基本类型的 Class（boolean.class 等）按其包装类处理。
 * 没有保存过的键：有默认值时得到默认值，否则数字得到 0，Boolean、String 和对象得到 null。
 */
public abstract class SytevioPf {

	/**
	 * Maps primitive class literals to their wrappers so get(key, int.class) takes the Integer
	 * branch; without this entry int.class would match no branch and fall through to JSON parsing.
	 */
	private static final Map<Class<?>, Class<?>> BOXES = new HashMap<Class<?>, Class<?>>();

	static {
		BOXES.put(boolean.class, Boolean.class);
		BOXES.put(int.class, Integer.class);
		BOXES.put(long.class, Long.class);
		BOXES.put(float.class, Float.class);
	}

	private final String name;
	private final Application app;
	private final SharedPreferences sp;
	private final LruMemoryCache<String, Object> cachedObjs = new LruMemoryCache<String, Object>(50);

	protected SytevioPf(String name) {
		this.name = name;
		// The application is remembered so isFile can detect when BaseInit.ctx has been replaced.
		this.app = BaseInit.ctx;
		this.sp = BaseInit.getPreferences(name);
	}

	/**
	 * Whether this store is the file of that name in the running application, so the singletons
	 * can tell when to open another one.
	 */
	protected boolean isFile(String fileName) {
		return name.equals(fileName) && app == BaseInit.ctx;
	}

	public <T> T get(String key, Class<T> type) {
		return get(key, type, null);
	}

	@SuppressWarnings("unchecked")
	public <T> T get(String key, Class<T> type, T defValue) {
		// Example: with nothing stored and no default, get("n", int.class) returns 0, while
		// get("b", boolean.class) returns null rather than false.
		Class<?> cls = BOXES.containsKey(type) ? BOXES.get(type) : type;
		if (!sp.contains(key)) {
			// A supplied default applies only when the key is absent; a stored value, even 0 or
			// false, is returned as stored.
			if (defValue != null) {
				return defValue;
			}
			if (cls == Integer.class) {
				return (T) Integer.valueOf(0);
			} else if (cls == Long.class) {
				return (T) Long.valueOf(0);
			} else if (cls == Float.class) {
				return (T) Float.valueOf(0);
			}
			return null;
		}
		if (cls == Boolean.class) {
			return (T) Boolean.valueOf(sp.getBoolean(key, false));
		} else if (cls == Integer.class) {
			return (T) Integer.valueOf(sp.getInt(key, 0));
		} else if (cls == Long.class) {
			return (T) Long.valueOf(sp.getLong(key, 0));
		} else if (cls == Float.class) {
			return (T) Float.valueOf(sp.getFloat(key, 0));
		} else if (cls == String.class) {
			return (T) sp.getString(key, null);
		}
		Object cached = cachedObjs.get(key);
		// isInstance skips a cached value of another type under the same key, such as a List
		// stored by getList.
		if (cls.isInstance(cached)) {
			return (T) cached;
		}
		T obj = JSON.parseObject(sp.getString(key, null), type);
		if (obj == null) {
			// When the stored text parses to null, the default is returned and nothing is cached.
			return defValue;
		}
		cachedObjs.put(key, obj);
		return obj;
	}

	/**
	 * 以 JSON 数组保存的列表；没有保存过时为 null。
	 */
	@SuppressWarnings("unchecked")
	public <T> List<T> getList(String key, Class<T> type) {
		Object cached = cachedObjs.get(key);
		if (cached instanceof List) {
			return (List<T>) cached;
		}
		String json = sp.getString(key, null);
		if (json == null) {
			return null;
		}
		List<T> list = JSON.parseArray(json, type);
		if (list != null) {
			cachedObjs.put(key, list);
		}
		return list;
	}

	/**
	 * 保存一个值；null 等于 remove。
	 */
	public void put(String key, Object value) {
		if (value == null) {
			remove(key);
			return;
		}
		// Evicted before writing so a parsed object from the old text is never served after the
		// new text is stored.
		cachedObjs.remove(key);
		SharedPreferences.Editor editor = sp.edit();
		if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		} else if (value instanceof Long) {
			editor.putLong(key, (Long) value);
		} else if (value instanceof Float) {
			editor.putFloat(key, (Float) value);
		} else if (value instanceof String) {
			editor.putString(key, (String) value);
		} else {
			editor.putString(key, JSON.toJSONString(value));
		}
		// commit writes synchronously, so the value is on disk by the time put returns.
		editor.commit();
	}

	public void remove(String key) {
		cachedObjs.remove(key);
		sp.edit().remove(key).commit();
	}

	/**
	 * 读回过的对象和列表。
	 */
	public LruMemoryCache<String, Object> getCachedObjs() {
		return cachedObjs;
	}
}
