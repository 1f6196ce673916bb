/*
 * Carries one home-page item as six text fields. showType is held as a string, 1 for a topic and 2
 * for a reading article, and getXML gives null.
 */
package data.entity;

import com.zaldevel.xmlparser.BaseEntity;

import java.io.Serializable;

/**
 * 首页数据列表
 */
public class XmlHomeData  extends BaseEntity implements Serializable{
	private static final long serialVersionUID = 2212588762725501011L;
	//ADID
	public String showAdID;
	//广告类型
	public String showAdType;
	//显示类型 1-主题 2- 朗读文章
	public String showType;
	//标题
	public String showTitle;
	//图片
	public String showImage;
	//更新时间
	public String showUpdate;
	
    public XmlHomeData() {
    }
    
    @Override
    public String getXML() {
        return null;
    }
    
    @Override
    public String[] getNodes() {
        // showAdType comes before showAdID here, the reverse of the field order, so node order
        // follows this array and not the declarations.
        return new String[] {
                "showAdType" , "showAdID" , "showType" , "showTitle" , "showImage" , "showUpdate"
        };
    }
}
