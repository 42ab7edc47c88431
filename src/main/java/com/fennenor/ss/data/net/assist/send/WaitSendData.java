/*
 * Keeps one queued request as a row of wait_send_data, keyed by gId. The constructor stamps the
 * sender from the session at the moment of queuing and leaves gId, realContent and saveId null,
 * with sendStatus SENDING. Files belonging to the request point back at it through
 * WaitUpFileData.sendId, and SytevioApplication.getgSendingIds tracks the gIds being sent.
 */
package com.fennenor.ss.data.net.assist.send;

import com.fennenor.ss.data.BaseData;
import com.fennenor.ss.data.EnumData;
import com.fennenor.ss.data.global.SytevioApplication;
import com.fennenor.ss.data.net.loginreg.LoginUserData;
import com.sytevio.utils.annotation.sqlite.Id;
import com.sytevio.utils.annotation.sqlite.Table;

/**
 * 待发送队列中的一项: 请求参数以 JSON 保存, 附件在 WaitUpFileData 中以 sendId 关联
 */
@Table(name = "wait_send_data")
public class WaitSendData extends BaseData {

    private static final long serialVersionUID = 1L;

    @Id
    private Integer gId;
    private Integer itype; // 请求类型
    private String content; // 显示的内容
    private String realContent;
    private String gmtCreate;
    private String params; // ServiceParams 的 JSON
    /**
     * Passed in by the caller rather than read from the current organisation, so a request keeps
     * the organisation it was queued for.
     */
    private String coId;
    private String mid; // 发送人
    private Integer saveId; // 关联的本地记录ID
    private Integer sendStatus = EnumData.MsgSendStatusEnum.SENDING.value();

    public WaitSendData() {
    }

    /**
     * The sender is the user logged in when the request is queued.
     */
    public WaitSendData(Integer itype, String content, String gmtCreate, String params, String coId) {
        this.itype = itype;
        this.content = content;
        this.gmtCreate = gmtCreate;
        this.params = params;
        this.coId = coId;
        // Reads the application instance, so this constructor needs SytevioApplication.onCreate to
        // have run; with nobody logged in, mid stays null.
        LoginUserData user = SytevioApplication.getInstance().getLoginUser();
        if (user != null) {
            this.mid = user.getMid();
        }
    }

    public Integer getgId() {
        return gId;
    }

    public void setgId(Integer gId) {
        this.gId = gId;
    }

    public Integer getItype() {
        return itype;
    }

    public void setItype(Integer itype) {
        this.itype = itype;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getRealContent() {
        return realContent;
    }

    public void setRealContent(String realContent) {
        this.realContent = realContent;
    }

    public String getGmtCreate() {
        return gmtCreate;
    }

    public void setGmtCreate(String gmtCreate) {
        this.gmtCreate = gmtCreate;
    }

    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }

    public String getCoId() {
        return coId;
    }

    public void setCoId(String coId) {
        this.coId = coId;
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public Integer getSaveId() {
        return saveId;
    }

    public void setSaveId(Integer saveId) {
        this.saveId = saveId;
    }

    public Integer getSendStatus() {
        return sendStatus;
    }

    public void setSendStatus(Integer sendStatus) {
        this.sendStatus = sendStatus;
    }
}
