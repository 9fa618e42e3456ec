/*
 * A JCE request for a user's friend list: app id, open id, open key, signature and a
 * QBGameCenterUserToken at tags 0 to 4. Every field is optional on read, and writeTo leaves out
 * each null field, including the token, which starts as null.
 */
package com.tencent.mtt.game.base.impl.wup.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;

/**
 *
 * 好友列表请求
 *
 */
public final class QBGameCenterFriendsRequest extends com.taf.JceStruct 
{

	public QBGameCenterFriendsRequest() {
	}

	// 应用ID
	public String sAppid = "";

	// QB openid
	public String sQBOpenid = "";

	// QB openkey
	public String sQBOpenKey = "";

	// 签名
	public String sSignature = "";

	// 用户票据
	public QBGameCenterUserToken stToken = null;

	public void readFrom(JceInputStream _is) {
		this.sAppid = _is.readString(0, false);
		this.sQBOpenid = _is.readString(1, false);
		this.sQBOpenKey = _is.readString(2, false);
		this.sSignature = _is.readString(3, false);
		// A shared static token instance, created on the first read, is passed as the type
		// template for the nested struct at tag 4.
		if (cache_stToken == null) {
			cache_stToken = new QBGameCenterUserToken();
		}
		// The read returns a general struct, so it is cast back to QBGameCenterUserToken.
		this.stToken = (QBGameCenterUserToken) _is.read(cache_stToken, 4, false);
	}

	public void writeTo(JceOutputStream _os) {
		if (null != this.sAppid) {
			_os.write(this.sAppid, 0);
		}
		if (null != this.sQBOpenid) {
			_os.write(this.sQBOpenid, 1);
		}
		if (null != this.sQBOpenKey) {
			_os.write(this.sQBOpenKey, 2);
		}
		if (null != this.sSignature) {
			_os.write(this.sSignature, 3);
		}
		if (null != this.stToken) {
			_os.write(this.stToken, 4);
		}
	}

	static QBGameCenterUserToken cache_stToken;

}
