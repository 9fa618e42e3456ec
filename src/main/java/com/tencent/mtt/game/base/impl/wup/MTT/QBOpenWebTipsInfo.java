/*
 * Holds load tips as JCE tags 0 and 1: a list of tip strings and the last update time. It is
 * nested at tag 4 of the H5 description reply.
 */
package com.tencent.mtt.game.base.impl.wup.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import java.util.ArrayList;

/**
 *
 * 加载提示
 *
 */
public final class QBOpenWebTipsInfo extends com.taf.JceStruct 
{

	public QBOpenWebTipsInfo() {
	}

	// 提示内容
	public ArrayList<String> vTipContent = null;

	// 最后更新时间
	public long lLatestUpdateTime = 0L;

	public void readFrom(JceInputStream _is) {
		// A one-element list holding an empty string serves as the static template that tells the
		// stream the element type.
		if (cache_vTipContent == null) {
			cache_vTipContent = new ArrayList<String>();
			cache_vTipContent.add("");
		}
		this.vTipContent = _is.read(cache_vTipContent, 0, false);
		this.lLatestUpdateTime = _is.read(this.lLatestUpdateTime, 1, false);
	}

	public void writeTo(JceOutputStream _os) {
		if (null != this.vTipContent) {
			_os.write(this.vTipContent, 0);
		}
		_os.write(this.lLatestUpdateTime, 1);
	}

	static ArrayList<String> cache_vTipContent;

}
