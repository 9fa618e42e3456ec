/*
 * Holds the request for an H5 app description as JCE tags 0 to 2: app id, local resource version
 * and local tip time.
 */
package com.tencent.mtt.game.base.impl.wup.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;

/**
 *
 * H5应用描述请求
 *
 */
public final class QBOpenWebH5AppDescReq extends com.taf.JceStruct 
{

	public QBOpenWebH5AppDescReq() {
	}

	// 应用ID
	public String sAppId = "";

	// 本地资源版本
	public int iLocalResVer = 0;

	// 本地提示更新时间
	public long lLocalTime = 0L;

	public void readFrom(JceInputStream _is) {
		this.sAppId = _is.readString(0, false);
		this.iLocalResVer = _is.read(this.iLocalResVer, 1, false);
		this.lLocalTime = _is.read(this.lLocalTime, 2, false);
	}

	public void writeTo(JceOutputStream _os) {
		if (null != this.sAppId) {
			_os.write(this.sAppId, 0);
		}
		// The int and the long are always written, so a request left at its defaults sends version
		// 0 and time 0.
		_os.write(this.iLocalResVer, 1);
		_os.write(this.lLocalTime, 2);
	}


}
