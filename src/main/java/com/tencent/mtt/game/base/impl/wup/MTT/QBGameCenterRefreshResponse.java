/*
 * Holds the refresh reply as JCE tags 0 to 3: the nested result, the lifetime in seconds, the new
 * open key and the reply signature. Both methods use the same tags.
 */
package com.tencent.mtt.game.base.impl.wup.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;

/**
 *
 * 刷新票据应答
 *
 */
public final class QBGameCenterRefreshResponse extends com.taf.JceStruct 
{

	public QBGameCenterRefreshResponse() {
	}

	// 结果
	public QBGameCenterResult stResult = null;

	// 有效期（秒）
	public int iExpireIn = 0;

	// QB openkey
	public String sQBOpenKey = "";

	// 应答签名
	public String sRspSig = "";

	public void readFrom(JceInputStream _is) {
		if (cache_stResult == null) {
			cache_stResult = new QBGameCenterResult();
		}
		this.stResult = (QBGameCenterResult) _is.read(cache_stResult, 0, false);
		// The current value is passed as the fallback, so a reply without tag 1 leaves the expiry
		// unchanged, which is 0 on a fresh object.
		this.iExpireIn = _is.read(this.iExpireIn, 1, false);
		this.sQBOpenKey = _is.readString(2, false);
		this.sRspSig = _is.readString(3, false);
	}

	public void writeTo(JceOutputStream _os) {
		if (null != this.stResult) {
			_os.write(this.stResult, 0);
		}
		_os.write(this.iExpireIn, 1);
		if (null != this.sQBOpenKey) {
			_os.write(this.sQBOpenKey, 2);
		}
		if (null != this.sRspSig) {
			_os.write(this.sRspSig, 3);
		}
	}

	static QBGameCenterResult cache_stResult;

}
