// Stand-in for the WeChat SDK: WeChat's answer, 0 being success.
package com.tencent.mm.sdk.openapi;

public class BaseResp {
	public int errCode;
}
