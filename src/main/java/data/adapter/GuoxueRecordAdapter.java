/*
 * Shows reading-history or favourite entries, each row giving the piece title, topic title and
 * day. A tap routes by LangduID. When CommFunClass.IsEmpty reports it empty, or it is "0", the
 * entry stands for a whole topic, and the topic screen opens for GuoxueId. Any other ID opens that
 * piece's reading screen with the topic ID and title.
 */
package data.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaldevel.commutils.CommFunClass;
import com.zaldevel.guoxue.R;

import data.entity.XmlGuoxueList;

import java.util.List;

import ui.guoxue.StudyMainActivity;
import ui.guoxue.StudyShowActivity;

/**
 * 阅读记录/收藏列表:有朗读ID的打开该篇朗读,否则打开国学主题
 */
public class GuoxueRecordAdapter extends BaseAdapter {

	private Context mContext;
	private List<XmlGuoxueList> mList;

	public GuoxueRecordAdapter(Context context, List<XmlGuoxueList> list) {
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_guoxuerecord, parent, false);
			holder = new ViewHolder();
			holder.tvTitle = convertView.findViewById(R.id.tvTitle);
			holder.tvGuoxueTitle = convertView.findViewById(R.id.tvGuoxueTitle);
			holder.tvShowDay = convertView.findViewById(R.id.tvShowDay);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final XmlGuoxueList item = mList.get(position);
		holder.tvTitle.setText(item.Title);
		holder.tvGuoxueTitle.setText(item.GuoxueTitle);
		holder.tvShowDay.setText(item.ShowDay);
		// The listener is rebound on every call, so a recycled row routes using the entry it now
		// shows.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//LangduID为空或"0":收藏的是国学主题
				if (CommFunClass.IsEmpty(item.LangduID) || item.LangduID.equals("0")) {
					StudyMainActivity.openStudyMain((Activity) mContext, item.GuoxueId);
				} else {
					// A null list is passed here instead of a piece list, so the reading screen
					// gets only the single piece ID.
					StudyShowActivity.openStudyShow((Activity) mContext, item.GuoxueId, item.GuoxueTitle, item.LangduID, null);
				}
			}
		});
		return convertView;
	}

	static class ViewHolder {
		TextView tvTitle, tvGuoxueTitle, tvShowDay;
	}
}
