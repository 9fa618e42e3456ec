/*
 * Common request header placed inside the request structs: business type, guid, QUA, client IP,
 * timestamp and qbid, encoded as a Jce struct with tags 0 to 5.
 */
package com.tencent.mtt.game.base.impl.wup.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;

/**
 *
 * 请求包头
 *
 */
public final class GPReqHead extends com.taf.JceStruct 
{

	/**
	 * Leaves the field defaults: business type 1 and empty strings.
	 */
	public GPReqHead() {
	}
	
	public GPReqHead(int eGPBusinessType, String sGuid, String sQua, String sCltIp, String sStampt, String sQbid) {
		this.eGPBusinessType = eGPBusinessType;
		this.sGuid = sGuid;
		this.sQua = sQua;
		this.sCltIp = sCltIp;
		this.sStampt = sStampt;
		this.sQbid = sQbid;
	}

	// 业务类型
	public int eGPBusinessType = 1;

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
	 * Tags 0 and 1 must be present in the stream; tags 2 to 5 may be missing.
	 */
	public void readFrom(JceInputStream _is) {
		this.eGPBusinessType = _is.read(this.eGPBusinessType, 0, true);
		this.sGuid = _is.readString(1, true);
		this.sQua = _is.readString(2, false);
		this.sCltIp = _is.readString(3, false);
		this.sStampt = _is.readString(4, false);
		this.sQbid = _is.readString(5, false);
	}

	/**
	 * The two required fields are always written; optional strings are written only when non-null,
	 * so their tags may be absent, which the optional reads accept.
	 */
	public void writeTo(JceOutputStream _os) {
		_os.write(this.eGPBusinessType, 0);
		_os.write(this.sGuid, 1);
		if (null != this.sQua) {
			_os.write(this.sQua, 2);
		}
		if (null != this.sCltIp) {
			_os.write(this.sCltIp, 3);
		}
		if (null != this.sStampt) {
			_os.write(this.sStampt, 4);
		}
		if (null != this.sQbid) {
			_os.write(this.sQbid, 5);
		}
	}

	static int cache_eGPBusinessType;

}
