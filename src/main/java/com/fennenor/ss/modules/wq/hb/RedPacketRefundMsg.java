/*
 * Holds one wallet notice, read and deleted through the app's database utility, with gId marked as
 * the key. A single class carries fields for red packet refunds, change withdrawals and payment
 * vouchers. The type field decides which of these fields HbMsgActivity shows and under which
 * labels.
 */
package com.fennenor.ss.modules.wq.hb;

import com.fennenor.ss.data.BaseData;
import com.sytevio.utils.annotation.sqlite.Id;

/**
 * 
 * 红包退款消息实体
 */
public class RedPacketRefundMsg extends BaseData {

    private static final long serialVersionUID = -3078734159273038214L;

    /**
     * Primary key, used both to sort the list highest first and to delete a single message.
     */
    @Id
    private Integer gId;
    // 创建时间戳
    private Long cDate;
    /**
     * 1 refund, 2 withdrawal started, 3 withdrawal arrived, 4 payment or receipt voucher; null
     * matches none of the display branches.
     */
    private Integer type;;
    // 推送发起时间
    private Long pushTime;
    /**
     * Shown in the payment-mode row for types 2 and 3 instead of returnType.
     */
    private String bankCardNo;
    /**
     * 退款金额
     */
    private String tradeAmount;

    /**
     * 退款方式
     */
    private String returnType;
    
    /**
     * 退款时间
     */
    private String returnTime;
    /**
     * Goods detail, shown in the time row for type-4 messages.
     */
    private String detail;
    /**
     * 退款原因
     */
    private String returnCause;
    
    /**
     * Shown for every type whenever it is not empty.
     */
    private String tradeno;
	private String summary;
	
    /**
     * Value 1 marks a type-4 message as a payment instead of a receipt; anything else, including
     * null, means receipt.
     */
    private Integer iscustUid;
	
	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public Integer getIscustUid() {
		return iscustUid;
	}

	public void setIscustUid(Integer iscustUid) {
		this.iscustUid = iscustUid;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public Integer getType() {
		return type;
	}

	public static long getSerialVersionUID() {
		return serialVersionUID;
	}

    /**
     * Withdrawal time, shown in place of returnTime for types 2 and 3.
     */
    private String redeemTime;
    private String redeemType;
    private String redeemDesc;
    private String custUid;
    private String sign;
    private String tradeStatus;
    
    public String getRedeemTime() {
		return redeemTime;
	}

	public void setRedeemTime(String redeemTime) {
		this.redeemTime = redeemTime;
	}

	public String getRedeemType() {
		return redeemType;
	}

	public void setRedeemType(String redeemType) {
		this.redeemType = redeemType;
	}

	public String getRedeemDesc() {
		return redeemDesc;
	}

	public void setRedeemDesc(String redeemDesc) {
		this.redeemDesc = redeemDesc;
	}

	public String getCustUid() {
		return custUid;
	}

	public void setCustUid(String custUid) {
		this.custUid = custUid;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}
    
    public String getBankCardNo() {
		return bankCardNo;
	}

	public void setBankCardNo(String bankCardNo) {
		this.bankCardNo = bankCardNo;
	}

    public String getTradeStatus() {
        return tradeStatus;
    }

    public void setTradeStatus(String tradeStatus) {
        this.tradeStatus = tradeStatus;
    }

    /**
     * Converted to a string and formatted through TimeUtils.getChineseShow when displayed; null
     * hides the time row.
     */
    public Long getcDate() {
         return cDate;
     }
 
     public void setcDate(Long cDate) {
         this.cDate = cDate;
     }
 
    public Long getPushTime() {
         return pushTime;
     }
 
     public void setPushTime(Long pushTime) {
         this.pushTime = pushTime;
     }
 
     public Integer getgId() {
         return gId;
     }
 
     public void setgId(Integer gId) {
         this.gId = gId;
     }
 
     public String getTradeAmount() {
         return tradeAmount;
     }
 
     public void setTradeAmount(String tradeAmount) {
         this.tradeAmount = tradeAmount;
     }
 
     public String getReturnType() {
         return returnType;
     }
 
     public void setReturnType(String returnType) {
         this.returnType = returnType;
     }
 
     public String getReturnTime() {
         return returnTime;
     }
 
     public void setReturnTime(String returnTime) {
         this.returnTime = returnTime;
     }
 
     public String getReturnCause() {
         return returnCause;
     }
 
     public void setReturnCause(String returnCause) {
         this.returnCause = returnCause;
     }

    public String getTradeno() {
        return tradeno;
    }

    public void setTradeno(String tradeno) {
        this.tradeno = tradeno;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

}
