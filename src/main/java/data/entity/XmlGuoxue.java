/*
 * Carries one Guoxue entry as ten text fields, which getNodes names in declaration order. LdType
 * picks a URL link (0) or a feature link (1), and IsIssue marks publication with 0 or 1; both are
 * held as strings, and getXML gives null.
 */
package data.entity;

import com.zaldevel.xmlparser.BaseEntity;

import java.io.Serializable;

/**
 * 国学解析
 */
public class XmlGuoxue  extends BaseEntity implements Serializable{
	private static final long serialVersionUID = 221258876272550131L;
	//系统标识
	public String SysID;
	//标题
	public String Title;
	//链接类型 0-URL  1-功能
	public String LdType;
	//链接地址
	public String LdURL;
	//图片名称
	public String ImgName;
	//是否有收藏
	public String IsCollect;
	//标题
	public String DetailTitle;
	//Json内容地址
	public String DetailURL;
	//是否发布 0-否  1-是
	public String IsIssue;
	//备注
	public String Remark;
    public XmlGuoxue() {
    }
    
    @Override
    public String getXML() {
        return null;
    }
    
    @Override
    public String[] getNodes() {
        return new String[] {
                "SysID" , "Title" , "LdType" , "LdURL" , "ImgName" , "IsCollect" , "DetailTitle" , 
                "DetailURL" , "IsIssue" , "Remark"
        };
    }

}
