/*
 * Carries one unit of a pinyin reading script as seven text fields, which getNodes names in
 * declaration order. ShowTime is a count in milliseconds, and IsCheck and IsShowLine are flags.
 * All three stay strings, so any use as a number or flag needs a parse first.
 */
package data.entity;

import com.zaldevel.xmlparser.BaseEntity;

import java.io.Serializable;

/**
 * 带拼音的朗读文案列表
 */
public class XmlLangduPinyin  extends BaseEntity implements Serializable{
	private static final long serialVersionUID = 221258876272550134L;
	//系统ID
	public String SysID;
	//文字
	public String Text;
	//拼音
	public String Pinyin;
	//音频
	public String AudioText;
	//显示时间(单位MS)
	public String ShowTime;
	//是否选中
	public String IsCheck;
	//是否显示分割线
	public String IsShowLine;
	
    public XmlLangduPinyin() {
    }
    
    @Override
    public String getXML() {
        return null;
    }
    
    @Override
    public String[] getNodes() {
        return new String[] {
                "SysID" , "Text" , "Pinyin" , "AudioText" , "ShowTime" , "IsCheck", "IsShowLine"
        };
    }
}
