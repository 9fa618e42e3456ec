/*
 * A JCE struct for one price grade: a goods name, a grade id, a price and a rebate text, at tags 0
 * to 3. readFrom and writeTo must keep the same tag for each field, or values from the other side
 * land in the wrong field.
 */
package com.tencent.mtt.game.base.impl.wup.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;

/**
 *
 * 档位返利信息
 *
 */
public final class PaymentGradeRebateInfo extends com.taf.JceStruct 
{

	public PaymentGradeRebateInfo() {
	}

	// 商品名
	public String sGoodsName = "";

	// 档位ID
	public String sGradeId = "";

	// 价格
	public long iPrice = 0L;

	// 返利描述
	public String sRebatedesc = "";

	public void readFrom(JceInputStream _is) {
		this.sGoodsName = _is.readString(0, false);
		this.sGradeId = _is.readString(1, false);
		// The current value is passed in as the default the read returns when the optional tag 2
		// is absent.
		this.iPrice = _is.read(this.iPrice, 2, false);
		this.sRebatedesc = _is.readString(3, false);
	}

	public void writeTo(JceOutputStream _os) {
		if (null != this.sGoodsName) {
			_os.write(this.sGoodsName, 0);
		}
		if (null != this.sGradeId) {
			_os.write(this.sGradeId, 1);
		}
		// The long price is always written, even when it is 0. Only null strings are left out.
		_os.write(this.iPrice, 2);
		if (null != this.sRebatedesc) {
			_os.write(this.sRebatedesc, 3);
		}
	}


}
