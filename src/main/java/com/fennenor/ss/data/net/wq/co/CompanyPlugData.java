/*
 * Describes one plugin an organization has enabled. It is stored as a row of the company_plug_data
 * table and also appears in PlugConfig's list of web plugins. coId ties each row to its
 * organization, so one organization can own several rows.
 */
package com.fennenor.ss.data.net.wq.co;

import com.fennenor.ss.data.BaseData;
import com.sytevio.utils.annotation.sqlite.Id;
import com.sytevio.utils.annotation.sqlite.Table;

/**
 * 组织开通的插件
 */
@Table(name = "company_plug_data")
public class CompanyPlugData extends BaseData {

    private static final long serialVersionUID = 1L;

    /**
     * The table key is an Integer that stays null until set; it is separate from plugNo.
     */
    @Id
    private Integer id;
    private String coId;
    private String plugNo;
    private Integer plugType; // 见 EnumData.CompanyPlugEnum
    /**
     * Boxed count, null when absent; the underscore carries into getFunc_count and setFunc_count.
     */
    private Integer func_count;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getCoId() {
        return coId;
    }

    public void setCoId(String coId) {
        this.coId = coId;
    }

    public String getPlugNo() {
        return plugNo;
    }

    public void setPlugNo(String plugNo) {
        this.plugNo = plugNo;
    }

    public Integer getPlugType() {
        return plugType;
    }

    public void setPlugType(Integer plugType) {
        this.plugType = plugType;
    }

    public Integer getFunc_count() {
        return func_count;
    }

    public void setFunc_count(Integer func_count) {
        this.func_count = func_count;
    }
}
