/*
 * Holds the H5 app description reply as JCE tags 0 to 5: result code, message, the nested app
 * description, the main resource package, the load tips and a list of resource root addresses.
 * readFrom decodes each nested part through a static template built on first use. writeTo emits
 * only the non-null parts, so a reply holding only a code and a message encodes just tags 0 and 1.
 */
package com.tencent.mtt.game.base.impl.wup.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import java.util.ArrayList;

/**
 *
 * H5应用描述应答
 *
 */
public final class QBOpenWebH5AppDescRsp extends com.taf.JceStruct 
{

	public QBOpenWebH5AppDescRsp() {
	}

	// 结果码，0为成功
	public int iResult = 0;

	// 结果描述
	public String sMessage = "";

	// 应用描述
	public QBOpenWebH5AppDesc stH5AppDesc = null;

	// 主资源包
	public QBOpenWebResInfo stMainResInfo = null;

	// 加载提示
	public QBOpenWebTipsInfo stTipsInfo = null;

	// 资源根地址
	public ArrayList<String> vResRootUrl = null;

	public void readFrom(JceInputStream _is) {
		this.iResult = _is.read(this.iResult, 0, false);
		this.sMessage = _is.readString(1, false);
		if (cache_stH5AppDesc == null) {
			cache_stH5AppDesc = new QBOpenWebH5AppDesc();
		}
		this.stH5AppDesc = (QBOpenWebH5AppDesc) _is.read(cache_stH5AppDesc, 2, false);
		if (cache_stMainResInfo == null) {
			cache_stMainResInfo = new QBOpenWebResInfo();
		}
		this.stMainResInfo = (QBOpenWebResInfo) _is.read(cache_stMainResInfo, 3, false);
		if (cache_stTipsInfo == null) {
			cache_stTipsInfo = new QBOpenWebTipsInfo();
		}
		this.stTipsInfo = (QBOpenWebTipsInfo) _is.read(cache_stTipsInfo, 4, false);
		// The list template holds one empty string only to mark the element type as String.
		if (cache_vResRootUrl == null) {
			cache_vResRootUrl = new ArrayList<String>();
			cache_vResRootUrl.add("");
		}
		this.vResRootUrl = _is.read(cache_vResRootUrl, 5, false);
	}

	public void writeTo(JceOutputStream _os) {
		_os.write(this.iResult, 0);
		if (null != this.sMessage) {
			_os.write(this.sMessage, 1);
		}
		if (null != this.stH5AppDesc) {
			_os.write(this.stH5AppDesc, 2);
		}
		if (null != this.stMainResInfo) {
			_os.write(this.stMainResInfo, 3);
		}
		if (null != this.stTipsInfo) {
			_os.write(this.stTipsInfo, 4);
		}
		if (null != this.vResRootUrl) {
			_os.write(this.vResRootUrl, 5);
		}
	}

	/**
	 * These four templates are static, so every instance and every thread that decodes this type
	 * shares them.
	 */
	static QBOpenWebH5AppDesc cache_stH5AppDesc;
	static QBOpenWebResInfo cache_stMainResInfo;
	static QBOpenWebTipsInfo cache_stTipsInfo;
	static ArrayList<String> cache_vResRootUrl;

}
