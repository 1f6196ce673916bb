package ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import app.calverio.GlobalApp;

import com.zaldevel.baseclass.BaseApplication;
import com.zaldevel.baseclass.BaseFragment;
import com.zaldevel.commhelper.AppWarnHelper;
import com.zaldevel.guoxue.BuyMemberActivity;
import com.zaldevel.guoxue.FreebackActivity;
import com.zaldevel.guoxue.InviteuserActivity;
import com.zaldevel.guoxue.LoginActivity;
import com.zaldevel.guoxue.MessageActivity;
import com.zaldevel.guoxue.R;
import com.zaldevel.guoxue.SettingActivity;

/**
 * "我的"标签页：登录信息、会员状态和各功能入口
 */
public class FragmentMyself extends BaseFragment {

	private TextView tvTitle;
	private TextView tvUserName, tvMember;
	private Button btnLogin;
	private TextView tvBuyMember, tvMessage, tvMessageNew, tvInviteuser, tvFreeback, tvSetting, tvSettingNew;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_myself, container, false);

		tvTitle = rootView.findViewById(R.id.tvTitle);
		tvTitle.setText("我的");
		tvUserName = rootView.findViewById(R.id.tvUserName);
		tvMember = rootView.findViewById(R.id.tvMember);
		btnLogin = rootView.findViewById(R.id.btnLogin);
		tvBuyMember = rootView.findViewById(R.id.tvBuyMember);
		tvMessage = rootView.findViewById(R.id.tvMessage);
		tvMessageNew = rootView.findViewById(R.id.tvMessageNew);
		tvInviteuser = rootView.findViewById(R.id.tvInviteuser);
		tvFreeback = rootView.findViewById(R.id.tvFreeback);
		tvSetting = rootView.findViewById(R.id.tvSetting);
		tvSettingNew = rootView.findViewById(R.id.tvSettingNew);

		initClick();
		return rootView;
	}

	private void initClick() {
		btnLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), LoginActivity.class));
			}
		});
		tvBuyMember.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// "0"表示开通会员而不是购买某部国学
				Intent intent = new Intent(getActivity(), BuyMemberActivity.class);
				intent.putExtra("LibraryId", "0");
				startActivity(intent);
			}
		});
		tvMessage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), MessageActivity.class));
			}
		});
		tvInviteuser.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), InviteuserActivity.class));
			}
		});
		tvFreeback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), FreebackActivity.class));
			}
		});
		tvSetting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), SettingActivity.class));
			}
		});
	}

	/**
	 * 从登录、购买等页面返回时刷新登录信息和提醒
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (BaseApplication.getInstance().ifLogin()) {
			tvUserName.setText(BaseApplication.getInstance().GetBaseAppConfig().getUserName());
			tvUserName.setVisibility(View.VISIBLE);
			btnLogin.setVisibility(View.GONE);
		} else {
			tvUserName.setVisibility(View.GONE);
			btnLogin.setVisibility(View.VISIBLE);
		}
		String member = GlobalApp.getGlobalApp().ifMember();
		if (member.equals("YesMember")) {
			tvMember.setText("会员");
		} else if (member.equals("NoMember")) {
			tvMember.setText("普通用户");
		} else {
			tvMember.setText("未登录");
		}
		tvMessageNew.setVisibility(AppWarnHelper.getAppWarn(AppWarnHelper.AppWarnEnum.message) ? View.VISIBLE : View.GONE);
		tvSettingNew.setVisibility(AppWarnHelper.getAppWarn(AppWarnHelper.AppWarnEnum.newver) ? View.VISIBLE : View.GONE);
	}
}
