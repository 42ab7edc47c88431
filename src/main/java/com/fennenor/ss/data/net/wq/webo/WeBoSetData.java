package com.fennenor.ss.data.net.wq.webo;

import com.fennenor.ss.data.BaseData;

/**
 * 朋友圈封面设置
 */
public class WeBoSetData extends BaseData {

    private static final long serialVersionUID = 1L;

    private String photo;

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }
}
