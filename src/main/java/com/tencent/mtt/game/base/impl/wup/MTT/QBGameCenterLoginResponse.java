/*
 * Converts the login reply between JCE bytes and fields: readFrom decodes tags 0 to 5 into the
 * fields and writeTo encodes them under the same tags. The nested result is decoded through the
 * static cache_stResult template. Every read is optional, so a missing tag does not stop the
 * decode.
 */
package com.tencent.mtt.game.base.impl.wup.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;

/**
 *
 * 登录应答
 *
 */
public final class QBGameCenterLoginResponse extends com.taf.JceStruct 
{

	public QBGameCenterLoginResponse() {
	}

	// 结果
	public QBGameCenterResult stResult = null;

	// 有效期（秒）
	public int iExpireIn = 0;

	// QB openid
	public String sQBOpenid = "";

	// QB openkey
	public String sQBOpenKey = "";

	// 刷新票据
	public String sRefreshToken = "";

	// 应答签名
	public String sRspSig = "";

	public void readFrom(JceInputStream _is) {
		// The template is built on the first decode and then shared by every later read on any
		// instance.
		if (cache_stResult == null) {
			cache_stResult = new QBGameCenterResult();
		}
		this.stResult = (QBGameCenterResult) _is.read(cache_stResult, 0, false);
		this.iExpireIn = _is.read(this.iExpireIn, 1, false);
		this.sQBOpenid = _is.readString(2, false);
		this.sQBOpenKey = _is.readString(3, false);
		this.sRefreshToken = _is.readString(4, false);
		this.sRspSig = _is.readString(5, false);
	}

	public void writeTo(JceOutputStream _os) {
		// A null reference is skipped on write, but the int at tag 1 has no null state and is
		// always written, 0 when unset.
		if (null != this.stResult) {
			_os.write(this.stResult, 0);
		}
		_os.write(this.iExpireIn, 1);
		if (null != this.sQBOpenid) {
			_os.write(this.sQBOpenid, 2);
		}
		if (null != this.sQBOpenKey) {
			_os.write(this.sQBOpenKey, 3);
		}
		if (null != this.sRefreshToken) {
			_os.write(this.sRefreshToken, 4);
		}
		if (null != this.sRspSig) {
			_os.write(this.sRspSig, 5);
		}
	}

	static QBGameCenterResult cache_stResult;

}
