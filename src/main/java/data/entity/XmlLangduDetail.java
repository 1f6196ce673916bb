/*
 * Carries the detail of one reading piece as eight text fields, which getNodes names in
 * declaration order. Charge and IsCollect are kept as strings, not booleans, and getXML gives
 * null.
 */
package data.entity;

import com.zaldevel.xmlparser.BaseEntity;

import java.io.Serializable;

/**
 * 朗读明细
 */
public class XmlLangduDetail  extends BaseEntity implements Serializable{
	private static final long serialVersionUID = 221258876272550133L;
	//系统ID
	public String SysID;
	//Title
	public String Title;
	//T内容
	public String TContext;
	//P内容
	public String PContext;
	//是否收费
	public String Charge;
	//MP3
	public String MP3;
	//URL
	public String URL;
	//IsCollect
	public String IsCollect;
	
    public XmlLangduDetail() {
    }

    @Override
    public String getXML() {
        return null;
    }

    @Override
    public String[] getNodes() {
        return new String[] {
                "SysID" , "Title" , "TContext" , "PContext" , "Charge" , "MP3" , "URL" , "IsCollect"
        };
    }

}
