/*
 * Stand-in for the host's shared MTT JCE struct of the id center (getQBId), written like the plug-in's own
 * structs in com.tencent.mtt.game.base.impl.wup.MTT.
 */
package MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;

/**
 *
 * 账号ID
 *
 */
public final class IDCenterIdStruct extends com.taf.JceStruct 
{

	public IDCenterIdStruct() {
	}

	// 账号
	public String id = "";

	// 账号类型：1 QQ，2 微信
	public int type = 0;

	public void readFrom(JceInputStream _is) {
		this.id = _is.readString(0, false);
		this.type = _is.read(this.type, 1, false);
	}

	public void writeTo(JceOutputStream _os) {
		if (null != this.id) {
			_os.write(this.id, 0);
		}
		_os.write(this.type, 1);
	}


}
