/*
 * An event carrying an int type and an optional Object tag in public fields.
 */
package com.fennenor.ss.data.eventbus;

public class RefreshEvent {
	
	public int type;
	public Object tag;
	
	/**
	 * type defaults to 0 and tag to null.
	 */
	public RefreshEvent() {
		super();
	}
	
	public RefreshEvent(int type) {
		super();
		this.type = type;
	}
	
}
