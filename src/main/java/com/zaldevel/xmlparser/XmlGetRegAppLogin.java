/*
 * Login reply model filled from the node names in getNodes. LoginActivity checks SysID, and
 * BaseApplication.SaveUserMember stores all five fields.
 */
package com.zaldevel.xmlparser;

import java.io.Serializable;

/**
 * 用户登录/会员信息解析
 */
public class XmlGetRegAppLogin extends BaseEntity implements Serializable {
	private static final long serialVersionUID = 3310563826142230103L;
	//用户标识，"0"为登录失败
	public String SysID;
	//用户名
	public String UserName;
	//用户级别 1-非会员
	public String UserRank;
	//当期会员 T-是 I-否
	public String TheIssue;
	//是否已赠币
	public String IfSendWealth;

	public XmlGetRegAppLogin() {
	}

	@Override
	public String getXML() {
		return null;
	}

	@Override
	public String[] getNodes() {
		// Each name must match its public field's spelling exactly.
		return new String[] {
				"SysID" , "UserName" , "UserRank" , "TheIssue" , "IfSendWealth"
		};
	}
}
