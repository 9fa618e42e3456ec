/*
 * Stand-in for the host's shared MTT JCE struct of the id center (getQBId), written like the plug-in's own
 * structs in com.tencent.mtt.game.base.impl.wup.MTT.
 */
package MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;

/**
 *
 * 账号票据
 *
 */
public final class IDCenterTokenStruct extends com.taf.JceStruct 
{

	public IDCenterTokenStruct() {
	}

	// 应用ID
	public String appId = "";

	// 票据
	public String token = "";

	public void readFrom(JceInputStream _is) {
		this.appId = _is.readString(0, false);
		this.token = _is.readString(1, false);
	}

	public void writeTo(JceOutputStream _os) {
		if (null != this.appId) {
			_os.write(this.appId, 0);
		}
		if (null != this.token) {
			_os.write(this.token, 1);
		}
	}


}
