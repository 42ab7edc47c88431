/*
 * Keeps LocalNetPath rows in the app database that link a local path to a server address under a
 * type number. saveData deletes older rows of that type sharing either path and then saves the new
 * one. The getters query one column and type and take the last row returned. getAttachment
 * rebuilds an AttachmentData from the content that saveAttachData stored. Without an application
 * or database the methods do nothing or return null.
 */
package com.fennenor.ss.component.utils;

import com.fennenor.ss.component.db.SytevioDbUtil;
import com.fennenor.ss.data.BaseData;
import com.fennenor.ss.data.global.SytevioApplication;
import com.fennenor.ss.data.net.assist.attach.AttachmentData;
import com.sytevio.utils.StrUtil;
import com.sytevio.utils.data.LocalNetPath;

import java.io.File;
import java.util.List;

/**
 * The stored links between files on this device and their server addresses (LocalNetPath rows):
 * a downloaded file is not fetched again and an uploaded one is not sent again.
 */
public class LnUtil {

	private static SytevioDbUtil db() {
		SytevioApplication app = SytevioApplication.getInstance();
		return app == null ? null : app.getDbUtil();
	}

	/**
	 * Doubles single quotes and wraps the text, so a'b becomes 'a''b'; the value must not be null,
	 * which every caller checks first.
	 */
	private static String quote(String value) {
		return "'" + value.replace("'", "''") + "'";
	}

	/**
	 * Stores the link; an older link of the same kind for the same local file or the same
	 * address is replaced.
	 */
	public static void saveData(LocalNetPath data) {
		SytevioDbUtil dbUtil = db();
		if (dbUtil == null || data == null) {
			return;
		}
		StringBuilder where = new StringBuilder();
		// For example, local /a.jpg, net n1 and type 2 delete rows matching "type = 2 and
		// (localPath = '/a.jpg' or netPath = 'n1')".
		if (StrUtil.notEmptyOrNull(data.getLocalPath())) {
			where.append("localPath = ").append(quote(data.getLocalPath()));
		}
		if (StrUtil.notEmptyOrNull(data.getNetPath())) {
			if (where.length() > 0) {
				where.append(" or ");
			}
			where.append("netPath = ").append(quote(data.getNetPath()));
		}
		// With neither path set nothing is deleted, but the row is still saved.
		if (where.length() > 0) {
			// A null type matches only rows whose type is also null.
			String typeWhere = data.getType() == null ? "type is null" : "type = " + data.getType();
			dbUtil.deleteByWhere(LocalNetPath.class, typeWhere + " and (" + where + ")");
		}
		dbUtil.save(data);
	}

	private static LocalNetPath find(String column, String value, int type) {
		SytevioDbUtil dbUtil = db();
		if (dbUtil == null || StrUtil.isEmptyOrNull(value)) {
			return null;
		}
		List<LocalNetPath> rows = dbUtil.findAllByWhereNoCo(LocalNetPath.class,
				column + " = " + quote(value) + " and type = " + type);
		// When several rows match, the last one in the returned list wins; a null or empty result
		// gives null.
		return StrUtil.listNotNull(rows) ? rows.get(rows.size() - 1) : null;
	}

	/** The local copy of the server file net, or null when there is none (any more) on disk. */
	public static String getLocalpath(String net, int type) {
		LocalNetPath row = find("netPath", net, type);
		if (row == null || StrUtil.isEmptyOrNull(row.getLocalPath())) {
			return null;
		}
		// A row whose file has been deleted gives null, but the row itself is kept.
		return new File(row.getLocalPath()).exists() ? row.getLocalPath() : null;
	}

	/** The server address of the local file, or null when it was not uploaded. */
	public static String getNetpath(String local, int type) {
		LocalNetPath row = find("localPath", local, type);
		return row == null ? null : row.getNetPath();
	}

	/**
	 * The local (or content) path stored for the server address, whether or not the file is
	 * still there; null when none is stored.
	 */
	public static String getContentPath(String net, int type) {
		LocalNetPath row = find("netPath", net, type);
		return row == null ? null : row.getLocalPath();
	}

	/**
	 * The attachment stored for a local path or a server address, or null. It is the saved
	 * attachment with both of its paths filled in.
	 */
	public static AttachmentData getAttachment(String path, int type) {
		// The path is tried first as a local path, then as a server address.
		LocalNetPath row = find("localPath", path, type);
		if (row == null) {
			row = find("netPath", path, type);
		}
		if (row == null) {
			return null;
		}
		AttachmentData data = null;
		// The saved JSON is preferred; if it is missing or doesn't parse, a bare attachment
		// holding only the row's id and the given type is used.
		if (StrUtil.notEmptyOrNull(row.getContent())) {
			data = BaseData.fromString(AttachmentData.class, row.getContent());
		}
		if (data == null) {
			data = new AttachmentData();
			data.setId(row.getAttId());
			data.setType(type);
		}
		// The row's server address is used only when the attachment has no url of its own.
		if (StrUtil.isEmptyOrNull(data.getUrl())) {
			data.setUrl(row.getNetPath());
		}
		if (StrUtil.notEmptyOrNull(row.getLocalPath())) {
			data.setLoaclUrl(row.getLocalPath());
		}
		return data;
	}

	/**
	 * Stores the uploaded (or received) attachment for the local file path; a null path takes
	 * the attachment's own local path.
	 */
	public static void saveAttachData(AttachmentData data, String path) {
		if (data == null) {
			return;
		}
		// content holds data.toString(), which getAttachment later parses back with
		// BaseData.fromString.
		String local = path != null ? path : data.getLoaclUrl();
		saveData(new LocalNetPath(local, data.getUrl(), data.getId(), data.toString(), data.getType()));
	}
}
