// Stands in for the WeChat SDK's pay request: the fields the app fills in before sending it.
package wxmodel;

public class WxPayRequest {

	public String appId;
	public String partnerId;
	public String prepayId;
	public String packageValue;
	public String nonceStr;
	public String timeStamp;
	public String sign;
}
