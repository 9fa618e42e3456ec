/*
 * Stand-in for the host's shared MTT JCE struct of the id center (getQBId), written like the plug-in's own
 * structs in com.tencent.mtt.game.base.impl.wup.MTT.
 */
package MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;

/**
 *
 * 查询qbid应答
 *
 */
public final class QBIdResponse extends com.taf.JceStruct 
{

	public QBIdResponse() {
	}

	// 结果
	public IDCenterResult result = null;

	// qbid
	public IDCenterIdStruct idInfo = null;

	public void readFrom(JceInputStream _is) {
		if (cache_result == null) {
			cache_result = new IDCenterResult();
		}
		this.result = (IDCenterResult) _is.read(cache_result, 0, false);
		if (cache_idInfo == null) {
			cache_idInfo = new IDCenterIdStruct();
		}
		this.idInfo = (IDCenterIdStruct) _is.read(cache_idInfo, 1, false);
	}

	public void writeTo(JceOutputStream _os) {
		if (null != this.result) {
			_os.write(this.result, 0);
		}
		if (null != this.idInfo) {
			_os.write(this.idInfo, 1);
		}
	}

	static IDCenterResult cache_result;
	static IDCenterIdStruct cache_idInfo;

}
