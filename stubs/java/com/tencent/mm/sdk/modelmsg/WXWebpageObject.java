// Stand-in for the WeChat SDK's WXWebpageObject (WeChat share, not available here): a shared web
// page.
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject {

	public String webpageUrl;
}
