/*
 * A persisted marker for a read item. It links a business id to one of three business types so the
 * item can be recorded as read.
 */
package com.fennenor.ss.modules.index.data;

import com.fennenor.ss.data.BaseData;
import com.sytevio.utils.annotation.sqlite.Id;
import com.sytevio.utils.annotation.sqlite.Table;

/**
 * Mapped to the read_data table, with readId as the id field.
 */
@Table(name = "read_data")
public class ReadData extends BaseData {
    private static final long serialVersionUID = 1L;
    @Id
    private Integer readId;

    private String busId;
    /**
     * Holds a BusType code: 1, 2 or 3.
     */
    private int busType;

    public Integer getReadId() {
        return readId;
    }

    public void setReadId(Integer readId) {
        this.readId = readId;
    }

    public String getBusId() {
        return busId;
    }

    public void setBusId(String busId) {
        this.busId = busId;
    }

    public int getBusType() {
        return busType;
    }

    public void setBusType(int busType) {
        this.busType = busType;
    }

    /**
     * Maps each business-type code to its name. valueOf(int) scans the constants and returns null
     * for an unknown code.
     */
    public enum BusType {
        TOUTIAO(1, "TOUTIAO"), ACTIVITY(2, "ACTIVITY"), CHAMBER_ACT(3, "CHAMBER_ACT");

        private int value;
        private String strName;

        private BusType(int value, String strName) {
            this.value = value;
            this.strName = strName;
        }

        public static BusType valueOf(int order) {
            for (BusType e : BusType.values()) {
                if (e.value == order) {
                    return e;
                }
            }
            return null;
        }

        public String strName() {
            return strName;
        }

        public int value() {
            return value;
        }

    }

}
