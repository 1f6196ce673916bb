/*
 * Carries one Guoxue topic row as eight text fields, which getNodes names in declaration order.
 * ShowNo, the display order, is a string, so it must be parsed before it can be compared as a
 * number.
 */
package data.entity;

import com.zaldevel.xmlparser.BaseEntity;

import java.io.Serializable;

/**
 * 国学主题解析类
 */
public class XmlGuoxueList  extends BaseEntity implements Serializable{
	/**
	 * Shares this value with XmlLangduList; serialization checks it per class.
	 */
	private static final long serialVersionUID = 221258876272550132L;
	//系统ID
	public String SysID;
	//显示顺序
	public String ShowNo;
	//国学ID
	public String GuoxueId;
	//标题
	public String GuoxueTitle;
	//朗读ID
	public String LangduID;
	//标题
	public String Title;
	//显示类型
	public String ShowType;
	//日期
	public String ShowDay;
	
    public XmlGuoxueList() {
    }
    
    @Override
    public String getXML() {
        return null;
    }
    
    @Override
    public String[] getNodes() {
        return new String[] {
                "SysID" , "ShowNo" , "GuoxueId" , "GuoxueTitle" , "LangduID" , "Title", "ShowType", "ShowDay"
        };
    }
}
