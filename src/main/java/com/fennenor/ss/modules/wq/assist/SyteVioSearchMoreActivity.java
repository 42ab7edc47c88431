/*
 * Opens the search screen for one expanded "more" list: it copies the bManMore, bTalkMore,
 * normalManSearch and normalTalkSearch flags and the keyword from the launching Intent into
 * inherited fields, puts the keyword in the search box and runs searchDo straight away.
 */
package com.fennenor.ss.modules.wq.assist;

import android.os.Bundle;

public class SyteVioSearchMoreActivity extends SyteVioSearchActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bManMore = getIntent().getBooleanExtra("bManMore", false);
		bTalkMore = getIntent().getBooleanExtra("bTalkMore", false);
		normalManSearch = getIntent().getBooleanExtra("normalManSearch", true);
		normalTalkSearch = getIntent().getBooleanExtra("normalTalkSearch", true);
		keySerachString = getIntent().getStringExtra("keySerachString");
		etSearch.setText(keySerachString);
		searchDo();
	}
	

	/**
	 * The four flags are read again from the Intent on every resume and restart, while the keyword
	 * is not.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		bManMore = getIntent().getBooleanExtra("bManMore", false);
		bTalkMore = getIntent().getBooleanExtra("bTalkMore", false);
		normalManSearch = getIntent().getBooleanExtra("normalManSearch", true);
		normalTalkSearch = getIntent().getBooleanExtra("normalTalkSearch", true);
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		bManMore = getIntent().getBooleanExtra("bManMore", false);
		bTalkMore = getIntent().getBooleanExtra("bTalkMore", false);
		normalManSearch = getIntent().getBooleanExtra("normalManSearch", true);
		normalTalkSearch = getIntent().getBooleanExtra("normalTalkSearch", true);
	}

}
