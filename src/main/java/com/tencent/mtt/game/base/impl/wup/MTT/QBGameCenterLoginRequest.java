/*
 * A JCE login request at tags 0 to 9: app id, URL, app data, qbid, account id, a list of
 * privileges, signature, two channels, and a QBGameCenterTokenVerify struct. readFrom and writeTo
 * walk the same tags in the same order. Each string defaults to empty, while the privilege list
 * and the token struct default to null. A field that is null on write is simply absent on the
 * wire, and every read treats its tag as optional.
 */
package com.tencent.mtt.game.base.impl.wup.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import java.util.ArrayList;

/**
 *
 * 登录请求
 *
 */
public final class QBGameCenterLoginRequest extends com.taf.JceStruct 
{

	public QBGameCenterLoginRequest() {
	}

	// 应用ID
	public String sAppid = "";

	// 游戏地址
	public String sURL = "";

	// 应用数据
	public String sAppData = "";

	// qbid
	public String sQBID = "";

	// 账号ID
	public String sID = "";

	// 申请的权限
	public ArrayList<String> vPrivilege = null;

	// 签名
	public String sSignature = "";

	// 渠道
	public String sChannel = "";

	// QB渠道
	public String sQBChannel = "";

	// 票据信息
	public QBGameCenterTokenVerify stTokenInfo = null;

	public void readFrom(JceInputStream _is) {
		this.sAppid = _is.readString(0, false);
		this.sURL = _is.readString(1, false);
		this.sAppData = _is.readString(2, false);
		this.sQBID = _is.readString(3, false);
		this.sID = _is.readString(4, false);
		// The shared list with one empty string serves as the element template, so the read at tag
		// 5 decodes strings.
		if (cache_vPrivilege == null) {
			cache_vPrivilege = new ArrayList<String>();
			cache_vPrivilege.add("");
		}
		this.vPrivilege = _is.read(cache_vPrivilege, 5, false);
		this.sSignature = _is.readString(6, false);
		this.sChannel = _is.readString(7, false);
		this.sQBChannel = _is.readString(8, false);
		// A single static QBGameCenterTokenVerify, shared by all instances, serves as the template
		// for the nested struct at tag 9. The cast below narrows the general struct the read
		// returns.
		if (cache_stTokenInfo == null) {
			cache_stTokenInfo = new QBGameCenterTokenVerify();
		}
		this.stTokenInfo = (QBGameCenterTokenVerify) _is.read(cache_stTokenInfo, 9, false);
	}

	public void writeTo(JceOutputStream _os) {
		if (null != this.sAppid) {
			_os.write(this.sAppid, 0);
		}
		if (null != this.sURL) {
			_os.write(this.sURL, 1);
		}
		if (null != this.sAppData) {
			_os.write(this.sAppData, 2);
		}
		if (null != this.sQBID) {
			_os.write(this.sQBID, 3);
		}
		if (null != this.sID) {
			_os.write(this.sID, 4);
		}
		// A null privilege list is left out. An empty list is still written under tag 5.
		if (null != this.vPrivilege) {
			_os.write(this.vPrivilege, 5);
		}
		if (null != this.sSignature) {
			_os.write(this.sSignature, 6);
		}
		if (null != this.sChannel) {
			_os.write(this.sChannel, 7);
		}
		if (null != this.sQBChannel) {
			_os.write(this.sQBChannel, 8);
		}
		if (null != this.stTokenInfo) {
			_os.write(this.stTokenInfo, 9);
		}
	}

	/**
	 * These templates are only ever used by readFrom, and each is created once on its first use.
	 */
	static ArrayList<String> cache_vPrivilege;
	static QBGameCenterTokenVerify cache_stTokenInfo;

}
