/*
 * Holds one meetup record stored in the discuss_meet_data table under meetId: its address parts,
 * coordinates, cover image, people limit, times, type, creator and linked discussion ids. Apart
 * from isAttendMeet, which turns the integer isMeet flag into a boolean, every method is a plain
 * getter or setter. Values are therefore stored exactly as given, with no validation and no link
 * kept between related fields.
 */
package com.fennenor.ss.data.net.work.discuss;

import com.fennenor.ss.data.BaseData;
import com.fennenor.ss.data.net.file.IndexFileData;
import com.sytevio.utils.annotation.sqlite.Id;
import com.sytevio.utils.annotation.sqlite.Table;

import java.util.List;

@Table(name = "discuss_meet_data")
public class DiscussMeetData extends BaseData {
    /**
     * The table key has no default and no constructor sets it; it is assigned only through
     * setMeetId.
     */
    @Id
    private String meetId; // 约局ID
    private String prov; // 省份
    private String city; // 城市
    private String dist; // 区县
    private String adName; // 兴趣点
    private String stNum; // 门牌号
    private String street; // 街道
    private String addr; // 兴趣点地址
    private String content; // 备注
    private String mid; // 约局创建人
    private String dId; // 发起讨论ID
    /**
     * The class keeps this as one unparsed string; nothing here splits or checks it.
     */
    private String dIds; // 通知讨论ID；

    /**
     * pointx and pointy are primitive doubles, so an unset coordinate reads as 0.0 rather than
     * null.
     */
    private double pointx;
    private double pointy;
    private String fileId; // 封面图片
    /**
     * peopleCnt, startTime and cDate are primitives, so missing values read as 0; a peopleCnt of 0
     * cannot be told apart from a limit that was never set.
     */
    private int peopleCnt; // 限制人数
    private long startTime; // 开始时间
    private long cDate; // 创建时间
    private String meetType; // 约局类型

    /**
     * typeId, typeValue and meetType are stored independently; none of the three is derived from
     * another.
     */
    private String typeId; // 约局类型ID
    private String typeValue; // 约局类型值
    /**
     * fileId and files both describe the cover image and are set separately; nothing here keeps
     * them in step.
     */
    private List<IndexFileData> files; // 封面图片

    private int isMeet = 0;// 1:已参加；0:未参加

    public List<IndexFileData> getFiles() {
        return files;
    }

    public void setFiles(List<IndexFileData> files) {
        this.files = files;
    }

    public int getIsMeet() {
        return isMeet;
    }

    public void setIsMeet(int isMeet) {
        this.isMeet = isMeet;
    }

    /**
     * Returns true only when isMeet is exactly 1. The default 0 and any other number, such as 2,
     * give false.
     */
    public boolean isAttendMeet() {
        return isMeet == 1;
    }

    public long getcDate() {
        return cDate;
    }

    public void setcDate(long cDate) {
        this.cDate = cDate;
    }

    public String getMeetId() {
        return meetId;
    }

    public void setMeetId(String meetId) {
        this.meetId = meetId;
    }

    public String getAddr() {
        return addr;
    }

    public String getTypeValue() {
        return typeValue;
    }

    public void setTypeValue(String typeValue) {
        this.typeValue = typeValue;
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

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getdId() {
        return dId;
    }

    public void setdId(String dId) {
        this.dId = dId;
    }

    public String getdIds() {
        return dIds;
    }

    public void setdIds(String dIds) {
        this.dIds = dIds;
    }

    public String getDist() {
        return dist;
    }

    public void setDist(String dist) {
        this.dist = dist;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getMeetType() {
        return meetType;
    }

    public void setMeetType(String meetType) {
        this.meetType = meetType;
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public int getPeopleCnt() {
        return peopleCnt;
    }

    public void setPeopleCnt(int peopleCnt) {
        this.peopleCnt = peopleCnt;
    }

    public double getPointx() {
        return pointx;
    }

    public void setPointx(double pointx) {
        this.pointx = pointx;
    }

    public double getPointy() {
        return pointy;
    }

    public void setPointy(double pointy) {
        this.pointy = pointy;
    }

    public String getProv() {
        return prov;
    }

    public void setProv(String prov) {
        this.prov = prov;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public String getStNum() {
        return stNum;
    }

    public void setStNum(String stNum) {
        this.stNum = stNum;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getTypeId() {
        return typeId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }
}
