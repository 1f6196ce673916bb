/*
 * Pops up a text box for sending feedback (showType 1) or a reply (any other value). The text
 * goes, with the creator and friend IDs, to postSendMessage under AppConstants.App_AppComUrl on a
 * new thread. getObject reuses the static popupWin and sets the type and both IDs on every call.
 * Save checks the text, starts the send and dismisses the window, and dismiss clears popupWin.
 */
package ui.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.calverio.AppConstants;

import com.zaldevel.baseclass.BasePopupWindow;
import com.zaldevel.commutils.CommFunClass;
import com.zaldevel.commutils.NetworkUtils;
import com.zaldevel.guoxue.R;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * 消息回复或反馈对话框
 */
public class Dialog_SendMessage extends BasePopupWindow
{
	private String mCreateID,mFriendID;
	/**
	 * Set by getObject; it only chooses which empty-text toast is shown, 1 for feedback and
	 * anything else for a reply.
	 */
	private int mShowType;
	public Dialog_SendMessage(Activity context, int layoutId,int showType) {
		super(context,layoutId);
		
		View.OnClickListener itemsOnClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	EditText edtContext = mMenuView.findViewById(R.id.edtContext);
    			// The text is read when Save is clicked; an entry that CommFunClass.IsEmpty
    			// rejects keeps the window open and sends nothing.
    			if (CommFunClass.IsEmpty(edtContext.getText().toString())){
    				if(mShowType==1)
    					CommFunClass.showLongToast("反馈内容不能为空");
    				else
    					CommFunClass.showLongToast("回复内容不能为空");
    				return;
    			}
    			// The send runs on a background thread, and the dialog closes without waiting for
    			// the result; a failed send is told in a toast.
    			readSendMessage(edtContext.getText().toString(),mCreateID,mFriendID);
    			dismiss();
            }
        };
		
		//默认设置
		TextView tvTitle = mMenuView.findViewById(R.id.tvTitle);
		// The title depends only on the constructor argument; getObject on a reused window changes
		// mShowType but not this text.
		if(showType==1)
			tvTitle.setText("问题反馈");
		else
			tvTitle.setText("回复反馈");
		mMenuView.findViewById(R.id.btnSave).setOnClickListener(itemsOnClick);
	}
	
	private void readSendMessage(final String pMContext,final String pCreateID,final String pFriendID) {
		new Thread() {
			@Override
			public void run() {
				boolean sent = false;
				try{
					// When there is no network, nothing is sent.
					if(NetworkUtils.getCacheNetState()){
						Map<String, String> mParams = new HashMap<String, String>();
						mParams.put("MContext", pMContext);
						mParams.put("CreateID", pCreateID);
						mParams.put("FriendID", pFriendID);
						// CommFunClass.getHttpRequestXML turns the three parameters into one
						// string, which is appended to the URL path, so the POST carries no body.
						String mResultStr = CommFunClass.getHttpRequestXML(mParams);
						
						String mUrl =AppConstants.App_AppComUrl+"Main/postSendMessage/" + mResultStr;
						URL url = new URL(mUrl);
						HttpURLConnection conn = (HttpURLConnection) url.openConnection();
						conn.setRequestMethod("POST");
					    // Only a read timeout of 5000 ms is set; no connect timeout is set here.
					    conn.setReadTimeout(5000);
						// Reading the response code is what makes the request happen.
						sent = conn.getResponseCode() == 200;
						conn.disconnect();
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				// sent stays false when there is no network, when any exception is thrown, and for
				// any status but 200; each of these cases shows the toast.
				if (!sent)
					CommFunClass.showLongToast("发送失败，请检查网络后重试");
			};
		}.start();
	}
	
	public static Dialog_SendMessage popupWin;
	//Handler为父界面上的Handler
	public static Dialog_SendMessage getObject(Activity context,String pFriendID,String pCreateID,int showType)
	{
		// getObject takes the friend ID before the creator ID, the reverse of readSendMessage's
		// parameter order.
		if(popupWin == null){
			popupWin = new Dialog_SendMessage(context,R.layout.dialog_sendmessage,showType);
		}
		popupWin.mShowType = showType;
		popupWin.mCreateID = pCreateID;
		popupWin.mFriendID = pFriendID;
		return popupWin;
	}

	@Override
	public void dismiss() {
		super.dismiss();
		popupWin = null;
	}
}
