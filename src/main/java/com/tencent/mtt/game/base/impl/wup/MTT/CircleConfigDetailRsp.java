/*
 * Reply to CircleConfigDetailReq: a GPRspHead at tag 0 and the CircleConfig at tag 1, both
 * required on read and both written unconditionally.
 */
package com.tencent.mtt.game.base.impl.wup.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;

/**
 *
 * 查询圈子基础信息应答
 *
 */
public final class CircleConfigDetailRsp extends com.taf.JceStruct 
{

	public CircleConfigDetailRsp() {
	}
	
	public CircleConfigDetailRsp(GPRspHead stRspHead, CircleConfig circle) {
		this.stRspHead = stRspHead;
		this.circle = circle;
	}

	// 应答包头
	public GPRspHead stRspHead = null;

	// 圈子信息
	public CircleConfig circle = null;

	public void readFrom(JceInputStream _is) {
		// The static templates for both nested structs are created on the first read and reused by
		// every later read.
		if (cache_stRspHead == null) {
			cache_stRspHead = new GPRspHead();
		}
		this.stRspHead = (GPRspHead) _is.read(cache_stRspHead, 0, true);
		if (cache_circle == null) {
			cache_circle = new CircleConfig();
		}
		this.circle = (CircleConfig) _is.read(cache_circle, 1, true);
	}

	public void writeTo(JceOutputStream _os) {
		_os.write(this.stRspHead, 0);
		_os.write(this.circle, 1);
	}

	static GPRspHead cache_stRspHead;
	static CircleConfig cache_circle;

}
