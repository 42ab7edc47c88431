/*
 * Lazily creates and returns one shared instance of this MsgReceiver subclass.
 */
package com.fennenor.ss.component.receiver;

public class SharedGTMsgReceiver extends MsgReceiver {

	/**
	 * Null until the first getSharedMsgReceiverInstance call.
	 */
	private static SharedGTMsgReceiver mInstance = null;

	public static SharedGTMsgReceiver getSharedMsgReceiverInstance() {
		if (mInstance == null) {
			mInstance = new SharedGTMsgReceiver();
		}
		return mInstance;
	}

}
