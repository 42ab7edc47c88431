/*
 * Holder for an envelope's id, message and name that has setters but no getters.
 */
package com.meltario.im.ui.bean;

/**
 * 发红包页面返回的红包信息。
 */
public class EnvelopeBean {
    private String envelopesID;
    private String envelopeMessage;
    private String envelopeName;

    public void setEnvelopesID(String envelopesID) {
        this.envelopesID = envelopesID;
    }

    public void setEnvelopeMessage(String envelopeMessage) {
        this.envelopeMessage = envelopeMessage;
    }

    public void setEnvelopeName(String envelopeName) {
        this.envelopeName = envelopeName;
    }
}
