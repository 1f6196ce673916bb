/*
 * Holds one forum post as eighteen public String fields, and getNodes names each of them with the
 * same spelling. Every value, counts included, is kept as text. getXML gives null, so the class
 * produces no XML of its own.
 */
package data.entity;

import com.zaldevel.xmlparser.BaseEntity;

import java.io.Serializable;

/**
 * 论坛列表
 */
public class XmlForumList  extends BaseEntity implements Serializable{
	/**
	 * Same value as XmlMessage's; serialization compares it only against streams of the same
	 * class.
	 */
	private static final long serialVersionUID = 2212588762725501008L;
	//系统标识
	public String SysID;
	//论坛标识
	public String ForumID;
	//声音标识
	public String SoundID;
	//音频
	public String SoundFile;
	//音频时长
	public String SoundTime;
	//标题
	public String SoundTitle;
	//内容
	public String MContext;
	//奖品总数
	public String PrizeSum;
	//创建人
	public String Creater;
	//创建人标识
	public String CreateID;
	//发布时间
	public String CreateTime;
	//浏览量
	public String ReadNum;
	//评论数量
	public String CommNum;
	//点赞数量
	public String PraiseNum;
	//头像
	public String HeadImgUrl;
	//性别 
	public String Sex;
	//用户等级
	public String UserRank;
	//备注
	public String Remark;
    public XmlForumList() {
    }
    
    @Override
    public String getXML() {
        return null;
    }
    
    @Override
    public String[] getNodes() {
        return new String[] {
                "SysID" , "ForumID" , "SoundID" , "SoundFile" , "SoundTime" , "SoundTitle" , "MContext" , 
                "PrizeSum" , "Creater" , "CreateID" , "CreateTime" , "ReadNum" , "CommNum" , 
                "PraiseNum" , "HeadImgUrl" , "Sex" , "UserRank" , "Remark"
        };
    }
}
