/*
 * Holds one circle's configuration (name, images, owner details, package binding and links) and
 * encodes it as a Jce struct. readFrom and writeTo use the same tags, 0 to 15, in field order, and
 * every tag is read as optional. Data written by either side is read through these tag numbers, so
 * changing a tag or a field's type breaks decoding of existing data.
 */
package com.tencent.mtt.game.base.impl.wup.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;

/**
 *
 * 圈子信息
 *
 */
public final class CircleConfig extends com.taf.JceStruct 
{

	public CircleConfig() {
	}
	
	/**
	 * Arguments follow tag order 0 to 15, with hadBind at tag 10 as the only int.
	 */
	public CircleConfig(String name, String avatar, String owner, String intro, String bgImg, String packageName, String bindResId, String createTime, String modifiedBy, String remark, int hadBind, String gameName, String ownerQq, String ownerAvatar, String articleUrl, String bbsUrl) {
		this.name = name;
		this.avatar = avatar;
		this.owner = owner;
		this.intro = intro;
		this.bgImg = bgImg;
		this.packageName = packageName;
		this.bindResId = bindResId;
		this.createTime = createTime;
		this.modifiedBy = modifiedBy;
		this.remark = remark;
		this.hadBind = hadBind;
		this.gameName = gameName;
		this.ownerQq = ownerQq;
		this.ownerAvatar = ownerAvatar;
		this.articleUrl = articleUrl;
		this.bbsUrl = bbsUrl;
	}

	// 圈子名字
	public String name = "";

	// 头像LOGO
	public String avatar = "";

	// 圈主
	public String owner = "";

	// 简介
	public String intro = "";

	// 背景图
	public String bgImg = "";

	// 关联PKG
	public String packageName = "";

	// 资源ID
	public String bindResId = "";

	// 创建时间
	public String createTime = "";

	// 最后一次被谁修改了信息
	public String modifiedBy = "";

	// 备注
	public String remark = "";

	// 是否已经关联
	public int hadBind = 0;

	// 根据包名对应的应用
	public String gameName = "";

	// 圈主QQ
	public String ownerQq = "";

	// 圈主头像
	public String ownerAvatar = "";

	// 资讯地址
	public String articleUrl = "";

	// BBS地址，URL
	public String bbsUrl = "";

	/**
	 * Every read passes false for required, so a stream missing any tag still decodes; the int
	 * read takes the current hadBind, 0 by default, to select the int overload.
	 */
	public void readFrom(JceInputStream _is) {
		this.name = _is.readString(0, false);
		this.avatar = _is.readString(1, false);
		this.owner = _is.readString(2, false);
		this.intro = _is.readString(3, false);
		this.bgImg = _is.readString(4, false);
		this.packageName = _is.readString(5, false);
		this.bindResId = _is.readString(6, false);
		this.createTime = _is.readString(7, false);
		this.modifiedBy = _is.readString(8, false);
		this.remark = _is.readString(9, false);
		this.hadBind = _is.read(this.hadBind, 10, false);
		this.gameName = _is.readString(11, false);
		this.ownerQq = _is.readString(12, false);
		this.ownerAvatar = _is.readString(13, false);
		this.articleUrl = _is.readString(14, false);
		this.bbsUrl = _is.readString(15, false);
	}

	/**
	 * Null strings are skipped, leaving their tags absent from the output. hadBind is a primitive
	 * and is always written, so even an instance whose strings are all null encodes tag 10.
	 */
	public void writeTo(JceOutputStream _os) {
		if (null != this.name) {
			_os.write(this.name, 0);
		}
		if (null != this.avatar) {
			_os.write(this.avatar, 1);
		}
		if (null != this.owner) {
			_os.write(this.owner, 2);
		}
		if (null != this.intro) {
			_os.write(this.intro, 3);
		}
		if (null != this.bgImg) {
			_os.write(this.bgImg, 4);
		}
		if (null != this.packageName) {
			_os.write(this.packageName, 5);
		}
		if (null != this.bindResId) {
			_os.write(this.bindResId, 6);
		}
		if (null != this.createTime) {
			_os.write(this.createTime, 7);
		}
		if (null != this.modifiedBy) {
			_os.write(this.modifiedBy, 8);
		}
		if (null != this.remark) {
			_os.write(this.remark, 9);
		}
		_os.write(this.hadBind, 10);
		if (null != this.gameName) {
			_os.write(this.gameName, 11);
		}
		if (null != this.ownerQq) {
			_os.write(this.ownerQq, 12);
		}
		if (null != this.ownerAvatar) {
			_os.write(this.ownerAvatar, 13);
		}
		if (null != this.articleUrl) {
			_os.write(this.articleUrl, 14);
		}
		if (null != this.bbsUrl) {
			_os.write(this.bbsUrl, 15);
		}
	}

	
}
