/*
 * Shows a piece's lines for reading aloud, with pinyin above each line of text. A line whose
 * IsCheck is the string "true" is highlighted with a pale background and brown text; every other
 * line gets a transparent background and the normal colors. Both branches set the background and
 * both text colors because rows are recycled. A row that was highlighted before would otherwise
 * keep the highlight when rebound to another line.
 */
package data.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaldevel.guoxue.R;

import data.entity.XmlLangduPinyin;

import java.util.List;

/**
 * 朗读内容:拼音在上,文字在下,正在朗读的一句(IsCheck为"true")高亮
 */
public class GuoxueShowAdapter extends BaseAdapter {

	private Context mContext;
	private List<XmlLangduPinyin> mList;

	public GuoxueShowAdapter(Context context, List<XmlLangduPinyin> list) {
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_guoxueshow, parent, false);
			holder = new ViewHolder();
			holder.tvPinyin = convertView.findViewById(R.id.tvPinyin);
			holder.tvText = convertView.findViewById(R.id.tvText);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		XmlLangduPinyin item = mList.get(position);
		//拼音以逗号分隔,逐字对应
		holder.tvPinyin.setText(item.Pinyin.replace(",", " "));
		holder.tvText.setText(item.Text);
		// Putting the constant first means a null IsCheck simply counts as not highlighted.
		if ("true".equals(item.IsCheck)) {
			convertView.setBackgroundColor(Color.parseColor("#FFF3D0"));
			holder.tvText.setTextColor(Color.parseColor("#D2691E"));
			holder.tvPinyin.setTextColor(Color.parseColor("#D2691E"));
		} else {
			convertView.setBackgroundColor(Color.TRANSPARENT);
			holder.tvText.setTextColor(Color.parseColor("#2B5553"));
			holder.tvPinyin.setTextColor(Color.parseColor("#808080"));
		}
		return convertView;
	}

	static class ViewHolder {
		TextView tvPinyin, tvText;
	}
}
