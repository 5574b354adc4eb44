// Stands in for the WeChat SDK's factory of its api object (payment service, not rebuilt).
package wxsdk;

import android.content.Context;

public class WxApiFactory {

	public static WxApi create(Context context, String appId) {
		return new WxApi(context);
	}
}
