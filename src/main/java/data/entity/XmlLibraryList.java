/*
 * Holds one library entry. The public field names match the XML node names in getNodes, which
 * XmlUtils fills by reflection, and the column names that LibrarylistDBUtil reads and writes.
 */
package data.entity;

import com.zaldevel.xmlparser.BaseEntity;

import java.io.Serializable;

/**
 * 朗读题库列表(表Forumlibrary)
 */
public class XmlLibraryList  extends BaseEntity implements Serializable{
	private static final long serialVersionUID = 2212588762725501009L;
	//系统ID
	public String SysID;
	//题库ID
	public String LibraryID;
	//标题
	public String Title;
	//内容
	public String Context;

    public XmlLibraryList() {
    }
    
    @Override
    public String getXML() {
        return null;
    }
    
    @Override
    public String[] getNodes() {
        return new String[] {
                "SysID" , "LibraryID" , "Title" , "Context"
        };
    }
}
