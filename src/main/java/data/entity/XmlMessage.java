/*
 * Carries one message as eleven text fields, which getNodes lists in declaration order. IfRead and
 * IfDelete are read and deleted flags kept as strings, and getXML gives null.
 */
package data.entity;

import com.zaldevel.xmlparser.BaseEntity;

import java.io.Serializable;

/**
 * 消息列表
 */
public class XmlMessage  extends BaseEntity implements Serializable{
	/**
	 * Equal to XmlForumList's value; serialization compares it only within one class.
	 */
	private static final long serialVersionUID = 2212588762725501008L;
	//消息ID
	public String SysID;
	//消息内容
	public String MContext;
	//是否已读
	public String IfRead;
	//是否已删除
	public String IfDelete;
	//朋友ID
	public String FriendID;
	//朋友名称
	public String FriendName;
	//创建人标识
	public String CreateID;
	//创建人
	public String Creater;
	//性别 
	public String Sex;
	//头像
	public String HeadImgUrl;
	//发布时间
	public String CreateTime;
    public XmlMessage() {
    }
    
    @Override
    public String getXML() {
        return null;
    }
    
    @Override
    public String[] getNodes() {
        return new String[] {
                "SysID" , "MContext" , "IfRead" , 
                "IfDelete" , "FriendID" , "FriendName" , "CreateID" ,
                "Creater" , "Sex" , "HeadImgUrl" , "CreateTime"
        };
    }
}
