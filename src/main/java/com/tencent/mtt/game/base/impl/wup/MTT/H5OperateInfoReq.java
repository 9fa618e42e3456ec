/*
 * Request for a game's H5 operation configuration: a GPReqHead, the game ID and an MD5 string at
 * Jce tags 0 to 2.
 */
package com.tencent.mtt.game.base.impl.wup.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;

/**
 *
 * H5运营位配置请求
 *
 */
public final class H5OperateInfoReq extends com.taf.JceStruct 
{

	public H5OperateInfoReq() {
	}
	
	public H5OperateInfoReq(GPReqHead stReqHead, String sGameId, String sMd5) {
		this.stReqHead = stReqHead;
		this.sGameId = sGameId;
		this.sMd5 = sMd5;
	}

	// 请求头
	public GPReqHead stReqHead = null;

	// 游戏ID
	public String sGameId = "";

	// URL MD5值
	public String sMd5 = "";

	/**
	 * Header and game ID are required on read; the MD5 at tag 2 is optional and is written only
	 * when non-null.
	 */
	public void readFrom(JceInputStream _is) {
		// Static template created on the first read and shared by all instances, telling the
		// reader which struct type to decode at tag 0.
		if (cache_stReqHead == null) {
			cache_stReqHead = new GPReqHead();
		}
		this.stReqHead = (GPReqHead) _is.read(cache_stReqHead, 0, true);
		this.sGameId = _is.readString(1, true);
		this.sMd5 = _is.readString(2, false);
	}

	public void writeTo(JceOutputStream _os) {
		_os.write(this.stReqHead, 0);
		_os.write(this.sGameId, 1);
		if (null != this.sMd5) {
			_os.write(this.sMd5, 2);
		}
	}

	static GPReqHead cache_stReqHead;

}
