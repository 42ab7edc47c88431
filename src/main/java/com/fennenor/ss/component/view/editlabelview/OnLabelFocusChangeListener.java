/*
 * Callback that receives the view whose focus changed and whether it now holds focus.
 */
package com.fennenor.ss.component.view.editlabelview;

import android.view.View;

public interface OnLabelFocusChangeListener {
    void onFocusChange(View view, boolean hasFocus);
}
