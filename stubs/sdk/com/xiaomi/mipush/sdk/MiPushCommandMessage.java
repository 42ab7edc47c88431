// Stand-in for the Xiaomi push SDK (com.xiaomi.mipush.sdk.MiPushCommandMessage), which no registry
// serves. The app ignores command and registration results, so it carries nothing.
package com.xiaomi.mipush.sdk;

import java.io.Serializable;

/**
 * Has no getters such as getCommand or getResultCode, which the SDK class has.
 */
public class MiPushCommandMessage implements Serializable {

	private static final long serialVersionUID = 1L;
}
