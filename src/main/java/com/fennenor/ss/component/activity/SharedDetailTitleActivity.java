/*
 * Reads the title, organisation id and data object that SharedTitleActivity's startToActivity
 * methods put into the Intent, and keeps them in fields for subclasses; the getters return them
 * unchanged, and any extra that was not given reads back as null.
 */
package com.fennenor.ss.component.activity;

import android.os.Bundle;

import com.fennenor.ss.data.global.GlobalConstants;

/**
 * A title screen opened with parameters: the "title" extra (key), the organisation id
 * (GlobalConstants.KEY_COID) and a data object (GlobalConstants.KEY_PARAM_DATA), as the
 * startToActivity forms put them. They are read in onCreate.
 */
public class SharedDetailTitleActivity extends SharedTitleActivity {

	protected String key;

	protected String coIdParam;

	protected Object dataParam;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// super.onCreate runs first, so these fields are set once a subclass's own call to
		// super.onCreate returns.
		super.onCreate(savedInstanceState);
		key = getIntent().getStringExtra(GlobalConstants.KEY_TITLE);
		coIdParam = getIntent().getStringExtra(GlobalConstants.KEY_COID);
		dataParam = getIntent().getSerializableExtra(GlobalConstants.KEY_PARAM_DATA);
	}

	/**
	 * The "title" extra the screen was opened with, or null.
	 */
	public String getKey() {
		return key;
	}

	/**
	 * The organisation id the screen was opened with, or null.
	 */
	public String getCoIdParam() {
		return coIdParam;
	}

	/**
	 * The data object the screen was opened with, or null.
	 */
	public Object getDataParam() {
		return dataParam;
	}
}
