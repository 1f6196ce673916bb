/*
 * Lists messages with sender, time and text, and lets the user reply to messages sent by others.
 * getView compares each message's CreateID with the mySysID given at construction. The user's own
 * messages hide the reply label and lose their click handler. Other messages show the label and
 * open the send-message dialog addressed to the message's creator.
 */
package data.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaldevel.guoxue.R;

import data.entity.XmlMessage;

import java.util.List;

import ui.dialog.Dialog_SendMessage;

/**
 * 消息列表:别人发来的消息可点击回复
 */
public class MessageListAdapter extends BaseAdapter {

	private Context mContext;
	private List<XmlMessage> mList;
	private String mySysID;

	public MessageListAdapter(Context context, List<XmlMessage> list, String mySysID) {
		this.mContext = context;
		this.mList = list;
		this.mySysID = mySysID;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_message, parent, false);
			holder = new ViewHolder();
			holder.tvCreater = convertView.findViewById(R.id.tvCreater);
			holder.tvCreateTime = convertView.findViewById(R.id.tvCreateTime);
			holder.tvMContext = convertView.findViewById(R.id.tvMContext);
			holder.tvReply = convertView.findViewById(R.id.tvReply);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final XmlMessage item = mList.get(position);
		holder.tvCreater.setText(item.Creater);
		holder.tvCreateTime.setText(item.CreateTime);
		holder.tvMContext.setText(item.MContext);
		//自己发出的消息不能回复
		if (mySysID.equals(item.CreateID)) {
			holder.tvReply.setVisibility(View.GONE);
			// A recycled row may still carry a reply listener from another message. Setting a
			// click listener, even a null one, marks the view clickable, so clickability is
			// switched off afterwards.
			convertView.setOnClickListener(null);
			convertView.setClickable(false);
		} else {
			holder.tvReply.setVisibility(View.VISIBLE);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//回复:发给该消息的创建人
					Dialog_SendMessage.getObject((Activity) mContext, item.CreateID, mySysID, 2).showMenuBottom(v);
				}
			});
		}
		return convertView;
	}

	static class ViewHolder {
		TextView tvCreater, tvCreateTime, tvMContext, tvReply;
	}
}
