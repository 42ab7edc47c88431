/*
 * Request parameters for posting or editing a demand or supply post. ServiceParams is extended
 * with fields named like the server keys (type, nTitle, nContent, nValid, nMobile, nFiles, nId,
 * fEdit). There is no logic beyond getters and setters.
 */
package com.fennenor.ss.modules.work.urgent.assist;

import com.fennenor.ss.component.utils.request.ServiceParams;

public class UrgentParam extends ServiceParams {

    private String type;
    private String nTitle;
    private String nContent;
    private String nValid;
    private String nMobile;
    private String nFiles;
    private String nId;
    /**
     * Stays at -1 until setfEdit is called. No other value is given a meaning here.
     */
    private int fEdit = -1;

    public UrgentParam() {
        super();
    }

    /**
     * The Integer goes to the ServiceParams constructor, as the request-type order values do
     * elsewhere in these files.
     */
    public UrgentParam(Integer iType) {
        super(iType);
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getnTitle() {
        return nTitle;
    }

    public void setnTitle(String nTitle) {
        this.nTitle = nTitle;
    }

    public String getnContent() {
        return nContent;
    }

    public void setnContent(String nContent) {
        this.nContent = nContent;
    }

    public String getnValid() {
        return nValid;
    }

    public void setnValid(String nValid) {
        this.nValid = nValid;
    }

    public String getnMobile() {
        return nMobile;
    }

    public void setnMobile(String nMobile) {
        this.nMobile = nMobile;
    }

    public String getnFiles() {
        return nFiles;
    }

    public void setnFiles(String nFiles) {
        this.nFiles = nFiles;
    }

    public String getnId() {
        return nId;
    }

    public void setnId(String nId) {
        this.nId = nId;
    }

    public int getfEdit() {
        return fEdit;
    }

    public void setfEdit(int fEdit) {
        this.fEdit = fEdit;
    }

}
