/*
 * Callback that receives the InputObject tied to text that was clicked.
 */
package com.fennenor.ss.component.view.multiactiontextview;

public interface MultiActionTextviewClickListener {
	public void onTextClick(InputObject object);
}
