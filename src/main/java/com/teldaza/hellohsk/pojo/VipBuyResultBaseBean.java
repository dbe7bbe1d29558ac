/*
 * Wraps one VipBuyResultBean under the Result field beside BaseBean's fields, with a plain getter
 * and setter.
 */
package com.teldaza.hellohsk.pojo;

public class VipBuyResultBaseBean extends BaseBean {
	private static final long serialVersionUID = 1L;
	private VipBuyResultBean Result;

	public VipBuyResultBean getResult() {
		return Result;
	}

	public void setResult(VipBuyResultBean result) {
		Result = result;
	}

}
