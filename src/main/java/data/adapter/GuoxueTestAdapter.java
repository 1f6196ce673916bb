/*
 * Shows recitation results line by line: the pinyin, then the original text, then the recognized
 * text with mismatches colored red. Rows that have no recognized text hide that view. A recycled
 * row has the view made visible again before it is filled, so a hidden state never carries over to
 * another line.
 */
package data.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaldevel.guoxue.R;

import data.entity.XmlLangduPinyin;

import java.util.List;

/**
 * 背诵结果:拼音在上,每句原文下显示识别文字,与原文同位置不同的字和"$"(未识别)标红
 */
public class GuoxueTestAdapter extends BaseAdapter {

	private Context mContext;
	private List<XmlLangduPinyin> mList;

	public GuoxueTestAdapter(Context context, List<XmlLangduPinyin> list) {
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_guoxuetest, parent, false);
			holder = new ViewHolder();
			holder.tvPinyin = convertView.findViewById(R.id.tvPinyin);
			holder.tvText = convertView.findViewById(R.id.tvText);
			holder.tvAudioText = convertView.findViewById(R.id.tvAudioText);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		XmlLangduPinyin item = mList.get(position);
		holder.tvPinyin.setText(item.Pinyin.replace(",", " "));
		holder.tvText.setText(item.Text);
		//未背诵时没有识别文字
		if (item.AudioText == null) {
			// GONE rather than INVISIBLE collapses the space, so a line that was not recited takes
			// only pinyin and text height.
			holder.tvAudioText.setVisibility(View.GONE);
		} else {
			holder.tvAudioText.setVisibility(View.VISIBLE);
			SpannableString span = new SpannableString(item.AudioText);
			for (int i = 0; i < item.AudioText.length(); i++) {
				char c = item.AudioText.charAt(i);
				// A character is red when it is the placeholder '$', when it lies past the end of
				// the original, or when it differs from the original at the same index. For
				// example, original 学而时习 and recognized 学$时习之 mark positions 1 and 4. The
				// comparison is purely by position, so one missing character turns everything
				// after it red.
				if (c == '$' || i >= item.Text.length() || c != item.Text.charAt(i)) {
					span.setSpan(new ForegroundColorSpan(Color.RED), i, i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
			holder.tvAudioText.setText(span);
		}
		return convertView;
	}

	static class ViewHolder {
		TextView tvPinyin, tvText, tvAudioText;
	}
}
