/*
 * A JCE request for the grade rebates of one app, with the app id, platform and qbid at tags 0 to
 * 2. writeTo skips a null string, so the receiving side sees that tag as absent.
 */
package com.tencent.mtt.game.base.impl.wup.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;

/**
 *
 * 档位返利查询请求
 *
 */
public final class PaymentQueryGradeRebateReq extends com.taf.JceStruct 
{

	public PaymentQueryGradeRebateReq() {
	}

	// 应用ID
	public String sAppid = "";

	// 平台
	public String sPlatform = "";

	// qbid
	public String sQBID = "";

	/**
	 * Each tag is read as optional, so a request missing a field still decodes.
	 */
	public void readFrom(JceInputStream _is) {
		this.sAppid = _is.readString(0, false);
		this.sPlatform = _is.readString(1, false);
		this.sQBID = _is.readString(2, false);
	}

	public void writeTo(JceOutputStream _os) {
		if (null != this.sAppid) {
			_os.write(this.sAppid, 0);
		}
		if (null != this.sPlatform) {
			_os.write(this.sPlatform, 1);
		}
		if (null != this.sQBID) {
			_os.write(this.sQBID, 2);
		}
	}


}
