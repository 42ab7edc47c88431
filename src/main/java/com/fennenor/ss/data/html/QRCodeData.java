/*
 * Holds an info object with a url, a string sId and an integer sType. Each one is set and read
 * through plain accessors, with no checks.
 */
package com.fennenor.ss.data.html;

import com.fennenor.ss.data.BaseData;

public class QRCodeData extends BaseData{

    private Info info;

    private String sId;

    private int sType;

    public void setInfo(Info info) {
        this.info = info;
    }

    public Info getInfo() {
        return info;
    }

    public void setSId(String sId) {
        this.sId = sId;
    }

    public String getSId() {
        return sId;
    }
    public void setSType(int sType) {
        this.sType = sType;
    }

    public int getSType() {
        return sType;
    }

    /**
     * A static nested class, so it can be built without a QRCodeData instance. It carries only the
     * url.
     */
    public static class Info {
        private String url;

        public void setUrl(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }
}
