/*
 * Holds the server-signed payment order string: XmlUtils copies the text of the root's "OrderInfo"
 * child into the public OrderInfo field.
 */
package com.zaldevel.xmlparser;

import java.io.Serializable;

/**
 * 支付宝订单解析（服务端已签名）
 */
public class XmlZfbPay extends BaseEntity implements Serializable {
	private static final long serialVersionUID = 3310563826142230105L;
	//签名后的订单串
	public String OrderInfo;

	public XmlZfbPay() {
	}

	@Override
	public String getXML() {
		return null;
	}

	@Override
	public String[] getNodes() {
		return new String[] {
				"OrderInfo"
		};
	}
}
