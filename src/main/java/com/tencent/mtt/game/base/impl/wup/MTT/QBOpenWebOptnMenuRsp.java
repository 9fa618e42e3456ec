/*
 * Holds the optional menu reply as JCE tags 0 to 2: a result code, a message, and a list of menu
 * entries decoded as QBOpenWebMenuInfo.
 */
package com.tencent.mtt.game.base.impl.wup.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import java.util.ArrayList;

/**
 *
 * 可选菜单应答
 *
 */
public final class QBOpenWebOptnMenuRsp extends com.taf.JceStruct 
{

	public QBOpenWebOptnMenuRsp() {
	}

	// 结果码
	public int iResult = 0;

	// 结果描述
	public String sMessage = "";

	// 菜单列表
	public ArrayList<QBOpenWebMenuInfo> vMenuList = null;

	public void readFrom(JceInputStream _is) {
		this.iResult = _is.read(this.iResult, 0, false);
		this.sMessage = _is.readString(1, false);
		// The static list template holds one blank entry only so the stream learns the element
		// type. It is built on the first decode and shared after that.
		if (cache_vMenuList == null) {
			cache_vMenuList = new ArrayList<QBOpenWebMenuInfo>();
			cache_vMenuList.add(new QBOpenWebMenuInfo());
		}
		this.vMenuList = _is.read(cache_vMenuList, 2, false);
	}

	public void writeTo(JceOutputStream _os) {
		_os.write(this.iResult, 0);
		if (null != this.sMessage) {
			_os.write(this.sMessage, 1);
		}
		if (null != this.vMenuList) {
			_os.write(this.vMenuList, 2);
		}
	}

	static ArrayList<QBOpenWebMenuInfo> cache_vMenuList;

}
