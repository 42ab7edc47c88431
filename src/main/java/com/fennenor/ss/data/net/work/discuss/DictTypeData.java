/*
 * Pairs a dictionary id with its display name. A JSON mapper can fill it through the no-argument
 * constructor and setters, or code can build it directly with both values.
 */
package com.fennenor.ss.data.net.work.discuss;

import com.fennenor.ss.data.BaseData;

/**
 * 字典项 (例如约局类型)
 */
public class DictTypeData extends BaseData {

    private static final long serialVersionUID = 1L;

    private String dictId;
    private String dictName;

    public DictTypeData() {
    }

    /**
     * Stores both values as given, with no null or blank check.
     */
    public DictTypeData(String dictId, String dictName) {
        this.dictId = dictId;
        this.dictName = dictName;
    }

    public String getDictId() {
        return dictId;
    }

    public void setDictId(String dictId) {
        this.dictId = dictId;
    }

    public String getDictName() {
        return dictName;
    }

    public void setDictName(String dictName) {
        this.dictName = dictName;
    }
}
