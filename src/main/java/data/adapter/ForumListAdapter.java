/*
 * Lists forum posts and plays one post's recording at a time. Tapping a row's speaker icon always
 * stops any current playback, and for a different row it then calls playMuisc. playMuisc prepares
 * a MediaPlayer asynchronously; once prepared, playback starts together with a handler loop that
 * cycles the icon through three frames. mPlayer, playPosition, playView and playTime are shared
 * across these steps. StopMuisc resets all of them and also runs on completion or failure, while
 * getView keeps playView pointing at whichever recycled icon currently shows the playing row.
 */
package data.adapter;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.calverio.AppConstants;

import com.zaldevel.commutils.CommFunClass;
import com.zaldevel.guoxue.R;

import data.entity.XmlForumList;

import java.util.List;

/**
 * 论坛帖子列表:点击喇叭播放帖子的录音,再点停止
 */
public class ForumListAdapter extends BaseAdapter {

	private Context mContext;
	private List<XmlForumList> mList;
	//播放器,同一时间只播一条
	private MediaPlayer mPlayer;
	//正在播放的行,-1为未播放
	private int playPosition = -1;
	//正在播放行的喇叭图标
	private ImageView playView;
	/**
	 * Animation tick counter, reset to 0 each time a recording starts playing.
	 */
	private int playTime = 0;
	private Handler playHandler = new Handler();

	//喇叭动画,每300ms换一帧
	private Runnable runnablePlay = new Runnable() {
		@Override
		public void run() {
			playTime++;
			if (playView != null) {
				// The counter is incremented before this switch, so ticks 1, 2 and 3 show f1, f2
				// and f3, and tick 4 starts again at f1.
				switch (playTime % 3) {
					case 0:
						playView.setImageResource(R.drawable.chatfrom_voice_playing_f3);
						break;
					case 1:
						playView.setImageResource(R.drawable.chatfrom_voice_playing_f1);
						break;
					case 2:
						playView.setImageResource(R.drawable.chatfrom_voice_playing_f2);
						break;
				}
			}
			// The runnable reposts itself every 300 ms until StopMuisc removes it from the
			// handler.
			playHandler.postDelayed(this, 300);
		}
	};

	public ForumListAdapter(Context context, List<XmlForumList> list) {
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_forumlist, parent, false);
			holder = new ViewHolder();
			holder.tvCreater = convertView.findViewById(R.id.tvCreater);
			holder.tvCreateTime = convertView.findViewById(R.id.tvCreateTime);
			holder.tvSoundTitle = convertView.findViewById(R.id.tvSoundTitle);
			holder.tvMContext = convertView.findViewById(R.id.tvMContext);
			holder.tvSoundTime = convertView.findViewById(R.id.tvSoundTime);
			holder.ivPlay = convertView.findViewById(R.id.ivPlay);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final XmlForumList item = mList.get(position);
		holder.tvCreater.setText(item.Creater);
		holder.tvCreateTime.setText(item.CreateTime);
		holder.tvSoundTitle.setText(item.SoundTitle);
		holder.tvMContext.setText(item.MContext);
		// A double-quote mark follows the duration, so a SoundTime of 12 shows as 12".
		holder.tvSoundTime.setText(item.SoundTime + "\"");
		//行复用时,动画只跟随正在播放的行
		if (position == playPosition) {
			playView = holder.ivPlay;
		} else {
			// If this recycled icon was the playing one but now shows another row, it is detached
			// so the animation stops drawing on it, and it is reset to the still frame.
			if (playView == holder.ivPlay) playView = null;
			holder.ivPlay.setImageResource(R.drawable.chatfrom_voice_playing_f3);
		}
		holder.ivPlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the playing row only stops it. Tapping any other row stops the old
				// player first, so at most one MediaPlayer exists.
				if (position == playPosition) {
					StopMuisc();
				} else {
					StopMuisc();
					playMuisc(position, item, holder.ivPlay);
				}
			}
		});
		return convertView;
	}

	//播放帖子录音:相对路径接在服务器地址后
	private void playMuisc(int position, XmlForumList item, ImageView ivPlay) {
		// A SoundFile starting with "http" is used as is; any other value is appended to
		// AppConstants.App_HomePage.
		String url = item.SoundFile.startsWith("http") ? item.SoundFile : AppConstants.App_HomePage + item.SoundFile;
		// The position and icon are recorded before preparing. A second tap on the same row during
		// preparation therefore already stops it.
		playPosition = position;
		playView = ivPlay;
		try {
			mPlayer = new MediaPlayer();
			mPlayer.setDataSource(url);
			mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					mp.start();
					playTime = 0;
					playHandler.post(runnablePlay);
				}
			});
			mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					StopMuisc();
				}
			});
			// Preparation runs in the background; playback and the animation begin only in
			// onPrepared.
			mPlayer.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
			StopMuisc();
			CommFunClass.showShortToast(mContext, "播放失败");
		}
	}

	//停止播放并释放播放器
	public void StopMuisc() {
		playHandler.removeCallbacks(runnablePlay);
		if (mPlayer != null) {
			// stop throws IllegalStateException in player states where stopping is not allowed.
			// The exception is swallowed so that release still runs.
			try {
				mPlayer.stop();
			} catch (IllegalStateException e) {
			}
			mPlayer.release();
			mPlayer = null;
		}
		if (playView != null) playView.setImageResource(R.drawable.chatfrom_voice_playing_f3);
		playView = null;
		// -1 matches no row position, so after a stop getView leaves every row's icon still.
		playPosition = -1;
	}

	static class ViewHolder {
		TextView tvCreater, tvCreateTime, tvSoundTitle, tvMContext, tvSoundTime;
		ImageView ivPlay;
	}
}
