/*
 * Holds the description of an H5 app as JCE tags 0 to 7 and is nested at tag 2 of the H5 app
 * description reply. The two byte fields, engine type and orientation, are written on every call.
 * The six strings are written only when non-null, and each read is optional.
 */
package com.tencent.mtt.game.base.impl.wup.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;

/**
 *
 * H5应用描述
 *
 */
public final class QBOpenWebH5AppDesc extends com.taf.JceStruct 
{

	public QBOpenWebH5AppDesc() {
	}

	// 引擎类型
	public byte cEngineName = 0;

	// 引擎名
	public String sEngineName = "";

	// 屏幕方向，1为横屏
	public byte cOrientation = 0;

	// 应用名
	public String sAppName = "";

	// 图标地址
	public String sLogoUrl = "";

	// 打开地址
	public String sOpenUrl = "";

	// 运行地址
	public String sAppUrl = "";

	// 扩展信息
	public String sExt = "";

	public void readFrom(JceInputStream _is) {
		this.cEngineName = _is.read(this.cEngineName, 0, false);
		this.sEngineName = _is.readString(1, false);
		this.cOrientation = _is.read(this.cOrientation, 2, false);
		this.sAppName = _is.readString(3, false);
		this.sLogoUrl = _is.readString(4, false);
		this.sOpenUrl = _is.readString(5, false);
		this.sAppUrl = _is.readString(6, false);
		this.sExt = _is.readString(7, false);
	}

	public void writeTo(JceOutputStream _os) {
		// A byte has no null state, so the engine type and orientation are always present in the
		// encoded stream, 0 when never set.
		_os.write(this.cEngineName, 0);
		if (null != this.sEngineName) {
			_os.write(this.sEngineName, 1);
		}
		_os.write(this.cOrientation, 2);
		if (null != this.sAppName) {
			_os.write(this.sAppName, 3);
		}
		if (null != this.sLogoUrl) {
			_os.write(this.sLogoUrl, 4);
		}
		if (null != this.sOpenUrl) {
			_os.write(this.sOpenUrl, 5);
		}
		if (null != this.sAppUrl) {
			_os.write(this.sAppUrl, 6);
		}
		if (null != this.sExt) {
			_os.write(this.sExt, 7);
		}
	}


}
