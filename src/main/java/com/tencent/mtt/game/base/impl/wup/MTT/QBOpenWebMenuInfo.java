/*
 * Holds one menu entry as JCE tags 0 to 4: action type, menu type, expiry time, parameter and
 * display text. It is the element type of the menu list in the optional menu reply.
 */
package com.tencent.mtt.game.base.impl.wup.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;

/**
 *
 * 菜单项
 *
 */
public final class QBOpenWebMenuInfo extends com.taf.JceStruct 
{

	public QBOpenWebMenuInfo() {
	}

	// 动作类型
	public int eActionType = 0;

	// 菜单类型
	public int eMenuType = 0;

	// 过期时间
	public long lExpireTime = 0L;

	// 参数
	public String sParam = "";

	// 显示文字
	public String sShowText = "";

	public void readFrom(JceInputStream _is) {
		this.eActionType = _is.read(this.eActionType, 0, false);
		this.eMenuType = _is.read(this.eMenuType, 1, false);
		this.lExpireTime = _is.read(this.lExpireTime, 2, false);
		this.sParam = _is.readString(3, false);
		this.sShowText = _is.readString(4, false);
	}

	public void writeTo(JceOutputStream _os) {
		// The two ints and the long are written on every call, so only the strings can be absent
		// from the stream.
		_os.write(this.eActionType, 0);
		_os.write(this.eMenuType, 1);
		_os.write(this.lExpireTime, 2);
		if (null != this.sParam) {
			_os.write(this.sParam, 3);
		}
		if (null != this.sShowText) {
			_os.write(this.sShowText, 4);
		}
	}


}
