/*
 * Carries one user who gave a like, as seventeen text fields that getNodes lists in declaration
 * order. Profile data such as rank, birthday, signature and city sits beside counts (MyIntegral,
 * MyFans, MyFriend) and flags (Enable, IfFriend, IfSendWealth). All of them are strings, and
 * getXML gives null.
 */
package data.entity;

import com.zaldevel.xmlparser.BaseEntity;

import java.io.Serializable;

/**
 * 赞解析类
 */
public class XmlPraiseList  extends BaseEntity implements Serializable{
	private static final long serialVersionUID = 2212588762725501000L;
	//系统ID
	public String SysID;
	//朋友ID
	public String FriendID;
	//朋友名称
	public String FriendName;
	//用户等级
	public String UserRank;
	//出生年月
	public String Birthday;
	//性别
	public String Sex;
	//签名
	public String Signature;
	//城市ID
	public String CityID;
	//拼音
	public String Pym;
	//头像
	public String HeadImgUrl;
	//可用
	public String Enable;
	//积分
	public String MyIntegral;
	//我的粉丝
	public String MyFans;
	//我的好友
	public String MyFriend;
	//好友
	public String IfFriend;
	//创建时间
	public String CreateTime;
	//是否赠送福币
	public String IfSendWealth;
	
    public XmlPraiseList() {
    }
    
    @Override
    public String getXML() {
        return null;
    }
    
    @Override
    public String[] getNodes() {
        return new String[] {
                "SysID" , "FriendID" , "FriendName" , "UserRank" , "Birthday" , "Sex" , "Signature" ,
                "CityID" , "Pym" , "HeadImgUrl" , "Enable" , "MyIntegral" , "MyFans" , "MyFriend", 
                "IfFriend" , "CreateTime" , "IfSendWealth"
        };
    }

}
