/*
 * Holds the current organization's feature switches as five booleans plus a list of web plugins.
 * The no-argument constructor leaves every switch false and the list null. PlugConfig(boolean)
 * sets all five switches to one value, e.g. PlugConfig(true) turns every feature on. Neither
 * constructor fills url_plug.
 */
package com.fennenor.ss.data.net.wq.co;

import com.fennenor.ss.data.BaseData;
import java.util.List;

/**
 * 当前组织的插件开关
 */
public class PlugConfig extends BaseData {

    private static final long serialVersionUID = 1L;

    private boolean weibo;
    private boolean meeting;
    private boolean sign;
    private boolean file;
    private boolean create_company;
    /**
     * Null until setUrl_plug is called. The setter keeps the caller's list itself, so later
     * changes to that list show through here.
     */
    private List<CompanyPlugData> url_plug; // 网页插件

    public PlugConfig() {
    }

    /**
     * Every switch starts at the given value.
     */
    public PlugConfig(boolean open) {
        weibo = open;
        meeting = open;
        sign = open;
        file = open;
        // url_plug is not set here, so it stays null, and callers need to check it before
        // iterating.
        create_company = open;
    }

    public boolean isWeibo() {
        return weibo;
    }

    public void setWeibo(boolean weibo) {
        this.weibo = weibo;
    }

    public boolean isMeeting() {
        return meeting;
    }

    public void setMeeting(boolean meeting) {
        this.meeting = meeting;
    }

    public boolean isSign() {
        return sign;
    }

    public void setSign(boolean sign) {
        this.sign = sign;
    }

    public boolean isFile() {
        return file;
    }

    public void setFile(boolean file) {
        this.file = file;
    }

    public boolean isCreate_company() {
        return create_company;
    }

    public void setCreate_company(boolean create_company) {
        this.create_company = create_company;
    }

    public List<CompanyPlugData> getUrl_plug() {
        return url_plug;
    }

    public void setUrl_plug(List<CompanyPlugData> url_plug) {
        this.url_plug = url_plug;
    }
}
