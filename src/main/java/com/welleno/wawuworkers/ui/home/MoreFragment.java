/*
 * Builds the more screen: the current user's city, avatar, name, role, verified icon, star rating
 * and unread count, plus entries that open other screens. The user is read from the app in
 * onCreate so that findViews can show the city. It is read again in onResume through refreshUser,
 * which redraws the profile each time the screen returns. onClick routes each tapped entry by view
 * ID, and the unread badge depends on the shared firstShow flag and the global unread count.
 */
package com.welleno.wawuworkers.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.welleno.view.custom.CircleImageView;
import com.welleno.wawuworkers.R;
import com.welleno.wawuworkers.app.AppConfig;
import com.welleno.wawuworkers.app.MyApp;
import com.welleno.wawuworkers.base.BaseFragment;
import com.welleno.wawuworkers.bean.User;
import com.welleno.wawuworkers.http.ApiClient;
import com.welleno.wawuworkers.ui.more.ChooseCityActivity;
import com.welleno.wawuworkers.ui.more.SettingActivity;
import com.welleno.wawuworkers.ui.more.UserDirectActivity;
import com.welleno.wawuworkers.ui.more.material.MaterialOrderListActivity;
import com.welleno.wawuworkers.ui.more.msg.SysNoticeActivity;
import com.welleno.wawuworkers.ui.more.project.ProjectCompleteActivity;
import com.welleno.wawuworkers.ui.more.site.StarListActivity;
import com.welleno.wawuworkers.ui.user.AuthenticateActivity;
import com.welleno.wawuworkers.util.ImageLoader;
import com.welleno.wawuworkers.util.UiUtil;

/**
 * 更多Fragment
 */

public class MoreFragment extends BaseFragment implements View.OnClickListener {
	private View rootView;
	private TextView locationText;
	private CircleImageView headerImage;
	private ImageView vipIcon;
	private TextView roleText;
	private TextView nameText;
	private RatingBar ratingBar;
	private TextView numText;

	private View starLayout;
	private View dividerView;

	/**
	 * Snapshot of the stored user, replaced on each refreshUser call.
	 */
	private User user;

	/**
	 * Cleared by the first call of refreshUser or onHiddenChanged that shows the badge; once it is
	 * false, the badge is only ever hidden.
	 */
	private boolean firstShow = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		user = MyApp.getInstance().readUser();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_more, null);
		findViews();
		setListeners();
		initEmpty();
		return rootView;
	}

	private void findViews() {
		locationText = (TextView) rootView.findViewById(R.id.LocationTv);
		headerImage = (CircleImageView) rootView.findViewById(R.id.HeaderIv);
		vipIcon = (ImageView) rootView.findViewById(R.id.iv_vip);
		roleText = (TextView) rootView.findViewById(R.id.RoleTv);
		nameText = (TextView) rootView.findViewById(R.id.NameTv);
		ratingBar = (RatingBar) rootView.findViewById(R.id.rate_start);
		numText = (TextView) rootView.findViewById(R.id.NumTv);

		// Relies on user having been read in onCreate, which runs before onCreateView.
		locationText.setText(user.getCityName());
		starLayout = rootView.findViewById(R.id.fl_my_start);
		dividerView = rootView.findViewById(R.id.view_divider);
	}

	private void setListeners() {
		locationText.setOnClickListener(this);
		headerImage.setOnClickListener(this);
		rootView.findViewById(R.id.fl_my_start).setOnClickListener(this);
		rootView.findViewById(R.id.StartLL).setOnClickListener(this);
		rootView.findViewById(R.id.MaterialOrderLL).setOnClickListener(this);
		rootView.findViewById(R.id.ProjectLL).setOnClickListener(this);
		rootView.findViewById(R.id.MsgLL).setOnClickListener(this);
		rootView.findViewById(R.id.UserDirectLL).setOnClickListener(this);
		rootView.findViewById(R.id.SettingLL).setOnClickListener(this);
	}

	@Override
	public void onPause() {
		releaseResources();
		super.onPause();
	}

	private void initEmpty() {

	}

	private void releaseResources() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.LocationTv:
			// When the app holds no city list, calls ApiClient.loadCities instead of opening the
			// chooser. Otherwise the current location text is passed to the chooser as the "city"
			// extra.
			if (UiUtil.isEmpty(MyApp.cityList)) {
				ApiClient.loadCities(getBaseActivity(), true);
			} else {
				Intent it = new Intent();
				it.putExtra("city", locationText.getText().toString());
				it.setClass(getActivity(), ChooseCityActivity.class);
				startActivity(it);
			}
			break;

		case R.id.HeaderIv:
			// State 1 marks a user who is already verified. That user gets a toast saying changes
			// are no longer allowed instead of the verification screen; refreshUser shows the
			// verified icon on the same condition.
			if (user.getState() == 1) {
				Toast.makeText(getActivity(), "您已认证，不能再进行修改", Toast.LENGTH_SHORT).show();
			} else {
				Intent it = new Intent();
				it.setClass(getActivity(), AuthenticateActivity.class);
				startActivity(it);
			}
			break;

		case R.id.StartLL:
			// it is declared in this case and reused by the later cases, which share the switch's
			// scope.
			Intent it = new Intent();
			it.setClass(getActivity(), StarListActivity.class);
			startActivity(it);
			break;

		case R.id.MaterialOrderLL:
			it = new Intent();
			it.setClass(getActivity(), MaterialOrderListActivity.class);
			startActivity(it);
			break;

		case R.id.ProjectLL:
			it = new Intent();
			it.setClass(getActivity(), ProjectCompleteActivity.class);
			startActivity(it);
			break;

		case R.id.MsgLL:
			it = new Intent();
			it.setClass(getActivity(), SysNoticeActivity.class);
			startActivity(it);
			break;

		case R.id.UserDirectLL:
			it = new Intent();
			it.setClass(getActivity(), UserDirectActivity.class);
			startActivity(it);
			break;

		case R.id.SettingLL:
			it = new Intent();
			it.setClass(getActivity(), SettingActivity.class);
			startActivity(it);
			break;
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// firstShow is shared with refreshUser. The count badge shows only on the first of these
		// calls while AppConfig.unreadCount is positive, and stays hidden on every later call.
		if (firstShow && AppConfig.unreadCount > 0) {
			firstShow = false;

			numText.setVisibility(View.VISIBLE);
			numText.setText(String.valueOf(AppConfig.unreadCount));
		} else {
			numText.setVisibility(View.GONE);
		}
	}

	private void refreshUser() {
		user = MyApp.getInstance().readUser();

		// Same rule as onHiddenChanged. For example, with unreadCount 3 the first refresh shows
		// "3" and clears firstShow, so the next onResume hides the badge even if the count is
		// still 3.
		if (firstShow && AppConfig.unreadCount > 0) {
			firstShow = false;

			numText.setVisibility(View.VISIBLE);
			numText.setText(String.valueOf(AppConfig.unreadCount));
		} else {
			numText.setVisibility(View.GONE);
		}

		// The city text is replaced only by a non-empty city name; otherwise the earlier text
		// stays.
		if (user != null && !TextUtils.isEmpty(user.getCityName())) {
			locationText.setText(user.getCityName());
		}

		// The avatar URL is the image host, then the user's head picture path, then a fixed
		// suffix. The default header drawable is passed for all three fallback slots.
		String src = AppConfig.ApiUrls.imageHost + user.getHeadPic() + "@200w_200h_1e_1c_75Q.jpg";
		ImageLoader.loadImage(getActivity(), src, headerImage, R.drawable.header_icon_default,
				R.drawable.header_icon_default, R.drawable.header_icon_default);

		nameText.setText(user.getName());
		roleText.setText(user.getTypeString());

		if (user.getState() == 1) {
			vipIcon.setVisibility(View.VISIBLE);
		} else {
			vipIcon.setVisibility(View.GONE);
		}

		// Only users of type 7 get the star rating row and its divider; every other type hides
		// both.
		if (user.getType() == 7) {
			ratingBar.setRating(user.getStar());
			starLayout.setVisibility(View.VISIBLE);
			dividerView.setVisibility(View.VISIBLE);
		} else {
			starLayout.setVisibility(View.GONE);
			dividerView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Runs on each resume, so profile changes made in the screens opened from here show on
		// return.
		refreshUser();
	}
}
