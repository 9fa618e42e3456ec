/*
 * Holds a result code and a message as JCE tags 0 and 1. It is nested at tag 0 of both the login
 * reply and the refresh reply, where it is read through a static template.
 */
package com.tencent.mtt.game.base.impl.wup.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;

/**
 *
 * 游戏中心结果
 *
 */
public final class QBGameCenterResult extends com.taf.JceStruct 
{

	public QBGameCenterResult() {
	}

	// 结果码，0为成功
	public int iResult = 0;

	// 结果描述
	public String sMessage = "";

	public void readFrom(JceInputStream _is) {
		this.iResult = _is.read(this.iResult, 0, false);
		this.sMessage = _is.readString(1, false);
	}

	public void writeTo(JceOutputStream _os) {
		_os.write(this.iResult, 0);
		if (null != this.sMessage) {
			_os.write(this.sMessage, 1);
		}
	}


}
