/*
 * Describes one H5 operation slot: protocol version, operation type, title, URL, icon and end
 * stamp, as a Jce struct with tags 0 to 5.
 */
package com.tencent.mtt.game.base.impl.wup.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;

/**
 *
 * H5运营位配置
 *
 */
public final class H5OperateInfo extends com.taf.JceStruct 
{

	public H5OperateInfo() {
	}
	
	public H5OperateInfo(int iVerson, int eH5OperateType, String sTitle, String sUrl, String sIcon, long lEndStamp) {
		this.iVerson = iVerson;
		this.eH5OperateType = eH5OperateType;
		this.sTitle = sTitle;
		this.sUrl = sUrl;
		this.sIcon = sIcon;
		this.lEndStamp = lEndStamp;
	}

	// 协议版本号
	public int iVerson = 0;

	// 运营类型
	public int eH5OperateType = 0;

	// 标题
	public String sTitle = "";

	// URL
	public String sUrl = "";

	// 图片
	public String sIcon = "";

	// 结束时间
	public long lEndStamp = 0L;

	/**
	 * Tags 0 to 4 must be present; only lEndStamp at tag 5 may be missing from the stream.
	 */
	public void readFrom(JceInputStream _is) {
		this.iVerson = _is.read(this.iVerson, 0, true);
		this.eH5OperateType = _is.read(this.eH5OperateType, 1, true);
		this.sTitle = _is.readString(2, true);
		this.sUrl = _is.readString(3, true);
		this.sIcon = _is.readString(4, true);
		this.lEndStamp = _is.read(this.lEndStamp, 5, false);
	}

	/**
	 * All six fields are written, including lEndStamp, whose read is optional, so encoded data
	 * always carries tag 5.
	 */
	public void writeTo(JceOutputStream _os) {
		_os.write(this.iVerson, 0);
		_os.write(this.eH5OperateType, 1);
		_os.write(this.sTitle, 2);
		_os.write(this.sUrl, 3);
		_os.write(this.sIcon, 4);
		_os.write(this.lEndStamp, 5);
	}

	static int cache_eH5OperateType;

}
