/*
 * Shows a popup with four login choices and reports the tapped one to the caller's Handler as a
 * message code. getObject reuses the window held in the static popupWin and rebinds its Handler on
 * each call. dismiss clears popupWin, so the next getObject builds a fresh window.
 */
package ui.dialog;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.zaldevel.baseclass.BasePopupWindow;
import com.zaldevel.guoxue.R;

/**
 * 第三方登录
 */
public class Dialog_OpenLogin extends BasePopupWindow
{
	/**
	 * Only getObject sets this, so a window built with the constructor alone has no Handler to
	 * send to.
	 */
	private Handler mOprHandler;//主界面的Handler
	public Dialog_OpenLogin(Activity context, int layoutId) {
		super(context,layoutId);
		
		View.OnClickListener itemsOnClick = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	// The codes are 1 for the layoutQQlogin row, 2 for layoutWXlogin, 3 for
            	// layoutWBlogin and 4 for layoutApplogin; 0 remains only for a view outside these
            	// four.
            	int mFlag=0;
            	if(v.getId()==R.id.layoutQQlogin)
            		mFlag =1;
            	else if(v.getId()==R.id.layoutWXlogin)
            		mFlag =2;
            	else if(v.getId()==R.id.layoutWBlogin)
            		mFlag =3;
            	else if(v.getId()==R.id.layoutApplogin)
            		mFlag =4;
            	
            	Message msg = mOprHandler.obtainMessage();
				msg.what = mFlag;
				mOprHandler.sendMessage(msg);
            	dismiss();
            }
        };
		
		//默认设置
		mMenuView.findViewById(R.id.layoutQQlogin).setOnClickListener(itemsOnClick);
		mMenuView.findViewById(R.id.layoutWXlogin).setOnClickListener(itemsOnClick);
		mMenuView.findViewById(R.id.layoutWBlogin).setOnClickListener(itemsOnClick);
		mMenuView.findViewById(R.id.layoutApplogin).setOnClickListener(itemsOnClick);
	}
	
	public static Dialog_OpenLogin popupWin;
	//Handler为父界面上的Handler
	public static Dialog_OpenLogin getObject(Activity context,Handler mOprHandler)
	{
		// An existing window is reused as it is, so the context passed here only counts when
		// popupWin is null.
		if(popupWin == null){
			popupWin = new Dialog_OpenLogin(context,R.layout.dialog_openlogin);
		}
		popupWin.mOprHandler = mOprHandler;
		return popupWin;
	}

	@Override
	public void dismiss() {
		super.dismiss();
		popupWin = null;
	}
}
