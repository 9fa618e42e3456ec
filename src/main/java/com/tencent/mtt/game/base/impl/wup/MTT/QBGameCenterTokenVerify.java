/*
 * Holds token check data as JCE tags 0 to 2: token type, token and owning app id. It is nested at
 * tag 7 of the refresh request. The type int is always written; a null string is left out.
 */
package com.tencent.mtt.game.base.impl.wup.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;

/**
 *
 * 游戏中心票据校验信息
 *
 */
public final class QBGameCenterTokenVerify extends com.taf.JceStruct 
{

	public QBGameCenterTokenVerify() {
	}

	// 票据类型
	public int iTokenType = 0;

	// 票据
	public String sToken = "";

	// 票据所属的应用ID
	public String sAppID = "";

	public void readFrom(JceInputStream _is) {
		this.iTokenType = _is.read(this.iTokenType, 0, false);
		this.sToken = _is.readString(1, false);
		this.sAppID = _is.readString(2, false);
	}

	public void writeTo(JceOutputStream _os) {
		_os.write(this.iTokenType, 0);
		if (null != this.sToken) {
			_os.write(this.sToken, 1);
		}
		if (null != this.sAppID) {
			_os.write(this.sAppID, 2);
		}
	}


}
