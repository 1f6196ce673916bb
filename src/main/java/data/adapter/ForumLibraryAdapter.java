/*
 * Lists reading-library entries, each row showing a title and a text, and opens the recording
 * screen for an entry's LibraryID when its row is tapped. getView inflates the row layout only
 * when no recycled view is supplied; otherwise it reuses the view holder stored in the view's tag.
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

import data.entity.XmlLibraryList;

import java.util.List;

import ui.forum.ForumRecordActivity;

/**
 * 朗读题库列表:点击进入录音
 */
public class ForumLibraryAdapter extends BaseAdapter {

	private Context mContext;
	private List<XmlLibraryList> mList;

	public ForumLibraryAdapter(Context context, List<XmlLibraryList> list) {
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_forumlibrary, parent, false);
			holder = new ViewHolder();
			holder.tvTitle = convertView.findViewById(R.id.tvTitle);
			holder.tvContext = convertView.findViewById(R.id.tvContext);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final XmlLibraryList item = mList.get(position);
		holder.tvTitle.setText(item.Title);
		holder.tvContext.setText(item.Context);
		// The listener is set again on every bind, so a recycled row always opens the entry it
		// currently shows.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The adapter's context must be an Activity, or this cast throws
				// ClassCastException on tap.
				ForumRecordActivity.openRecord((Activity) mContext, item.LibraryID);
			}
		});
		return convertView;
	}

	static class ViewHolder {
		TextView tvTitle, tvContext;
	}
}
