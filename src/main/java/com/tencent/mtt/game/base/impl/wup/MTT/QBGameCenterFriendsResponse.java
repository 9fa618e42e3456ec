/*
 * A JCE reply to the friend list request: a QBGameCenterResult at tag 0, the asking user's open id
 * at tag 1, and the friends' open ids at tag 2. The struct and the list start as null and stay out
 * of writeTo while they are null.
 */
package com.tencent.mtt.game.base.impl.wup.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import java.util.ArrayList;

/**
 *
 * 好友列表应答
 *
 */
public final class QBGameCenterFriendsResponse extends com.taf.JceStruct 
{

	public QBGameCenterFriendsResponse() {
	}

	// 结果
	public QBGameCenterResult stResult = null;

	// QB openid
	public String sQBOpenid = "";

	// 好友的QB openid
	public ArrayList<String> vQBOpenid = null;

	public void readFrom(JceInputStream _is) {
		if (cache_stResult == null) {
			cache_stResult = new QBGameCenterResult();
		}
		this.stResult = (QBGameCenterResult) _is.read(cache_stResult, 0, false);
		this.sQBOpenid = _is.readString(1, false);
		// The shared one-element list of an empty string tells the read that tag 2 holds strings.
		if (cache_vQBOpenid == null) {
			cache_vQBOpenid = new ArrayList<String>();
			cache_vQBOpenid.add("");
		}
		this.vQBOpenid = _is.read(cache_vQBOpenid, 2, false);
	}

	public void writeTo(JceOutputStream _os) {
		if (null != this.stResult) {
			_os.write(this.stResult, 0);
		}
		if (null != this.sQBOpenid) {
			_os.write(this.sQBOpenid, 1);
		}
		if (null != this.vQBOpenid) {
			_os.write(this.vQBOpenid, 2);
		}
	}

	/**
	 * The static templates are shared by every instance and filled lazily by the first readFrom.
	 */
	static QBGameCenterResult cache_stResult;
	static ArrayList<String> cache_vQBOpenid;

}
