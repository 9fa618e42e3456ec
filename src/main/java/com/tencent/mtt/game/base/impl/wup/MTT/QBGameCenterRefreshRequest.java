/*
 * Holds the token refresh request and maps it to and from JCE tags. The seven strings take tags 0
 * to 6 in declaration order and the nested token info takes tag 7. readFrom and writeTo use the
 * same numbering, so a stream written here decodes back into the same fields.
 */
package com.tencent.mtt.game.base.impl.wup.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;

/**
 *
 * 刷新票据请求
 *
 */
public final class QBGameCenterRefreshRequest extends com.taf.JceStruct 
{

	public QBGameCenterRefreshRequest() {
	}

	// 应用ID
	public String sAppid = "";

	// QB openid
	public String sQBOpenid = "";

	// 刷新票据
	public String sRefreshToken = "";

	// 签名
	public String sSignature = "";

	// 渠道
	public String sChannel = "";

	// qbid
	public String sQBID = "";

	// 账号ID
	public String sID = "";

	// 票据信息
	public QBGameCenterTokenVerify stTokenInfo = null;

	public void readFrom(JceInputStream _is) {
		this.sAppid = _is.readString(0, false);
		this.sQBOpenid = _is.readString(1, false);
		this.sRefreshToken = _is.readString(2, false);
		this.sSignature = _is.readString(3, false);
		this.sChannel = _is.readString(4, false);
		this.sQBID = _is.readString(5, false);
		this.sID = _is.readString(6, false);
		// The nested token read needs a type template, which is built once and kept in a static
		// field shared by all instances.
		if (cache_stTokenInfo == null) {
			cache_stTokenInfo = new QBGameCenterTokenVerify();
		}
		this.stTokenInfo = (QBGameCenterTokenVerify) _is.read(cache_stTokenInfo, 7, false);
	}

	public void writeTo(JceOutputStream _os) {
		// Only non-null fields are written. A null field just leaves its tag out of the stream,
		// and the optional reads accept that.
		if (null != this.sAppid) {
			_os.write(this.sAppid, 0);
		}
		if (null != this.sQBOpenid) {
			_os.write(this.sQBOpenid, 1);
		}
		if (null != this.sRefreshToken) {
			_os.write(this.sRefreshToken, 2);
		}
		if (null != this.sSignature) {
			_os.write(this.sSignature, 3);
		}
		if (null != this.sChannel) {
			_os.write(this.sChannel, 4);
		}
		if (null != this.sQBID) {
			_os.write(this.sQBID, 5);
		}
		if (null != this.sID) {
			_os.write(this.sID, 6);
		}
		if (null != this.stTokenInfo) {
			_os.write(this.stTokenInfo, 7);
		}
	}

	static QBGameCenterTokenVerify cache_stTokenInfo;

}
