/*
 * Stand-in for the host's shared MTT JCE struct of the id center (getQBId), written like the plug-in's own
 * structs in com.tencent.mtt.game.base.impl.wup.MTT.
 */
package MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;

/**
 *
 * ID中心结果
 *
 */
public final class IDCenterResult extends com.taf.JceStruct 
{

	public IDCenterResult() {
	}

	// 结果码，200为成功
	public int code = 0;

	// 结果描述
	public String message = "";

	public void readFrom(JceInputStream _is) {
		this.code = _is.read(this.code, 0, false);
		this.message = _is.readString(1, false);
	}

	public void writeTo(JceOutputStream _os) {
		_os.write(this.code, 0);
		if (null != this.message) {
			_os.write(this.message, 1);
		}
	}


}
