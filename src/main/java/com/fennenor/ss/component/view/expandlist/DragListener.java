/*
 * Callbacks for dragging an item view in an ExpandableListView: start, coordinate updates, then
 * stop.
 */
package com.fennenor.ss.component.view.expandlist;

import android.view.View;
import android.widget.ExpandableListView;

public interface DragListener {

    void onDrag(int x, int y, ExpandableListView listView);

    void onStartDrag(View itemView);

    void onStopDrag(View itemView);
}
