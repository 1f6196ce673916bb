/*
 * Lists the reading pieces of one topic and opens the reading screen for a piece when its row is
 * tapped. The topic ID and title given at construction are passed along with the tapped piece's
 * SysID. Rows keep a view holder in the view tag, and every bind resets both the title and the
 * click target so that recycled rows stay correct.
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

import data.entity.XmlLangduList;

import java.util.List;

import ui.guoxue.StudyShowActivity;

/**
 * 国学主题的朗读篇目列表:点击打开该篇朗读
 */
public class GuoxueDetailAdapter extends BaseAdapter {

	private Context mContext;
	private List<XmlLangduList> mList;
	private String guoxueId;
	private String guoxueTitle;

	public GuoxueDetailAdapter(Context context, List<XmlLangduList> list, String guoxueId, String guoxueTitle) {
		this.mContext = context;
		this.mList = list;
		this.guoxueId = guoxueId;
		this.guoxueTitle = guoxueTitle;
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_guoxuedetail, parent, false);
			holder = new ViewHolder();
			holder.tvTitle = convertView.findViewById(R.id.tvTitle);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final XmlLangduList item = mList.get(position);
		holder.tvTitle.setText(item.Title);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The whole mList is passed, not only the tapped item, and the context must be an
				// Activity for this cast to succeed.
				StudyShowActivity.openStudyShow((Activity) mContext, guoxueId, guoxueTitle, item.SysID, mList);
			}
		});
		return convertView;
	}

	static class ViewHolder {
		TextView tvTitle;
	}
}
