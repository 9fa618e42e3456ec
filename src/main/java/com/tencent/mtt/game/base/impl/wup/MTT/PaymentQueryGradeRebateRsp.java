/*
 * A JCE reply to the grade rebate query: a result code, an error text, a recharge title, rule text
 * and title, and a list of PaymentGradeRebateInfo entries at tag 5. The list field starts as null,
 * unlike the strings, which start empty.
 */
package com.tencent.mtt.game.base.impl.wup.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import java.util.ArrayList;

/**
 *
 * 档位返利查询应答
 *
 */
public final class PaymentQueryGradeRebateRsp extends com.taf.JceStruct 
{

	public PaymentQueryGradeRebateRsp() {
	}

	// 结果码，0为成功
	public int iResult = 0;

	// 错误描述
	public String sErrMsg = "";

	// 充值标题
	public String sRechargeTitle = "";

	// 规则内容
	public String sRuleContent = "";

	// 规则标题
	public String sRuleTitle = "";

	// 档位列表
	public ArrayList<PaymentGradeRebateInfo> vGradeRebateList = null;

	public void readFrom(JceInputStream _is) {
		this.iResult = _is.read(this.iResult, 0, false);
		this.sErrMsg = _is.readString(1, false);
		this.sRechargeTitle = _is.readString(2, false);
		this.sRuleContent = _is.readString(3, false);
		this.sRuleTitle = _is.readString(4, false);
		// The static list is built once and shared by every instance. Its single empty entry
		// serves as the element template the read needs to decode PaymentGradeRebateInfo items
		// from tag 5.
		if (cache_vGradeRebateList == null) {
			cache_vGradeRebateList = new ArrayList<PaymentGradeRebateInfo>();
			cache_vGradeRebateList.add(new PaymentGradeRebateInfo());
		}
		this.vGradeRebateList = _is.read(cache_vGradeRebateList, 5, false);
	}

	public void writeTo(JceOutputStream _os) {
		// iResult is always written. Each of the other fields is written only when it is non-null.
		_os.write(this.iResult, 0);
		if (null != this.sErrMsg) {
			_os.write(this.sErrMsg, 1);
		}
		if (null != this.sRechargeTitle) {
			_os.write(this.sRechargeTitle, 2);
		}
		if (null != this.sRuleContent) {
			_os.write(this.sRuleContent, 3);
		}
		if (null != this.sRuleTitle) {
			_os.write(this.sRuleTitle, 4);
		}
		if (null != this.vGradeRebateList) {
			_os.write(this.vGradeRebateList, 5);
		}
	}

	/**
	 * The template list for tag 5, created lazily on the first readFrom.
	 */
	static ArrayList<PaymentGradeRebateInfo> cache_vGradeRebateList;

}
