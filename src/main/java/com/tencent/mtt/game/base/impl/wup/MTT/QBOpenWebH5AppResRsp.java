/*
 * Holds the reply to a resource package request as JCE tags 0 to 2: result code, message and the
 * nested package info. readFrom decodes the package info through a static template created on the
 * first call.
 */
package com.tencent.mtt.game.base.impl.wup.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;

/**
 *
 * H5资源包应答
 *
 */
public final class QBOpenWebH5AppResRsp extends com.taf.JceStruct 
{

	public QBOpenWebH5AppResRsp() {
	}

	// 结果码，0为成功
	public int iResult = 0;

	// 结果描述
	public String sMessage = "";

	// 资源包信息
	public QBOpenWebResInfo stResInfo = null;

	public void readFrom(JceInputStream _is) {
		this.iResult = _is.read(this.iResult, 0, false);
		this.sMessage = _is.readString(1, false);
		if (cache_stResInfo == null) {
			cache_stResInfo = new QBOpenWebResInfo();
		}
		this.stResInfo = (QBOpenWebResInfo) _is.read(cache_stResInfo, 2, false);
	}

	public void writeTo(JceOutputStream _os) {
		_os.write(this.iResult, 0);
		if (null != this.sMessage) {
			_os.write(this.sMessage, 1);
		}
		// A null package info simply leaves tag 2 out of the stream.
		if (null != this.stResInfo) {
			_os.write(this.stResInfo, 2);
		}
	}

	static QBOpenWebResInfo cache_stResInfo;

}
