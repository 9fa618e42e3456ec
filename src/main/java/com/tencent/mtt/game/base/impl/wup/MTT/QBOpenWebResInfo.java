/*
 * Holds resource package info as JCE tags 0 to 3: new version, package checksum, package address
 * and a valid flag. It is nested both in the H5 description reply and in the resource package
 * reply.
 */
package com.tencent.mtt.game.base.impl.wup.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;

/**
 *
 * 资源包信息
 *
 */
public final class QBOpenWebResInfo extends com.taf.JceStruct 
{

	public QBOpenWebResInfo() {
	}

	// 新资源版本
	public int iNewResVer = 0;

	// 资源包校验值
	public String sNewResZipMd5 = "";

	// 资源包地址
	public String sNewResZipUrl = "";

	// 有效标志
	public byte cValidFlag = 0;

	public void readFrom(JceInputStream _is) {
		this.iNewResVer = _is.read(this.iNewResVer, 0, false);
		this.sNewResZipMd5 = _is.readString(1, false);
		this.sNewResZipUrl = _is.readString(2, false);
		this.cValidFlag = _is.read(this.cValidFlag, 3, false);
	}

	public void writeTo(JceOutputStream _os) {
		_os.write(this.iNewResVer, 0);
		if (null != this.sNewResZipMd5) {
			_os.write(this.sNewResZipMd5, 1);
		}
		if (null != this.sNewResZipUrl) {
			_os.write(this.sNewResZipUrl, 2);
		}
		// The flag byte is written even when it is 0, so an unset flag still appears at tag 3.
		_os.write(this.cValidFlag, 3);
	}


}
