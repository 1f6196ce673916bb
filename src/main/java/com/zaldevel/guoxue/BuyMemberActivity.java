/*
 * Lets a user either buy a question library with points or buy a membership tier paid through
 * Alipay or WeChat. onCreate reads the target library from the launching intent, wires the
 * checkboxes, creates the response handlers and then starts background threads that fetch tier
 * prices, post a pay log and, when a library is given, fetch its point data. Each network method
 * runs on a new Thread and hands its result to an HttpHandler or Handler field as a Message, so
 * those fields must exist before any request starts. The chosen tier lives in the shared fields
 * BuyType, BuyTitle and BuyValue: the checkbox listeners write them and mSetPayTypeHandler reads
 * them when the pay dialog reports a method.
 */
package com.zaldevel.guoxue;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.calverio.AppConstants;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zaldevel.baseclass.BaseActivity;
import com.zaldevel.baseclass.BaseAppConfig;
import com.zaldevel.baseclass.BaseApplication;
import com.zaldevel.commhandler.HandlerCallback;
import com.zaldevel.commhandler.HttpHandler;
import com.zaldevel.commutils.CommFunClass;
import com.zaldevel.commutils.NetworkUtils;
import com.zaldevel.payutils.AlipayUtils;
import com.zaldevel.xmlparser.XmlGetReturn;
import com.zaldevel.xmlparser.XmlPayInfo;
import com.zaldevel.xmlparser.XmlUtils;
import com.zaldevel.xmlparser.XmlZfbPay;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import ui.baseform.WeburlActivity;
import ui.dialog.Dialog_ShopPay;

/**
 * 购买会员页面
 */
public class BuyMemberActivity extends BaseActivity {
    /**
     * tvSurplus and tvBuylibrary also carry point counts as string tags, written by libraryhandler
     * and parsed by the buy button.
     */
    TextView tvBack, tvZhuan, tvSurplus, tvBuylibrary, tvLibraryTitle, tvXieyi,
	    tvARemark, tvYRemark, tvHRemark, tvMRemark;
    CheckBox ckbBuylibrary, ckbBuyAMember, ckbBuyYMember, ckbBuyHMember,
	    ckbBuyMMember;
    Button btnBuy;
    LinearLayout layoutLibrary;
    /**
     * Resolved in initData; "0" means no library was requested, which hides the library section
     * and skips the library request.
     */
    String LibraryId = "";
    /**
     * Built when a pay method is picked, for example sysID + "_zfb_hy_A_" + current epoch
     * milliseconds for a lifetime Alipay order.
     */
    String OrderNo = "";
    /**
     * Written on the Alipay background thread, not on the UI thread.
     */
    XmlZfbPay xmlZFB;
    HttpHandler libraryhandler = null;
    HttpHandler buylibraryhandler = null;
    HttpHandler getMemberBuyhandler = null;
    HttpHandler getWxMemberBuyhandler = null;
    String BuyType = "A"; // M包月会员,H半年会员,Y一年会员,A终身会员
    String BuyTitle = "终身会员";
    /**
     * BuyValue and the four tier prices are in hundredths of a yuan: "1700" becomes a payment of
     * 17.00 for Alipay and is sent unchanged as Price for WeChat.
     */
    String BuyValue = "1700";
    String BuyMValue = "80"; // M包月会员
    String BuyHValue = "400"; // H半年会员
    String BuyYValue = "700"; // Y一年会员
    String BuyAValue = "1700"; // A终身会员
    @SuppressLint("HandlerLeak")
    Handler mResultPayHandler = null;
    @SuppressLint("HandlerLeak")
    Handler mSetPayTypeHandler = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_buymember);
	// 初始化页面
	initView();
	initClick();
	initData();
	// initHandler must run before the request methods below, because their threads call
	// obtainMessage on the handler fields when they finish and would hit a null field otherwise.
	initHandler();
	getMemberBuy();
	setPayLog();
	// Library point data is fetched only when initData found a real library id.
	if (!LibraryId.equals("0"))
	    postLibrary("getLibraryInfo", libraryhandler);
    }

    @Override
    protected void onDestroy() {
	// 关闭仍显示的付款方式窗口，静态窗口不再留住已关闭的界面
	if (Dialog_ShopPay.popupWin != null)
	    Dialog_ShopPay.popupWin.dismiss();
	super.onDestroy();
    }

    private void initView() {
	tvBack = findViewById(R.id.tvBack);
	tvZhuan = findViewById(R.id.tvZhuan);
	tvARemark = findViewById(R.id.tvARemark);
	tvYRemark = findViewById(R.id.tvYRemark);
	tvHRemark = findViewById(R.id.tvHRemark);
	tvMRemark = findViewById(R.id.tvMRemark);
	tvXieyi = findViewById(R.id.tvXieyi);
	// The agreement link points at the news page with id "16".
	String url = String.format(AppConstants.App_ShownewsUrl, "16");
	CharSequence sq = "开通前请阅读&nbsp;<a href='" + url
		+ "'><font color='#00BCD4'>《会员服务协议》</font></a>";
	tvXieyi.setText(Html.fromHtml(sq.toString()));
	tvXieyi.setMovementMethod(LinkMovementMethod.getInstance());
	CharSequence text = tvXieyi.getText();
	// Html.fromHtml yields styled text, so the link arrives as a URLSpan that this block can swap
	// out.
	if (text instanceof Spannable) {
	    int end = text.length();
	    Spannable sp = (Spannable) tvXieyi.getText();
	    URLSpan[] urlspans = sp.getSpans(0, end, URLSpan.class);
	    // The copy keeps the characters, and clearSpans then removes every span from it, so only
	    // the spans set in the loop remain.
	    SpannableStringBuilder ss = new SpannableStringBuilder(text);
	    // 清除所有自带的URLSpan
	    ss.clearSpans();
	    // Each URLSpan is replaced over the same range by a YsURLSpan, so a tap opens the URL
	    // through WeburlActivity rather than through the span's default handling.
	    for (URLSpan urlspan : urlspans) {
		int start = 0;
		end = 0;
		YsURLSpan span = new YsURLSpan(urlspan.getURL());
		start = sp.getSpanStart(urlspan);
		end = sp.getSpanEnd(urlspan);
		ss.setSpan(span, start, end,
			Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
	    }
	    tvXieyi.setText(ss);
	}
	layoutLibrary = findViewById(R.id.layoutLibrary);
	tvSurplus = findViewById(R.id.tvSurplus);
	tvBuylibrary = findViewById(R.id.tvBuylibrary);
	tvLibraryTitle = findViewById(R.id.tvLibraryTitle);
	ckbBuylibrary = findViewById(R.id.ckbBuylibrary);
	ckbBuyAMember = findViewById(R.id.ckbBuyAMember);
	ckbBuyYMember = findViewById(R.id.ckbBuyYMember);
	ckbBuyHMember = findViewById(R.id.ckbBuyHMember);
	ckbBuyMMember = findViewById(R.id.ckbBuyMMember);
	btnBuy = findViewById(R.id.btnBuy);
    }

    private void initClick() {
	// 返回
	tvBack.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		finish();
	    }
	});
	// 怎么赚取积分
	tvZhuan.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		String url;
		url = String.format(AppConstants.App_ShownewsUrl, "2");
		WeburlActivity.openUrl(BuyMemberActivity.this, url, "怎么赚积分");
	    }
	});
	// 终身会员
	ckbBuyAMember.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		// The tier checkboxes behave like radio buttons: checking one clears the other four and
		// the library box and updates the shared tier fields; unchecking a box leaves the fields
		// at the last chosen tier.
		if (ckbBuyAMember.isChecked()) {
		    ckbBuylibrary.setChecked(false);
		    ckbBuyYMember.setChecked(false);
		    ckbBuyHMember.setChecked(false);
		    ckbBuyMMember.setChecked(false);
		    BuyType = "A";
		    BuyTitle = "终身会员";
		    BuyValue = BuyAValue;
		}
	    }
	});
	// 一年会员
	ckbBuyYMember.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		if (ckbBuyYMember.isChecked()) {
		    ckbBuylibrary.setChecked(false);
		    ckbBuyAMember.setChecked(false);
		    ckbBuyHMember.setChecked(false);
		    ckbBuyMMember.setChecked(false);
		    BuyType = "Y";
		    BuyTitle = "一年会员";
		    BuyValue = BuyYValue;
		}
	    }
	});
	// 半年会员
	ckbBuyHMember.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		if (ckbBuyHMember.isChecked()) {
		    ckbBuylibrary.setChecked(false);
		    ckbBuyAMember.setChecked(false);
		    ckbBuyYMember.setChecked(false);
		    ckbBuyMMember.setChecked(false);
		    BuyType = "H";
		    BuyTitle = "半年会员";
		    BuyValue = BuyHValue;
		}
	    }
	});
	// 包月会员
	ckbBuyMMember.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		if (ckbBuyMMember.isChecked()) {
		    ckbBuylibrary.setChecked(false);
		    ckbBuyAMember.setChecked(false);
		    ckbBuyYMember.setChecked(false);
		    ckbBuyHMember.setChecked(false);
		    BuyType = "M";
		    BuyTitle = "一月会员";
		    BuyValue = BuyMValue;
		}
	    }
	});
	ckbBuylibrary.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		// Choosing the library only clears the tier boxes; BuyType, BuyTitle and BuyValue keep
		// their previous values.
		if (ckbBuylibrary.isChecked()) {
		    ckbBuyAMember.setChecked(false);
		    ckbBuyYMember.setChecked(false);
		    ckbBuyHMember.setChecked(false);
		    ckbBuyMMember.setChecked(false);
		}
	    }
	});
	// 购买
	btnBuy.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		if (ckbBuylibrary.isChecked()) {
		    // 购买题库
		    int Surplus = Integer.parseInt(tvSurplus.getTag().toString());
		    int BuyLibrary = Integer.parseInt(tvBuylibrary.getTag()
			    .toString());
		    if (BuyLibrary > Surplus) {
			CommFunClass.showShortToast("你的积分太少，不能购买该题库！");
		    } else {
			BaseAppConfig BaseAppConfig = BaseApplication
				.getInstance().GetBaseAppConfig();
			postLibrary("buyLibrary", buylibraryhandler);
		    }
		} else {
		    // 购买会员
		    Dialog_ShopPay dialog = Dialog_ShopPay.getObject(
			    BuyMemberActivity.this, mSetPayTypeHandler);
		    dialog.showMenuBottom(tvBack);
		}
	    }
	});
    }

    private void initData() {
	// The id comes from the "LibraryId" extra, then from the "pid" query parameter of the intent's
	// data URI, and an empty result becomes "0".
	LibraryId = getIntent().getStringExtra("LibraryId");
	if (CommFunClass.IsEmpty(LibraryId)) {
	    Uri uri = getIntent().getData();
	    LibraryId = uri.getQueryParameter("pid");
	}
	if (CommFunClass.IsEmpty(LibraryId))
	    LibraryId = "0";
	// "0" preselects the lifetime tier and hides the library section; any other id preselects the
	// library purchase and shows it.
	if (LibraryId.equals("0")) {
	    ckbBuylibrary.setChecked(false);
	    ckbBuyAMember.setChecked(true);
	    ckbBuyYMember.setChecked(false);
	    ckbBuyHMember.setChecked(false);
	    ckbBuyMMember.setChecked(false);
	    layoutLibrary.setVisibility(View.GONE);
	} else {
	    ckbBuylibrary.setChecked(true);
	    ckbBuyAMember.setChecked(false);
	    ckbBuyYMember.setChecked(false);
	    ckbBuyHMember.setChecked(false);
	    ckbBuyMMember.setChecked(false);
	    layoutLibrary.setVisibility(View.VISIBLE);
	}
	// 判断是否登录
	boolean ifLogin = BaseApplication.getInstance().ifLogin();
	// A user who is not logged in is sent to LoginActivity, which starts on top of this screen
	// without closing it.
	if (!ifLogin) {
	    Intent it = new Intent(this, LoginActivity.class);
	    startActivity(it);
	}
    }

    private void initHandler() {
	// 获取会员价格
	getMemberBuyhandler = new HttpHandler(new HandlerCallback() {
	    @Override
	    public void mHandlerSuccess(Object Returnmsg, int Type) {
		try {
		    XmlGetReturn tempXml = new XmlGetReturn();
		    InputStream msIn = new ByteArrayInputStream(Returnmsg
			    .toString().getBytes());
		    XmlUtils.streamText2Model(msIn, tempXml);
		    // Return holds four comma-separated integers in the order M,H,Y,A; for "8,40,70,170"
		    // the tier values become "80", "400", "700" and "1700".
		    String[] SurplusStr = tempXml.Return.split(",");
		    int PriceM = Integer.parseInt(SurplusStr[0]);
		    int PriceH = Integer.parseInt(SurplusStr[1]);
		    int PriceY = Integer.parseInt(SurplusStr[2]);
		    int PriceA = Integer.parseInt(SurplusStr[3]);
		    BuyMValue = Integer.toString(PriceM * 10);
		    BuyHValue = Integer.toString(PriceH * 10);
		    BuyYValue = Integer.toString(PriceY * 10);
		    BuyAValue = Integer.toString(PriceA * 10);
		    // BuyValue is reset to the lifetime price, matching the lifetime tier that initData
		    // checks by default.
		    BuyValue = BuyAValue;
		    DecimalFormat df = new DecimalFormat("0.0");
		    // Each label reads "【tier】 限时 特价…" with the sale price as the server value over ten,
		    // so 170 shows 特价￥17.0元 and 原价170元; offsets 0–6 cover the bracketed tier name and 6–10
		    // the " 限时 " badge.
		    try {
			SpannableString ssA = new SpannableString(
				String.format("【终身会员】 限时 特价￥%s元，原价%d元", df
					.format(PriceA / 10.0), PriceA));
			ssA.setSpan(new ForegroundColorSpan(Color.RED), 0, 6,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ssA.setSpan(new ForegroundColorSpan(Color.WHITE), 6,
				10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ssA.setSpan(new BackgroundColorSpan(Color
				.parseColor("#00CD97")), 6, 10,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			tvARemark.setText(ssA);
		    } catch (Exception e) {
			e.printStackTrace();
			// A failure while building one label returns early and leaves the later labels unset;
			// only the last block has no return.
			return;
		    }
		    try {
			SpannableString ssY = new SpannableString(
				String.format("【一年会员】 限时 特价￥%s元，原价%d元", df
					.format(PriceY / 10.0), PriceY));
			ssY.setSpan(new ForegroundColorSpan(Color.RED), 0, 6,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ssY.setSpan(new ForegroundColorSpan(Color.WHITE), 6,
				10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ssY.setSpan(new BackgroundColorSpan(Color
				.parseColor("#00CD97")), 6, 10,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			tvYRemark.setText(ssY);
		    } catch (Exception e) {
			e.printStackTrace();
			return;
		    }
		    try {
			SpannableString ssH = new SpannableString(
				String.format("【半年会员】 限时 特价￥%s元，原价%d元", df
					.format(PriceH / 10.0), PriceH));
			ssH.setSpan(new ForegroundColorSpan(Color.RED), 0, 6,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ssH.setSpan(new ForegroundColorSpan(Color.WHITE), 6,
				10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ssH.setSpan(new BackgroundColorSpan(Color
				.parseColor("#00CD97")), 6, 10,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			tvHRemark.setText(ssH);
		    } catch (Exception e) {
			e.printStackTrace();
			return;
		    }
		    try {
			SpannableString ssM = new SpannableString(
				String.format("【一月会员】 限时 特价￥%s元，原价%d元", df
					.format(PriceM / 10.0), PriceM));
			ssM.setSpan(new ForegroundColorSpan(Color.RED), 0, 6,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ssM.setSpan(new ForegroundColorSpan(Color.WHITE), 6,
				10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ssM.setSpan(new BackgroundColorSpan(Color
				.parseColor("#00CD97")), 6, 10,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			tvMRemark.setText(ssM);
		    } catch (Exception e) {
			e.printStackTrace();
		    }
		} catch (Exception ex) {
		    ex.printStackTrace();
		}
	    }

	    @Override
	    public void mHandlerFair(boolean noNetwork) {
	    }
	});
	// getWxMemberBuyhandler
	getWxMemberBuyhandler = new HttpHandler(new HandlerCallback() {
	    @Override
	    public void mHandlerSuccess(Object Returnmsg, int Type) {
		try {
		    // The response is JSON carrying the signed WeChat order fields; a missing key throws,
		    // and its message is shown as a long toast.
		    JSONObject jsonobj = new JSONObject(Returnmsg.toString());
		    final IWXAPI msgApi;
		    String wxAppID = "YOUR_WX_APP_ID";
		    PayReq request = new PayReq();
		    request.appId = jsonobj.getString("appid");
		    request.partnerId = jsonobj.getString("partnerid");
		    request.prepayId = jsonobj.getString("prepayid");
		    request.nonceStr = jsonobj.getString("noncestr");
		    request.timeStamp = jsonobj.getString("timestamp");
		    request.packageValue = jsonobj.getString("package");
		    request.sign = jsonobj.getString("sign");
		    request.extData = "app data";
		    msgApi = WXAPIFactory.createWXAPI(BuyMemberActivity.this,
			    wxAppID);
		    // The app id is registered before sendReq so the WeChat client accepts the payment
		    // request.
		    msgApi.registerApp(wxAppID);
		    msgApi.sendReq(request);
		} catch (Exception e) {
		    CommFunClass.showLongToast(e.getMessage());
		    e.printStackTrace();
		}
	    }

	    @Override
	    public void mHandlerFair(boolean noNetwork) {
	    }
	});
	// libraryhandler
	libraryhandler = new HttpHandler(new HandlerCallback() {
	    @Override
	    public void mHandlerSuccess(Object Returnmsg, int Type) {
		try {
		    XmlGetReturn tempXml = new XmlGetReturn();
		    InputStream msIn = new ByteArrayInputStream(Returnmsg
			    .toString().getBytes());
		    XmlUtils.streamText2Model(msIn, tempXml);
		    // Return is "points,price,title"; the first two are kept as tags for the buy button's
		    // comparison, and parts after the third are ignored.
		    String[] SurplusStr = tempXml.Return.split(",");
		    tvSurplus.setText("您有" + SurplusStr[0] + "积分");
		    tvSurplus.setTag(SurplusStr[0]);
		    tvBuylibrary.setText("选择的题库需要" + SurplusStr[1] + "积分");
		    tvBuylibrary.setTag(SurplusStr[1]);
		    tvLibraryTitle.setText(SurplusStr[2]);
		} catch (Exception ex) {
		    ex.printStackTrace();
		}
	    }

	    @Override
	    public void mHandlerFair(boolean noNetwork) {
	    }
	});
	// buylibraryhandler
	buylibraryhandler = new HttpHandler(new HandlerCallback() {
	    @Override
	    public void mHandlerSuccess(Object Returnmsg, int Type) {
		try {
		    XmlGetReturn tempXml = new XmlGetReturn();
		    InputStream msIn = new ByteArrayInputStream(Returnmsg
			    .toString().getBytes());
		    XmlUtils.streamText2Model(msIn, tempXml);
		    // Only the exact string "true" counts as success and closes the screen.
		    if (tempXml.Return.equals("true")) {
			CommFunClass.showLongToast("购买成功，重新打开APP，就可以使用了。");
			finish();
		    } else {
			CommFunClass.showLongToast("购买失败！");
		    }
		} catch (Exception ex) {
		    ex.printStackTrace();
		}
	    }

	    @Override
	    public void mHandlerFair(boolean noNetwork) {
	    }
	});
	mSetPayTypeHandler = new Handler() {
	    @Override
	    public void handleMessage(Message msg) {
		BaseAppConfig appConfig = BaseApplication.getInstance()
			.GetBaseAppConfig();
		// The order name is the fixed "[国学]" prefix plus the chosen tier title.
		String payName = "[国学]" + BuyTitle;
		if (msg.what == 2) { // 支付宝支付
		    OrderNo = appConfig.getSysID() + "_zfb_hy_" + BuyType + "_"
			    + (new Date()).getTime();
		    XmlPayInfo xmlPay = new XmlPayInfo();
		    xmlPay.payName = payName;
		    xmlPay.payRemark = "您选择购买:" + BuyTitle;
		    // Converts hundredths to yuan with two decimals: "1700" becomes "17.00", "80" becomes
		    // "0.80".
		    xmlPay.payRMB = new DecimalFormat("0.00")
			    .format(Float.parseFloat(BuyValue) / 100.0);
		    xmlPay.orderNo = OrderNo;
		    getZfbPayInfoSign(xmlPay);
		    // The screen finishes right after the request thread starts, so the Alipay step
		    // continues from the background thread after the activity has closed.
		    finish();   // 关闭当前窗口
		} else { // 微信支付
		    OrderNo = appConfig.getSysID() + "_wx_hy_" + BuyType + "_"
			    + (new Date()).getTime();
		    // WeChat receives BuyValue without conversion, for example "1700".
		    getwxPayInfo(OrderNo, payName, BuyValue);
		    finish();   // 关闭当前窗口
		}
	    }
	};
	mResultPayHandler = new Handler() {
	    @Override
	    public void handleMessage(android.os.Message msg) {
		// Only what == 1 is treated as success; the user rank is saved locally as "2", and other
		// results are ignored.
		if (msg.what == 1) { // 支付成功
		    BaseApplication.getInstance().SaveUserRank("2");
		    CommFunClass.showLongToast("购买成功，重新打开APP，就可以使用了。");
		}
	    }
	};
    }

    private void setPayLog() {
	// Posts a log entry and discards the reply; all errors, including no network, are swallowed.
	// BuyType is read when the thread runs, which is normally the default "A".
	new Thread() {
	    public void run() {
		try {
		    if (NetworkUtils.getCacheNetState()) {
			BaseAppConfig appConfig = BaseApplication.getInstance()
				.GetBaseAppConfig();
			Map xmlobj = new HashMap<String, String>();
			xmlobj.put("OprType", "为你朗读国学");
			xmlobj.put("UserID", appConfig.getSysID());
			xmlobj.put("PayType", BuyType); //M包月会员,H半年会员,Y一年会员,A终身会员
			String XMLStr = CommFunClass.getHttpRequestXML(xmlobj);
			String path = AppConstants.AppGetMemberUrl + "/setPayLog/"
				+ XMLStr;
			URL memurl = new URL(path);
			HttpURLConnection conn = (HttpURLConnection) memurl
				.openConnection();
			conn.setRequestMethod("POST");
			conn.setReadTimeout(5000);
			int responseCode = conn.getResponseCode();
			if (responseCode == HttpURLConnection.HTTP_OK) {
			    InputStream inStream = conn.getInputStream();
			    CommFunClass.getUTF8String(inStream);
			}
		    }
		} catch (Exception ex) {
		}
	    };
	}.start();
    }

    private void getwxPayInfo(final String OrderNo, final String payName,
	    final String BuyValue) {
	new Thread() {
	    public void run() {
		// Status codes follow the same scheme as postLibrary and getMemberBuy: 1 ok, -1 no
		// network, -4 non-200 reply, -3 exception; a message is sent in every case, with a null
		// obj on failure.
		int mErro = 1;
		String ReturnMsg = null;
		try {
		    if (NetworkUtils.getCacheNetState()) {
			// Only the order name is URL-encoded; the order number and price go into the query as
			// they are.
			String path = AppConstants.AppPayWxUrl
				+ "/getWxPayInfo.html"
				+ "&OprType=guoxue_member&OrderNo=" + OrderNo
				+ "&Body=" + java.net.URLEncoder.encode(payName, "UTF-8") + "&Price=" + BuyValue;
			URL url = new URL(path);
			HttpURLConnection conn = (HttpURLConnection) url
				.openConnection();
			conn.setRequestMethod("POST");
			conn.setReadTimeout(5000);
			int responseCode = conn.getResponseCode();
			if (responseCode == HttpURLConnection.HTTP_OK) {
			    InputStream inStream = conn.getInputStream();
			    ReturnMsg = CommFunClass.getUTF8String(inStream);
			} else {
			    mErro = -4;
			}
		    } else {
			mErro = -1;
		    }
		} catch (Exception ex) {
		    ex.printStackTrace();
		    mErro = -3;
		}
		Message msgmsg = getWxMemberBuyhandler.obtainMessage();
		msgmsg.what = mErro;
		msgmsg.obj = ReturnMsg;
		getWxMemberBuyhandler.sendMessage(msgmsg);
	    };
	}.start();
    }

    private void getZfbPayInfoSign(final XmlPayInfo xmlPay) {
	// 支付宝支付调用服务端签名
	new Thread() {
	    public void run() {
		try {
		    // Unlike the other requests, this one sends no message on failure: no network, a
		    // non-200 reply or an exception simply ends the thread.
		    if (NetworkUtils.getCacheNetState()) {
			Map xmlobj = new HashMap<String, String>();
			xmlobj.put("OprType", "guoxue_member");
			xmlobj.put("OrderNo", xmlPay.orderNo);
			xmlobj.put("Subject", xmlPay.payName);
			xmlobj.put("Body", xmlPay.payRemark);
			xmlobj.put("Price", xmlPay.payRMB);
			String XMLStr = CommFunClass.getHttpRequestXML(xmlobj);
			String path = AppConstants.AppPayZfbUrl
				+ "/getZfbPayInfo/" + XMLStr;
			URL url = new URL(path);
			HttpURLConnection conn = (HttpURLConnection) url
				.openConnection();
			conn.setRequestMethod("POST");
			conn.setReadTimeout(5000);
			int responseCode = conn.getResponseCode();
			if (responseCode == HttpURLConnection.HTTP_OK) {
			    InputStream inStream = conn.getInputStream();
			    String Returnmsg = CommFunClass
				    .getUTF8String(inStream);
			    try {
				xmlZFB = new XmlZfbPay();
				InputStream msIn = new ByteArrayInputStream(
					Returnmsg.getBytes());
				// The parsed server signature and the order details are handed to AlipayUtils
				// together, with mResultPayHandler receiving the outcome.
				XmlUtils.streamText2Model(msIn, xmlZFB);
				AlipayUtils.alipaynew(BuyMemberActivity.this,
					mResultPayHandler, xmlZFB, xmlPay);
			    } catch (Exception ex) {
				ex.printStackTrace();
			    }
			}
		    }
		} catch (Exception ex) {
		}
	    };
	}.start();
    }

    // 题库：取积分、价格、标题(getLibraryInfo)或用积分购买(buyLibrary)
    private void postLibrary(final String action, final HttpHandler handler) {
	// The caller chooses both the endpoint action and the handler, so getLibraryInfo and
	// buyLibrary share one request path built from UserID and LibraryId.
	new Thread() {
	    public void run() {
		int mErro = 1;
		String ReturnMsg = null;
		try {
		    if (NetworkUtils.getCacheNetState()) {
			Map xmlobj = new HashMap<String, String>();
			xmlobj.put("UserID", BaseApplication.getInstance()
				.GetBaseAppConfig().getSysID());
			xmlobj.put("LibraryId", LibraryId);
			String path = AppConstants.AppGetMemberUrl + "/" + action
				+ "/" + CommFunClass.getHttpRequestXML(xmlobj);
			HttpURLConnection conn = (HttpURLConnection) new URL(path)
				.openConnection();
			conn.setRequestMethod("POST");
			conn.setReadTimeout(5000);
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
			    ReturnMsg = CommFunClass.getUTF8String(conn
				    .getInputStream());
			} else {
			    mErro = -4;
			}
		    } else {
			mErro = -1;
		    }
		} catch (Exception ex) {
		    ex.printStackTrace();
		    mErro = -3;
		}
		// The message is sent even on failure; the handlers in initHandler parse obj only in
		// mHandlerSuccess.
		Message msgmsg = handler.obtainMessage();
		msgmsg.what = mErro;
		msgmsg.obj = ReturnMsg;
		handler.sendMessage(msgmsg);
	    };
	}.start();
    }

    private void getMemberBuy() {
	new Thread() {
	    public void run() {
		int mErro = 1;
		String ReturnMsg = null;
		try {
		    if (NetworkUtils.getCacheNetState()) {
			Map xmlobj = new HashMap<String, String>();
			// The price request is keyed only by the app's pay id, not by the user.
			xmlobj.put("payid", AppConstants.AppPayID);
			String XMLStr = CommFunClass.getHttpRequestXML(xmlobj);
			String path = AppConstants.AppGetMemberUrl
				+ "/getGuoxueMemberPrice/" + XMLStr;
			URL memurl = new URL(path);
			HttpURLConnection conn = (HttpURLConnection) memurl
				.openConnection();
			conn.setRequestMethod("POST");
			conn.setReadTimeout(5000);
			int responseCode = conn.getResponseCode();
			if (responseCode == HttpURLConnection.HTTP_OK) {
			    InputStream inStream = conn.getInputStream();
			    ReturnMsg = CommFunClass.getUTF8String(inStream);
			} else {
			    mErro = -4;
			}
		    } else {
			mErro = -1;
		    }
		} catch (Exception ex) {
		    ex.printStackTrace();
		    mErro = -3;
		}
		Message msgmsg = getMemberBuyhandler.obtainMessage();
		msgmsg.what = mErro;
		msgmsg.obj = ReturnMsg;
		getMemberBuyhandler.sendMessage(msgmsg);
	    };
	}.start();
    }

    /**
     * A link span that opens its URL in WeburlActivity under the agreement title instead of using
     * the default link handling.
     */
    private class YsURLSpan extends ClickableSpan {
	private String mUrl;

	YsURLSpan(String url) {
	    mUrl = url;
	}

	@Override
	public void onClick(View widget) {
	    // "#00ffffff" has zero alpha, so the tapped view's background is set fully transparent.
	    widget.setBackgroundColor(Color.parseColor("#00ffffff"));
	    String title = "会员服务协议";
	    WeburlActivity.openUrl(BuyMemberActivity.this, mUrl, title);
	}
    }
}
