// Stand-in for the ShengPay express payment library's order value
// com.shengpay.express.smc.vo.OrderInfo, which no registry serves: the order fields, the text
// that is signed and the JSON handed to the client screen.
package com.shengpay.express.smc.vo;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class OrderInfo {
	private final Map<String, String> fields = new LinkedHashMap<String, String>();
	private String signType;
	private String signMsg;

	public void setCharset(String value) { fields.put("charset", value); }
	public void setMerchantNo(String value) { fields.put("merchantNo", value); }
	public void setMerchantOrderNo(String value) { fields.put("merchantOrderNo", value); }
	public void setProductName(String value) { fields.put("productName", value); }
	public void setProductDesc(String value) { fields.put("productDesc", value); }
	public void setCurrency(String value) { fields.put("currency", value); }
	public void setAmount(String value) { fields.put("amount", value); }
	public void setRequestTime(String value) { fields.put("requestTime", value); }
	public void setOutMemberId(String value) { fields.put("outMemberId", value); }
	public void setOutMemberRegistTime(String value) { fields.put("outMemberRegistTime", value); }
	public void setOutMemberRegistIP(String value) { fields.put("outMemberRegistIP", value); }
	public void setOutMemberVerifyStatus(String value) { fields.put("outMemberVerifyStatus", value); }
	public void setOutMemberName(String value) { fields.put("outMemberName", value); }
	public void setOutMemberMobile(String value) { fields.put("outMemberMobile", value); }
	public void setNotifyUrl(String value) { fields.put("notifyUrl", value); }
	public void setUserIP(String value) { fields.put("userIP", value); }
	public void setSignType(String value) { signType = value; }
	public void setSignMsg(String value) { signMsg = value; }

	/** The field values in the order they were set, null ones left out, joined as they are signed. */
	public String getSignOriginal() {
		StringBuilder sb = new StringBuilder();
		for (String value : fields.values()) {
			if (value != null) {
				sb.append(value);
			}
		}
		if (signType != null) {
			sb.append(signType);
		}
		return sb.toString();
	}

	public JSONObject getOrderJson() {
		JSONObject json = new JSONObject();
		try {
			for (Map.Entry<String, String> e : fields.entrySet()) {
				json.put(e.getKey(), e.getValue() == null ? "" : e.getValue());
			}
			json.put("signType", signType == null ? "" : signType);
			json.put("signMsg", signMsg == null ? "" : signMsg);
		} catch (JSONException e) {
			// put only fails for a null key, which never happens here
		}
		return json;
	}
}
