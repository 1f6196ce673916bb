/*
 * Shows a payment-method popup and reports the choice to the caller's Handler as an empty message:
 * 2 for the layoutZfb row and 3 for the layoutWx row. getObject reuses the static popupWin and
 * rebinds its Handler, and dismiss clears popupWin.
 */
package ui.dialog;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;

import com.zaldevel.baseclass.BasePopupWindow;
import com.zaldevel.guoxue.R;

/**
 * 商城购物支付选择
 */
public class Dialog_ShopPay extends BasePopupWindow
{
	private Handler mOprPayHandler;//主界面的Handler

	public Dialog_ShopPay(Activity context, int layoutId) {
		super(context,layoutId);
		
		View.OnClickListener itemsOnClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A view other than these two sends nothing but still closes the window.
				if(v.getId()==R.id.layoutZfb){//支付宝支付
					mOprPayHandler.sendEmptyMessage(2);
				}else if(v.getId()==R.id.layoutWx){//微信支付
					mOprPayHandler.sendEmptyMessage(3);
				}
				dismiss();
			}
		};
		
		//默认设置
		LinearLayout layoutZfb = mMenuView.findViewById(R.id.layoutZfb);
		layoutZfb.setOnClickListener(itemsOnClick);
		LinearLayout layoutWx = mMenuView.findViewById(R.id.layoutWx);
		layoutWx.setOnClickListener(itemsOnClick);
	}
	
	public static Dialog_ShopPay popupWin;
	//Handler为父界面上的Handler
	public static Dialog_ShopPay getObject(Activity context,Handler mOprHandler)
	{
		if(popupWin == null){
			popupWin = new Dialog_ShopPay(context,R.layout.dialog_shoppay);
		}
		// Rebound on every call, so the Handler of the most recent caller gets the result.
		popupWin.mOprPayHandler = mOprHandler;
		return popupWin;
	}

	@Override
	public void dismiss() {
		super.dismiss();
		popupWin = null;
	}
}
