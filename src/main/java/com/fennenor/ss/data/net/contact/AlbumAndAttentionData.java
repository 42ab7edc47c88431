/*
 * Carries a raw file-list string, an attention status and a derived pics string. Setting the file
 * list parses it into attachments and keeps in pics only those that GlobalUtil.isShowPic accepts.
 */
package com.fennenor.ss.data.net.contact;

import com.fennenor.ss.component.utils.GlobalUtil;
import com.fennenor.ss.data.BaseData;
import com.fennenor.ss.data.net.assist.attach.AttachmentData;
import com.sytevio.utils.StrUtil;

import java.util.ArrayList;
import java.util.List;

public class AlbumAndAttentionData extends BaseData {

    private static final long serialVersionUID = 1L;

    private String fileList;

    private Integer attentStatus;

    private String pics;

    public String getFileList() {
        return fileList;
    }

    public void setFileList(String fileList) {
        // Empty or null input skips parsing and leaves pics as it was, but fileList is still
        // stored below.
        if (StrUtil.notEmptyOrNull(fileList)) {
            List<AttachmentData> temp = BaseData.fromList(AttachmentData.class, fileList);
            List<AttachmentData> temp1 = new ArrayList<AttachmentData>();
            new ArrayList<String>();
            for (int i = 0; i < temp.size(); i++) {
                if (GlobalUtil.isShowPic(temp.get(i))) {
                    temp1.add(temp.get(i));
                }
            }
            // pics receives the filtered list's toString(), which is bracketed and
            // comma-separated, not the JSON text it came from.
            setPics(temp1.toString());
        }
        this.fileList = fileList;
    }

    public Integer getAttentStatus() {
        return attentStatus;
    }

    public void setAttentStatus(Integer attentStatus) {
        this.attentStatus = attentStatus;
    }

    public String getPics() {
        return pics;
    }

    public void setPics(String pics) {
        this.pics = pics;
    }
}
