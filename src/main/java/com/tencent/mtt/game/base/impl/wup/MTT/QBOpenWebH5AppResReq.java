/*
 * Holds the request for a named H5 resource package as JCE tags 0 to 2: app id, local resource
 * version and resource name. The version int is always written, 0 when unset, while null strings
 * are left out.
 */
package com.tencent.mtt.game.base.impl.wup.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;

/**
 *
 * H5资源包请求
 *
 */
public final class QBOpenWebH5AppResReq extends com.taf.JceStruct 
{

	public QBOpenWebH5AppResReq() {
	}

	// 应用ID
	public String sAppId = "";

	// 本地资源版本
	public int iLocalResVer = 0;

	// 资源名
	public String sResName = "";

	public void readFrom(JceInputStream _is) {
		this.sAppId = _is.readString(0, false);
		this.iLocalResVer = _is.read(this.iLocalResVer, 1, false);
		this.sResName = _is.readString(2, false);
	}

	public void writeTo(JceOutputStream _os) {
		if (null != this.sAppId) {
			_os.write(this.sAppId, 0);
		}
		_os.write(this.iLocalResVer, 1);
		if (null != this.sResName) {
			_os.write(this.sResName, 2);
		}
	}


}
