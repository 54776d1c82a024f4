// Stand-in for the WeChat SDK's BaseReq (WeChat pay and share, not available here): the fields a
// request carries.
package com.tencent.mm.sdk.modelbase;

public class BaseReq {

	public String transaction;
	public String openId;

	public int getType() {
		return 0;
	}
}
