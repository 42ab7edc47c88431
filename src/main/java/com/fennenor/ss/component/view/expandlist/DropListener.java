/*
 * Callback that receives a drop's source and target positions, each as an int array.
 */
package com.fennenor.ss.component.view.expandlist;

public interface DropListener {

    void onDrop(int[] from, int[] to);
}
