/*
 * An event carrying an int type together with a BaseData payload, both in public mutable fields.
 */
package com.fennenor.ss.data.eventbus;

import com.fennenor.ss.data.BaseData;

public class RefreshObjEvent {
	
	public int type;
	public BaseData obj;
	
	/**
	 * This leaves type at 0 and obj null.
	 */
	public RefreshObjEvent() {
		super();
	}

	public RefreshObjEvent(int type, BaseData obj) {
		super();
		this.type = type;
		this.obj = obj;
	}
	
}
