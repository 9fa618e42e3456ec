/*
 * Request for a circle's basic information: a GPReqHead at tag 0 plus source, game ID and channel
 * strings at tags 1 to 3, all required on read and all written unconditionally.
 */
package com.tencent.mtt.game.base.impl.wup.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;

/**
 *
 * 查询圈子基础信息
 *
 */
public final class CircleConfigDetailReq extends com.taf.JceStruct 
{

	public CircleConfigDetailReq() {
	}
	
	public CircleConfigDetailReq(GPReqHead stReqHead, String sSource, String sGameId, String sChannel) {
		this.stReqHead = stReqHead;
		this.sSource = sSource;
		this.sGameId = sGameId;
		this.sChannel = sChannel;
	}

	// 请求头
	public GPReqHead stReqHead = null;

	// 请求源
	public String sSource = "";

	// 游戏ID
	public String sGameId = "";

	// 渠道ID
	public String sChannel = "";

	public void readFrom(JceInputStream _is) {
		// The static cache_stReqHead is created on the first read and reused by every instance as
		// the template telling the reader which struct type tag 0 holds.
		if (cache_stReqHead == null) {
			cache_stReqHead = new GPReqHead();
		}
		this.stReqHead = (GPReqHead) _is.read(cache_stReqHead, 0, true);
		this.sSource = _is.readString(1, true);
		this.sGameId = _is.readString(2, true);
		this.sChannel = _is.readString(3, true);
	}

	public void writeTo(JceOutputStream _os) {
		_os.write(this.stReqHead, 0);
		_os.write(this.sSource, 1);
		_os.write(this.sGameId, 2);
		_os.write(this.sChannel, 3);
	}

	static GPReqHead cache_stReqHead;

}
