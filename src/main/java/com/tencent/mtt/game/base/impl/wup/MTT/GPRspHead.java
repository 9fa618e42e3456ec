/*
 * Common reply header holding a result code and message plus guid, QUA, client IP, timestamp and
 * qbid, encoded as a Jce struct with tags 0 to 6.
 */
package com.tencent.mtt.game.base.impl.wup.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;

/**
 *
 * 应答包头
 *
 */
public final class GPRspHead extends com.taf.JceStruct 
{

	public GPRspHead() {
	}
	
	/**
	 * Arguments follow tag order 0 to 6.
	 */
	public GPRspHead(int iRetCode, String sMsg, String sGuid, String sQua, String sCltIp, String sStampt, String sQbid) {
		this.iRetCode = iRetCode;
		this.sMsg = sMsg;
		this.sGuid = sGuid;
		this.sQua = sQua;
		this.sCltIp = sCltIp;
		this.sStampt = sStampt;
		this.sQbid = sQbid;
	}

	// 结果值
	public int iRetCode = 0;

	// 结果描述
	public String sMsg = "";

	// guid
	public String sGuid = "";

	// qua
	public String sQua = "";

	// 客户端IP
	public String sCltIp = "";

	// 客户端时间戳
	public String sStampt = "";

	// qbid
	public String sQbid = "";

	/**
	 * Tags 0 to 2 (result code, message, guid) must be present; tags 3 to 6 may be missing.
	 */
	public void readFrom(JceInputStream _is) {
		this.iRetCode = _is.read(this.iRetCode, 0, true);
		this.sMsg = _is.readString(1, true);
		this.sGuid = _is.readString(2, true);
		this.sQua = _is.readString(3, false);
		this.sCltIp = _is.readString(4, false);
		this.sStampt = _is.readString(5, false);
		this.sQbid = _is.readString(6, false);
	}

	/**
	 * Required tags are written unconditionally and optional strings only when non-null, matching
	 * which reads in readFrom are required.
	 */
	public void writeTo(JceOutputStream _os) {
		_os.write(this.iRetCode, 0);
		_os.write(this.sMsg, 1);
		_os.write(this.sGuid, 2);
		if (null != this.sQua) {
			_os.write(this.sQua, 3);
		}
		if (null != this.sCltIp) {
			_os.write(this.sCltIp, 4);
		}
		if (null != this.sStampt) {
			_os.write(this.sStampt, 5);
		}
		if (null != this.sQbid) {
			_os.write(this.sQbid, 6);
		}
	}

	
}
