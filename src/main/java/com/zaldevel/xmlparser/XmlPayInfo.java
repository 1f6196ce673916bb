/*
 * Carries payment details read from server XML. getNodes names four elements, and XmlUtils copies
 * each matching element's text into the public field of the same name; absent elements leave their
 * field null.
 */
package com.zaldevel.xmlparser;

import java.io.Serializable;

/**
 * 支付信息
 */
public class XmlPayInfo extends BaseEntity implements Serializable {
	private static final long serialVersionUID = 3310563826142230104L;
	//支付名称
	public String payName;
	//支付说明
	public String payRemark;
	//金额(元)
	public String payRMB;
	//订单号
	public String orderNo;

	public XmlPayInfo() {
	}

	@Override
	public String getXML() {
		return null;
	}

	@Override
	public String[] getNodes() {
		return new String[] {
				"payName" , "payRemark" , "payRMB" , "orderNo"
		};
	}
}
