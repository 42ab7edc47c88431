/*
 * Base for the server response models, holding the status code and message; being Serializable
 * lets subclasses travel as Intent extras between screens.
 */
package com.meltario.im.model;

import java.io.Serializable;

public class BaseResModel implements Serializable {

    private static final long serialVersionUID = 1L;

    public String respstat;
    public String respmsg;
    public int status;

    // 请求是否成功：status为1或respstat为"0000"
    public boolean isSuc() {
        return status == 1 || (respstat != null && respstat.length() > 0 && respstat.equals("0000"));
    }
}
