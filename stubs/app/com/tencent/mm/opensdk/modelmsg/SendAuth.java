// Stand-in for the WeChat open SDK's sign-in request and answer (type 1).
package com.tencent.mm.opensdk.modelmsg;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public class SendAuth {
	public static final int TYPE = 1;

	public static class Req extends BaseReq {
		public String scope;
		public String state;

		@Override
		public int getType() {
			return TYPE;
		}
	}

	public static class Resp extends BaseResp {
		public String code;

		@Override
		public int getType() {
			return TYPE;
		}
	}
}
