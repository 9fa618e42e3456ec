/*
 * Stand-in for the host's shared MTT JCE struct of the id center (getQBId), written like the plug-in's own
 * structs in com.tencent.mtt.game.base.impl.wup.MTT.
 */
package MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 *
 * 查询qbid请求
 *
 */
public final class QBIdRequest extends com.taf.JceStruct 
{

	public QBIdRequest() {
	}

	// 账号ID
	public IDCenterIdStruct idInfo = null;

	// 按票据类型的票据
	public Map<Integer, IDCenterTokenStruct> tokens = null;

	public void readFrom(JceInputStream _is) {
		if (cache_idInfo == null) {
			cache_idInfo = new IDCenterIdStruct();
		}
		this.idInfo = (IDCenterIdStruct) _is.read(cache_idInfo, 0, false);
		if (cache_tokens == null) {
			cache_tokens = new HashMap<Integer, IDCenterTokenStruct>();
			cache_tokens.put(0, new IDCenterTokenStruct());
		}
		this.tokens = _is.read(cache_tokens, 1, false);
	}

	public void writeTo(JceOutputStream _os) {
		if (null != this.idInfo) {
			_os.write(this.idInfo, 0);
		}
		if (null != this.tokens) {
			_os.write(this.tokens, 1);
		}
	}

	static IDCenterIdStruct cache_idInfo;
	static Map<Integer, IDCenterTokenStruct> cache_tokens;

}
