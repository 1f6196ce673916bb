/*
 * Builds the home screen: a paged grid of study topics and a recommendation strip shown either as
 * a text banner or as an image. After the view is inflated, initBase queues two background
 * requests, one for the topic list and one for the ad info. Each request posts its result code and
 * reply text through its own HttpHandler, whose callback fills the grid or the banner. The grid
 * falls back to the twelve built-in ids when the reply has no usable entries or the request does
 * not succeed. homeXML is shared between the ad reply callback and the two banner click listeners,
 * which open the ad by its showAdID.
 */
package ui.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.calverio.AppConstants;
import app.calverio.BackKeyFragment;
import app.calverio.GlobalApp;

import com.kerchin.widget.GridItemClickListener;
import com.kerchin.widget.GridItemLongClickListener;
import com.kerchin.widget.GridViewPager;
import com.kerchin.widget.Model;
import com.zaldevel.baseclass.BaseAppConfig;
import com.zaldevel.baseclass.BaseApplication;
import com.zaldevel.commhandler.HandlerCallback;
import com.zaldevel.commhandler.HttpHandler;
import com.zaldevel.commhelper.OssHelper;
import com.zaldevel.commutils.BitmapUtil;
import com.zaldevel.commutils.CommFunClass;
import com.zaldevel.commutils.NetworkUtils;
import com.zaldevel.guoxue.R;
import com.zaldevel.guoxue.ShowAdActivity;
import com.zaldevel.xmlparser.XmlUtils;

import data.entity.XmlGuoxue;
import data.entity.XmlHomeData;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ui.baseform.WeburlActivity;
import ui.guoxue.StudyMainActivity;

public class FragmentHome extends BackKeyFragment{

	/**
	 * Ids of the twelve built-in topics, used when the server list is unusable; each id also names
	 * its icon as "gx" plus the id, e.g. "2001" looks up the drawable gx2001.
	 */
	private String[] locIdList ={ "2001", "2002", "2003", "2004", "2005", "2006", "2007", "2008", "2009", "2010", "2011","2012" };
	private GridViewPager mGridViewPager;
	
	private LinearLayout layoutAd;
	private LinearLayout layoutImage;
	private TextView tvShowTitle;
	private ImageView ivAdImage;
	
	private TextView tvTitle;
	private TextView tvMenu;
	
	/**
	 * Set by the ad reply callback; both banner click listeners read showAdID from it, so they
	 * rely on that reply having been parsed first.
	 */
	XmlHomeData homeXML;
	/**
	 * Kept as fields so the background threads can post to them; each getter replaces its handler
	 * before it starts its thread.
	 */
	HttpHandler getGuoxuehandler;
	HttpHandler getHomehandler;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// Binds the title bar, help link, grid and both banner views, then starts loading;
		// fragmenttype marks this as the home tab.
		View rootfragment = inflater.inflate(R.layout.fragment_home,
				container, true);
		fragmenttype = "home";

		tvTitle = rootfragment.findViewById(R.id.tvTitle);
		tvTitle.setText("经典国学");
		
		tvMenu = rootfragment.findViewById(R.id.tvMenu);
		tvMenu.setVisibility(View.VISIBLE);
		tvMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The help page address is built by formatting the help news id into the shared
				// news URL template.
				String weburl = String.format(AppConstants.App_ShownewsUrl, AppConstants.New_HelpID);
				WeburlActivity.openUrl(getActivity(), weburl, "应用帮助");
			}
		});
		
		mGridViewPager = rootfragment.findViewById(R.id.mGridViewPager);
		
		layoutAd = rootfragment.findViewById(R.id.layoutAd);
		layoutImage = rootfragment.findViewById(R.id.layoutImage);
		tvShowTitle = rootfragment.findViewById(R.id.tvShowTitle);
		ivAdImage = rootfragment.findViewById(R.id.ivAdImage);
		
		// Both banner variants open the same ad; getHomeData decides which one is visible.
		layoutAd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShowAdActivity.openAd(getActivity(), homeXML.showAdID);
			}
		});
		
		layoutImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShowAdActivity.openAd(getActivity(), homeXML.showAdID);
			}
		});
		
		initBase();
		return rootfragment;
	}

	/**
	 * Builds one grid model per built-in id. The id is passed as both of the first two arguments,
	 * "1" goes where the server path passes IsIssue and LdType, and the URL is empty, so in the
	 * server path's click listener each default entry counts as published and opens the study
	 * list.
	 */
	private List<Model> initData() {
		List<Model> list = new ArrayList<Model>();

		for (int i = 0; i < locIdList.length; i++) {
			list.add(new Model(locIdList[i], locIdList[i], "1", "1", "",getimages("gx" + locIdList[i])));
		}
		return list;
	}
	
	/**
	 * Looks up a drawable resource id by field name through reflection on R.drawable; getInt
	 * ignores its argument for a static field. A missing name throws, is printed and yields 0,
	 * e.g. "gx9999" with no such drawable gives 0.
	 */
	private static int getimages(String imageName) {
		int drawResId = 0;

		try {
			Field field = R.drawable.class.getField(imageName);
			drawResId = field.getInt(field.getName());
		} catch (Exception e) {
			e.printStackTrace();
			return drawResId;
		}
		return drawResId;
	}
	
	private void initBase()
	{
		// The Handler is created on the calling thread, normally the UI thread in onCreateView, so
		// the 1 ms delayed runnable runs there after the view has been returned; both requests
		// then start their own threads.
		Handler mHandler = new Handler();
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				getGuoxueList();
				getHomeData();
			}
		}, 1);
	}
	
	private void getHomeData()
	{
		
		// The callback parses the ad reply into a new XmlHomeData. If showUpdate is "none", the
		// help link and both banners are hidden; any other value shows the help link and, for
		// users with the recommend flag, one banner chosen by showAdType.
		getHomehandler = new HttpHandler(new HandlerCallback() {
			@Override
			public void mHandlerSuccess(Object valueobj, int errcode) {
				try
				{
					homeXML = new XmlHomeData();
					InputStream inputStream = new ByteArrayInputStream(valueobj.toString().getBytes());
					XmlUtils.streamText2Model(inputStream, homeXML);
					if(homeXML!=null)
					{
						if(homeXML.showUpdate.equals("none"))
						{
							tvMenu.setVisibility(View.GONE);
							layoutAd.setVisibility(View.GONE);
							layoutImage.setVisibility(View.GONE);
						}else{
							tvMenu.setVisibility(View.VISIBLE);
							
							
							//判断用户是否具有推荐权限进行是否显示推荐信息
							if(BaseApplication.getInstance().GetBaseAppConfig().getTuijian())
							{
								if(homeXML.showAdType.equals("1"))
								{
									layoutAd.setVisibility(View.VISIBLE);
									// The type text is drawn in bold red, followed by two
									// non-breaking spaces and then the plain title.
									String msgtitle = "<font color='#ff0000'><b>"+homeXML.showType + "</b></font>&nbsp;&nbsp;" + homeXML.showTitle;
									tvShowTitle.setText(Html.fromHtml(msgtitle));
								}else{
									layoutImage.setVisibility(View.VISIBLE);
									//填充广告图片
									final String imagePath = BitmapUtil.getFileDir(BaseApplication.SDcardCommDir, "AdImage") + "Ad_" + homeXML.showAdID + ".jpg" + "_";
									File imgFile = new File(imagePath);
									if(!imgFile.exists())
									{
										// Expects what 1 with the downloaded Bitmap in obj; it
										// shows the image and writes it to imagePath so the next
										// load takes the file branch. Other what values are
										// ignored.
										Handler mHandler = new Handler(){
											@Override
											public void handleMessage(Message msg) {
												if(msg.what==1)
												{
													Bitmap imagebitmap = (Bitmap)msg.obj;
													ivAdImage.setImageBitmap(imagebitmap);
													BitmapUtil.saveBitmap(imagebitmap, imagePath);           	
												}
											}
										};
										OssHelper.getUrlToImage(homeXML.showImage, mHandler);
									}else{
										BitmapFactory.Options opts = new BitmapFactory.Options();
										// The cached file is decoded at half width and half
										// height, a quarter of the pixels.
										opts.inSampleSize = 2;
										Bitmap bitmap = BitmapFactory.decodeFile(imagePath,opts); 
										ivAdImage.setImageBitmap(bitmap);
									}
								}
							}else{
								//不具有推荐权限，则不显示推荐信息
								layoutAd.setVisibility(View.GONE);
								layoutImage.setVisibility(View.GONE);
							}
						}
					}
				}catch(Exception ex){
					// Any parse or view error is printed and leaves the banners as they were.
					ex.printStackTrace();
				}
			}
			
			@Override
			public void mHandlerFair(boolean resultcommand) {
			}
		});
		
		// Runs the ad request off the UI thread and always sends one message to getHomehandler;
		// urlData stays null for every code other than 1.
		new Thread() {
			@Override
			public void run() {
				String urlData = null;
				int resCode;// -1:缓存无网络连接；-3：服务器异常；-4：返回异常
				try {
					if (NetworkUtils.getCacheNetState()) {
						GlobalApp gApp = GlobalApp.getGlobalApp();
						String vername = CommFunClass.getAppVerName(getActivity(), getActivity().getPackageName());
						
						Map<String, String> reqMap = new HashMap<String, String>();
						reqMap.put("apptype", "android");
						reqMap.put("vername", vername);
						reqMap.put("marketver", gApp.getMarketver());
						
						// The request parameters are turned into an XML string and appended to the
						// getAdInfo path; nothing is written as a POST body.
						String url = AppConstants.App_AppOprUrl + "SGuoxue/getAdInfo/" + CommFunClass.getHttpRequestXML(reqMap);
						HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
						conn.setRequestMethod("POST");
						// Only the read timeout is set, at 5000 ms.
						conn.setReadTimeout(5000);
						if (conn.getResponseCode() == 200) {
							InputStream is = conn.getInputStream();
							urlData = CommFunClass.getUTF8String(is);
							resCode = 1;
						} else {
							resCode = -4;
						}
						conn.disconnect();

					} else {
					resCode = -1;
					}
				} catch (Exception e) {
					e.printStackTrace();
					resCode = -3;
				}
				Message message = getHomehandler.obtainMessage();
				message.what = resCode;
				message.obj = urlData;
				getHomehandler.sendMessage(message);
			}
		}.start();
	}
	
	/**
	 * Fetches the grid entries for the current user, falling back to initData() when the reply is
	 * null, empty or marked "noData".
	 */
	private void getGuoxueList() {
		// When the parsed list's first entry is not "noData", every entry becomes a grid model
		// with its server fields, and its icon is looked up as "gx" plus its SysID.
		getGuoxuehandler = new HttpHandler(new HandlerCallback() {

			@Override
			public void mHandlerSuccess(Object valueobj, int errcode) {
				try {
					XmlGuoxue xmlHelper = new XmlGuoxue();
					InputStream inputStream = new ByteArrayInputStream(valueobj
							.toString().getBytes());
					List<XmlGuoxue> xmlList = XmlUtils.streamText2ModelList(inputStream,xmlHelper);
					
					List<Model> list = new ArrayList<Model>();
					
					if(xmlList!=null)
					{
						if(xmlList.size()>0 && !xmlList.get(0).SysID.equals("noData"))
						{
							if(xmlList.size()>0)
							{
								//数据源中有数据，则取数据源中的数据，否则取原默认数据
								for(int i=0;i<xmlList.size();i++)
								{
									list.add(new Model(xmlList.get(i).SysID, xmlList.get(i).Title, xmlList.get(i).IsIssue, xmlList.get(i).LdType,xmlList.get(i).LdURL, getimages("gx"+xmlList.get(i).SysID)));
								}
							}else{
								list = initData();
							}
						}else{
							list = initData();
						}
					}else{
						list = initData();
					}
					
					
					// Pages hold twelve items, so the built-in list fills exactly one page.
					mGridViewPager.setPageSize(12)
							.setGridItemClickListener(new GridItemClickListener() {
								@Override
								public void click(int position, int icon, Model model) {
									// A published topic opens the study list when ldType is "1",
									// and otherwise opens its URL in the web view. An unpublished
									// topic opens only when the configured SysID is "10000"; for
									// any other SysID a toast with the title is shown.
									if(model.isIssue.equals("1"))
									{
										//判断是学习列表还是跳转外部URL
										if(model.ldType.equals("1"))
										{
											StudyMainActivity.openStudyMain(getActivity(), model.sysId);
										}else{
											//跳转外部URL
											WeburlActivity.openUrl(getActivity(), model.ldURL, model.title);
										}
										
									}else{
										//提示国学信息未发布
										if(BaseApplication.getInstance().GetBaseAppConfig().getSysID().equals("10000"))
										{
											//内部用户有查看所有国学的权限
											StudyMainActivity.openStudyMain(getActivity(), model.sysId);
										}else{
											CommFunClass.showLongToast("【"+ model.title + "】" + "内容正在整理中，请等待");
										}
									}
								}
							})
							.setGridItemLongClickListener(
									new GridItemLongClickListener() {
										// Long presses do nothing.
										@Override
										public void click(int position,
												int icon, Model model) {
										}
									}).init(list);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

			@Override
			public void mHandlerFair(boolean resultcommand) {

			}
		});

		// Sends UserID and marketver for the topic list, with the same result codes as
		// getHomeData's thread; what happens next depends on the code, as noted below.
		new Thread() {
			@Override
			public void run() {
				String urlData = null;
				int resCode;// -1:缓存无网络连接；-3：服务器异常；-4：返回异常
				try {
					if (NetworkUtils.getCacheNetState()) {
						GlobalApp gApp = GlobalApp.getGlobalApp();
						BaseAppConfig config = BaseApplication.getInstance().GetBaseAppConfig();
						
						Map<String, String> reqMap = new HashMap<String, String>();
						reqMap.put("UserID", config.getSysID());
						reqMap.put("marketver", gApp.getMarketver());
						
						String url = AppConstants.App_AppOprUrl + "SGuoxue/getGuoxueList/" + CommFunClass.getHttpRequestXML(reqMap);
						HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
						conn.setRequestMethod("POST");
						conn.setReadTimeout(5000);
						if (conn.getResponseCode() == 200) {
							InputStream is = conn.getInputStream();
							urlData = CommFunClass.getUTF8String(is);
							resCode = 1;
						} else {
							resCode = -4;
						}
						conn.disconnect();

					} else {
						resCode = -1;
					}
				} catch (Exception e) {
					e.printStackTrace();
					resCode = -3;
				}
				
				// Only a successful reply goes through the handler. On any other code the default
				// grid is built on the main thread, and every tap opens the study list with no publish check.
				if(resCode==1)
				{
					Message message = getGuoxuehandler.obtainMessage();
					message.what = resCode;
					message.obj = urlData;
					getGuoxuehandler.sendMessage(message);
				}else mGridViewPager.post(new Runnable() {
				public void run() {
					//从服务器获取数据异常，显示默认数据
					mGridViewPager.setPageSize(12)
						.setGridItemClickListener(new GridItemClickListener() {
							@Override
							public void click(int position, int icon, Model model) {
								StudyMainActivity.openStudyMain(getActivity(), model.sysId);
							}
						})
						.setGridItemLongClickListener(
								new GridItemLongClickListener() {
									@Override
									public void click(int position,
											int icon, Model model) {

									}
								}).init(initData());
				}});
				
			}
		}.start();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Returns true for every back press.
	 */
	@Override
	public boolean onBackPressed() {
		return true;
	}
}
