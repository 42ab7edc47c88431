package com.fennenor.ss.data.net.wq.webo;

import com.alibaba.fastjson.annotation.JSONField;
import com.fennenor.ss.data.BaseData;
import com.fennenor.ss.data.EnumData;
import com.fennenor.ss.data.net.assist.attach.AttachmentData;
import com.sytevio.utils.StrUtil;
import com.sytevio.utils.annotation.sqlite.Id;
import com.sytevio.utils.annotation.sqlite.Table;
import java.util.ArrayList;
import java.util.List;

/**
 * 朋友圈的一条动态
 */
@Table(name = "webo_list")
public class WeBoData extends BaseData {

    private static final long serialVersionUID = 1L;

    @Id
    private String msgId;
    private String mid;
    private String content;
    private String files; // 附件 JSON
    private String link;
    private String gmtCreate;
    private String replyCnt;
    private String replyList;
    private String zan_list;
    private String isPublic;
    private String clId;
    private Double px;
    private Double py;
    private String addr;
    private String adName;
    private Integer sendStatus; // 见 EnumData.MsgSendStatusEnum

    public WeBoData() {
    }

    public void setLocData(Double px, Double py, String addr, String adName) {
        this.px = px;
        this.py = py;
        this.addr = addr;
        this.adName = adName;
    }

    /**
     * The pictures among the files.
     */
    @JSONField(serialize = false)
    public List<AttachmentData> getPics() {
        return filesOfType(true);
    }

    /**
     * The files that are not pictures.
     */
    @JSONField(serialize = false)
    public List<AttachmentData> getAttach() {
        return filesOfType(false);
    }

    private List<AttachmentData> filesOfType(boolean picture) {
        List<AttachmentData> result = new ArrayList<AttachmentData>();
        if (StrUtil.notEmptyOrNull(files) && files.contains("[")) {
            List<AttachmentData> all = fromList(AttachmentData.class, files);
            if (all != null) {
                for (AttachmentData data : all) {
                    if ((data.getType() == EnumData.AttachType.PICTURE.value()) == picture) {
                        result.add(data);
                    }
                }
            }
        }
        return result;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getFiles() {
        return files;
    }

    public void setFiles(String files) {
        this.files = files;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getGmtCreate() {
        return gmtCreate;
    }

    public void setGmtCreate(String gmtCreate) {
        this.gmtCreate = gmtCreate;
    }

    public String getReplyCnt() {
        return replyCnt;
    }

    public void setReplyCnt(String replyCnt) {
        this.replyCnt = replyCnt;
    }

    public String getReplyList() {
        return replyList;
    }

    public void setReplyList(String replyList) {
        this.replyList = replyList;
    }

    public String getZan_list() {
        return zan_list;
    }

    public void setZan_list(String zan_list) {
        this.zan_list = zan_list;
    }

    public String getIsPublic() {
        return isPublic;
    }

    public void setIsPublic(String isPublic) {
        this.isPublic = isPublic;
    }

    public String getClId() {
        return clId;
    }

    public void setClId(String clId) {
        this.clId = clId;
    }

    public Double getPx() {
        return px;
    }

    public void setPx(Double px) {
        this.px = px;
    }

    public Double getPy() {
        return py;
    }

    public void setPy(Double py) {
        this.py = py;
    }

    public String getAddr() {
        return addr;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public String getAdName() {
        return adName;
    }

    public void setAdName(String adName) {
        this.adName = adName;
    }

    public Integer getSendStatus() {
        return sendStatus;
    }

    public void setSendStatus(Integer sendStatus) {
        this.sendStatus = sendStatus;
    }
}
