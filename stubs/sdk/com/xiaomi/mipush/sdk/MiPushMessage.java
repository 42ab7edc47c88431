// Stand-in for the Xiaomi push SDK (com.xiaomi.mipush.sdk.MiPushMessage), which no registry serves.
// A push only wakes the app, which then pulls its messages from the server; the content is kept
// for logging.
package com.xiaomi.mipush.sdk;

import java.io.Serializable;

/**
 * Only content is kept; the SDK class also carries a message id, title, description and extras.
 */
public class MiPushMessage implements Serializable {

	private static final long serialVersionUID = 1L;

	private String content;

	public MiPushMessage(String content) {
		this.content = content;
	}

	public String getContent() {
		return content;
	}

	@Override
	public String toString() {
		return "MiPushMessage{content=" + content + "}";
	}
}
