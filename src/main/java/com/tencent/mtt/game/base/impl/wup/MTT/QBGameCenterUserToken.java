/*
 * Holds a token type and a token as JCE tags 0 and 1. writeTo always emits the type and skips a
 * null token, and readFrom accepts either tag being missing.
 */
package com.tencent.mtt.game.base.impl.wup.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;

/**
 *
 * 游戏中心用户票据
 *
 */
public final class QBGameCenterUserToken extends com.taf.JceStruct 
{

	public QBGameCenterUserToken() {
	}

	// 票据类型
	public int iType = 0;

	// 票据
	public String sToken = "";

	public void readFrom(JceInputStream _is) {
		this.iType = _is.read(this.iType, 0, false);
		this.sToken = _is.readString(1, false);
	}

	public void writeTo(JceOutputStream _os) {
		_os.write(this.iType, 0);
		if (null != this.sToken) {
			_os.write(this.sToken, 1);
		}
	}


}
