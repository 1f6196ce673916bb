/*
 * Holds one generic result value: XmlUtils copies the text of the root's "Return" child element
 * into the public Return field, as named by getNodes.
 */
package com.zaldevel.xmlparser;

import java.io.Serializable;

/**
 * 通用返回值解析
 */
public class XmlGetReturn extends BaseEntity implements Serializable {
	private static final long serialVersionUID = 3310563826142230101L;
	//返回值
	public String Return;

	public XmlGetReturn() {
	}

	@Override
	public String getXML() {
		return null;
	}

	@Override
	public String[] getNodes() {
		return new String[] {
				"Return"
		};
	}
}
