// Stand-in for the WeChat SDK's PayReq (WeChat pay, not available here): the payment request.
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class PayReq extends BaseReq {

	public String appId;
	public String partnerId;
	public String prepayId;
	public String packageValue;
	public String nonceStr;
	public String timeStamp;
	public String sign;

	/** 5: the type the app's callbacks take for a payment. */
	@Override
	public int getType() {
		return 5;
	}
}
