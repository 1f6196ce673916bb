/*
 * Lists reading pieces for the user to pick one. Tapping a row returns the piece's SysID to the
 * calling screen under the extra "getLangduId" with RESULT_OK, then closes the hosting Activity.
 * Rows keep a view holder in the view tag, so each inflated row looks up its title view once.
 */
package data.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaldevel.guoxue.R;

import data.entity.XmlLangduList;

import java.util.List;

/**
 * 篇目选择列表:点击返回所选朗读ID(getLangduId)
 */
public class GuoxueChooseAdapter extends BaseAdapter {

	private Context mContext;
	private List<XmlLangduList> mList;

	public GuoxueChooseAdapter(Context context, List<XmlLangduList> list) {
		this.mContext = context;
		this.mList = list;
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_guoxuechoose, parent, false);
			holder = new ViewHolder();
			holder.tvTitle = convertView.findViewById(R.id.tvTitle);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final XmlLangduList item = mList.get(position);
		holder.tvTitle.setText(item.Title);
		// The listener captures the item bound this time, so a recycled row returns the piece it
		// currently shows.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The adapter must be built with an Activity as its context; any other context
				// fails this cast when a row is tapped.
				Activity activity = (Activity) mContext;
				Intent data = new Intent();
				data.putExtra("getLangduId", item.SysID);
				activity.setResult(Activity.RESULT_OK, data);
				activity.finish();
			}
		});
		return convertView;
	}

	static class ViewHolder {
		TextView tvTitle;
	}
}
