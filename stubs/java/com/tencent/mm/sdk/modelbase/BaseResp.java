// Stand-in for the WeChat SDK's BaseResp (WeChat pay and share, not available here); the stand-in
// never sends one, as WeChat is not installed.
package com.tencent.mm.sdk.modelbase;

public class BaseResp {

	public interface ErrCode {
		int ERR_OK = 0;
		int ERR_USER_CANCEL = -2;
		int ERR_AUTH_DENIED = -4;
	}

	public int errCode;

	public int getType() {
		return 0;
	}
}
