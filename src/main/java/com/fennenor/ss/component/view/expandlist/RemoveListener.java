/*
 * Callback that receives the int array identifying an entry to remove.
 */
package com.fennenor.ss.component.view.expandlist;

public interface RemoveListener {

    void onRemove(int[] params);
}
