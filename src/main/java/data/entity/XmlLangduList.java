/*
 * Carries one row of the reading-article list as five text fields, which getNodes names in
 * declaration order; getXML gives null.
 */
package data.entity;

import com.zaldevel.xmlparser.BaseEntity;

import java.io.Serializable;

/**
 * 朗读文章列表
 */
public class XmlLangduList  extends BaseEntity implements Serializable{
	/**
	 * Shares this value with XmlGuoxueList; serialization checks it per class.
	 */
	private static final long serialVersionUID = 221258876272550132L;
	//系统ID
	public String SysID;
	//标题
	public String Title;
	//音频
	public String AudioName;
	//显示路径
	public String ShowUrl;
	//显示类型
	public String ShowFlag;
	
    public XmlLangduList() {
    }
    
    @Override
    public String getXML() {
        return null;
    }
    
    @Override
    public String[] getNodes() {
        return new String[] {
                "SysID" , "Title" , "AudioName" , "ShowUrl" , "ShowFlag"
        };
    }
}
