/*
 * App version reply model. getNodes lists its three public fields to fill, and getXML gives null.
 */
package com.zaldevel.xmlparser;

import java.io.Serializable;

/**
 * 应用版本解析
 */
public class XmlGetAppver extends BaseEntity implements Serializable {
	private static final long serialVersionUID = 3310563826142230102L;
	//版本名
	public String VerName;
	//下载地址
	public String DownUrl;
	//更新类型 1-提示升级
	public String UpdateType;

	public XmlGetAppver() {
	}

	@Override
	public String getXML() {
		return null;
	}

	@Override
	public String[] getNodes() {
		return new String[] {
				"VerName" , "DownUrl" , "UpdateType"
		};
	}
}
