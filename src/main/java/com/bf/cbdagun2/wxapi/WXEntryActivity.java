/*
 * Receives callbacks from the WeChat SDK: onCreate builds an API handle and gives it the launching
 * intent, and the SDK then calls onReq or onResp on this activity. Only a response with errCode 0
 * reports completion through SysFunc.ShareFinish(0).
 */
package com.bf.cbdagun2.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.bf.sysfunc.SysFunc;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	private static IWXAPI wxApi;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
		wxApi.handleIntent(getIntent(), this);
	}
	
	@Override
	public void onReq(BaseReq req) {
		switch (req.getType()) {
		default:
			break;
		}
	}

	@Override
	public void onResp(BaseResp resp) {
		// Runs before the switch, so the activity closes whatever the result.
		finish();
		switch (resp.errCode) {
		case 0:
			SysFunc.ShareFinish(0);
			break;
		default:
			break;
		}
	}
}
