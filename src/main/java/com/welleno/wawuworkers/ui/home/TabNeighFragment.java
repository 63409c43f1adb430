/*
 * Hosts the neighbourhood screen: a three-page ViewPager whose pages show the same message list, a
 * title and radio buttons that follow the selected page, and a publish popup that leads to text,
 * video, camera or album posting. Messages fetched in loadMessages are pushed to every created
 * page, and comment and praise changes are applied to each page in turn. The pendingIntent field
 * carries the extras of the comment being acted on between calls. Camera, storage and audio
 * permissions are requested first, and the work resumes in onRequestPermissionsResult when they
 * are granted.
 */
package com.welleno.wawuworkers.ui.home;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.duanqu.qupai.sdk.android.QupaiManager;
import com.duanqu.qupai.sdk.android.QupaiService;
import com.duanqu.qupai.utils.AppGlobalSetting;
import com.loopj.android.http.RequestParams;
import com.welleno.wawuworkers.R;
import com.welleno.wawuworkers.app.MyApp;
import com.welleno.wawuworkers.bean.CommentBean;
import com.welleno.wawuworkers.bean.NewMessageBean;
import com.welleno.wawuworkers.bean.User;
import com.welleno.wawuworkers.http.BaseApi;
import com.welleno.wawuworkers.http.NeighbourApi;
import com.welleno.wawuworkers.qupai.QupaiLauncher;
import com.welleno.wawuworkers.ui.PhotoSelectActivity;
import com.welleno.wawuworkers.ui.neighborhood.AllFragment;
import com.welleno.wawuworkers.ui.neighborhood.AreasFragment;
import com.welleno.wawuworkers.ui.neighborhood.BaseFragment;
import com.welleno.wawuworkers.ui.neighborhood.CityFragment;
import com.welleno.wawuworkers.ui.neighborhood.PublishPostActivity;
import com.welleno.wawuworkers.ui.neighborhood.PublishTextActivity;
import com.welleno.wawuworkers.util.PermissionRequestCodes;
import com.welleno.wawuworkers.util.PermissionUtil;
import com.welleno.wawuworkers.util.StorageUtil;
import com.welleno.wawuworkers.util.ToastUtil;
import com.welleno.wawuworkers.util.Utils;
import com.welleno.wawuworkers.util.Logger;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TabNeighFragment extends BaseFragment implements View.OnClickListener {
	private View rootView;
	/**
	 * One title per page; getCount returns this array's length, so the pager has exactly three
	 * pages, indexed 0 to 2.
	 */
	private String tabTitles[] = new String[] { "全部", "同城", "小区" };
	/**
	 * Set on every onCreateView, so getInstance returns the fragment whose view was created last,
	 * or null before any has been.
	 */
	private static TabNeighFragment instance;
	private TextView titleView;
	private RadioButton allRadio;
	private RadioButton cityRadio;
	private RadioButton areaRadio;
	private ViewPager viewPager;
	private PopupWindow publishPopup;
	/**
	 * Path of the file the camera was told to write; onActivityResult checks it, because the
	 * camera returns no path when an output file is given.
	 */
	private String photoPath;
	private User currentUser;
	private List<Object> messageList;

	/**
	 * Extras of the comment being replied to or deleted. Set by deleteComment and
	 * reloadCurrentTab, and read by publishComment and its callback.
	 */
	private Intent pendingIntent;
	/**
	 * The three page fields hold the page most recently built by TabPagerAdapter.getItem and stay
	 * null until that page is created.
	 */
	private AllFragment allFragment;
	private CityFragment cityFragment;
	private AreasFragment areasFragment;
	private View videoButton;
	/**
	 * Index of the selected page (0 to 2), kept in step by onPageSelected and used by
	 * reloadCurrentTab.
	 */
	private int currentTab;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		instance = this;
		// The user is read once per view creation; later requests use this copy for their ids and
		// tokens.
		currentUser = MyApp.getInstance().readUser();
		rootView = inflater.inflate(R.layout.fragment_tab_neigh, null);
		initViews();
		loadMessages();
		return rootView;
	}

	public static TabNeighFragment getInstance() {
		return instance;
	}

	/**
	 * Does nothing when no one is logged in. On success, the list replaces messageList and is
	 * passed to every existing page. On error, the previous list, null at first, is kept.
	 */
	public void loadMessages() {
		if (Utils.isLoggedIn()) {
			RequestParams params = new RequestParams();
			params.put("id", currentUser.getId());
			NeighbourApi.getInstance().loadMessages(params,
					new BaseApi.ResponseCallback() {
						@Override
						public void onSuccess(Object obj) {
							NewMessageBean bean = (NewMessageBean) obj;
							messageList = bean.getMsglist();
							refreshFragments();
						}

						@Override
						public void onError(String errorMsg) {
						}
					});
		}
	}

	/**
	 * Stores the extras and sends the delete request. A missing commentId or neighUserId extra is
	 * sent as 0.
	 */
	public void deleteComment(Intent data) {
		pendingIntent = data;
		RequestParams params = new RequestParams();
		params.put("token", currentUser.getToken());
		params.put("tokenId", currentUser.getTokenId());
		params.put("id", currentUser.getId());
		params.put("commentId",
				pendingIntent.getIntExtra("deletecommentId", 0));
		params.put("neighUserId",
				pendingIntent.getIntExtra("deleteneighUserId", 0));
		NeighbourApi.getInstance().deleteComment(params,
				new BaseApi.ResponseCallback() {
					@Override
					public void onSuccess(Object obj) {
						try {
							JSONObject json = new JSONObject(obj.toString());
							if (json.getBoolean("success")) {
								// The callback reads pendingIntent when the response arrives, so a
								// later deleteComment or reloadCurrentTab in between changes which
								// extras are used. The parentid extra is passed as the first
								// argument to every page.
								removeCommentFromLists(
										pendingIntent.getIntExtra("parentid", 0),
										pendingIntent.getIntExtra(
												"deletecommentId", 0));
							} else {
								ToastUtil.showToast(json.getString("info"));
							}

						} catch (JSONException e) {
							ToastUtil.showToast("获取数据失败");
						}
					}

					@Override
					public void onError(String errorMsg) {
						ToastUtil.showToast(errorMsg);
					}
				});
	}

	@Override
	public void onRequestPermissionsResult(final int requestCode,
			final String[] permissions, final int[] grantResults) {
		if (requestCode == PermissionRequestCodes.requestCodeCamera) {
			// An empty grantResults means the request was cancelled, so the action is only resumed
			// when the first permission is granted.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				openCamera();
			}
		} else if (requestCode == PermissionRequestCodes.requestCodeReadStorage) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				openAlbum();
			}
		} else if (requestCode == PermissionRequestCodes.requestCodeRecordAudio) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// After audio permission is granted, authorisation runs again and recordVideo
				// rechecks both permissions before opening the recorder.
				QupaiLauncher.startAuth(getActivity(),
						new QupaiLauncher.SimpleAuthListener() {
							@Override
							public void onAuthComplte(final int errCode,
									final String msg) {
								super.onAuthComplte(errCode, msg);
								recordVideo();
							}
						});
			}
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

	}

	/**
	 * Needs pendingIntent to be set first, normally by reloadCurrentTab; otherwise the first
	 * getIntExtra throws a NullPointerException. Content is URL-encoded before sending, so "a b"
	 * is sent as "a+b".
	 */
	public void publishComment(final String content) {
		RequestParams params = new RequestParams();
		params.put("referId", pendingIntent.getIntExtra("referId", 0));
		try {
			params.put("content", URLEncoder.encode(content, "UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			ToastUtil.showToast("内容不合法请重新输入");
			return;
		}
		// replyUserId is only sent for a reply to another comment; otherwise the server gets no
		// reply target.
		if (pendingIntent.getBooleanExtra("isComment", false)) {
			params.put("replyUserId", pendingIntent.getIntExtra("userId", 0));
		}
		params.put("userId", currentUser.getId());
		params.put("tokenId", currentUser.getTokenId());
		params.put("token", currentUser.getToken());
		params.put("neighUserId", pendingIntent.getIntExtra("neighUserId", 0));
		NeighbourApi.getInstance().addComment(params, new BaseApi.ResponseCallback() {
			@Override
			public void onSuccess(Object obj) {
				try {
					JSONObject json = new JSONObject(obj.toString());
					if (json.getBoolean("success")) {
						ToastUtil.showToast("评论成功");
						// Builds the new comment locally from the returned id and the request's
						// values, so the pages can show it without reloading the list.
						CommentBean comment = new CommentBean();
						comment.setId(json.getInt("id"));
						comment.setReferId(pendingIntent.getIntExtra("referId",
								0));
						comment.setUserId(currentUser.getId());
						comment.setUserName(currentUser.getName());
						try {
							// The stored content is the encoded form, the same text that was sent.
							comment.setContent(URLEncoder.encode(content,
									"UTF-8"));
						} catch (UnsupportedEncodingException e1) {
							e1.printStackTrace();
						}

						if (pendingIntent.getBooleanExtra("isComment", false)) {
							comment.setReplyUserId(pendingIntent.getIntExtra(
									"userId", 0));
							comment.setReferName(pendingIntent
									.getStringExtra("userName"));
						} else {
							// A top-level comment gets reply id 0 and an empty refer name,
							// matching the request that sent no replyUserId.
							comment.setReplyUserId(0);
							comment.setReferName("");
						}
						addCommentToLists(comment);
					} else {
						ToastUtil.showToast(json.getString("info"));
					}
				} catch (JSONException e) {
					ToastUtil.showToast("获取数据失败");
				}
			}

			@Override
			public void onError(String errorMsg) {
				ToastUtil.showToast(errorMsg);
			}
		});
	}

	public List<Object> getMessageList() {
		return messageList;
	}

	/**
	 * Each page is given the same list reference; pages not yet created are skipped and get no
	 * list from here.
	 */
	private void refreshFragments() {
		if (allFragment != null) {
			allFragment.setMessages(messageList);
		}
		if (cityFragment != null) {
			cityFragment.setMessages(messageList);
		}
		if (areasFragment != null) {
			areasFragment.setMessages(messageList);
		}
	}

	/**
	 * Every page receives the same bean instance, keyed by the parentid extra of pendingIntent.
	 */
	private void addCommentToLists(CommentBean bean) {
		if (allFragment != null) {
			allFragment.addComment(pendingIntent.getIntExtra("parentid", 0),
					bean);
		}
		if (cityFragment != null) {
			cityFragment.addComment(pendingIntent.getIntExtra("parentid", 0),
					bean);
		}
		if (areasFragment != null) {
			areasFragment.addComment(pendingIntent.getIntExtra("parentid", 0),
					bean);
		}
	}

	/**
	 * AllFragment is updated through updatePraise, and the other two pages through setPraised.
	 */
	public void updateItemInFragments(Integer itemId, int praiseNum,
			boolean isPraised) {
		if (allFragment != null) {
			allFragment.updatePraise(itemId.intValue(), praiseNum, isPraised);
		}
		if (cityFragment != null) {
			cityFragment.setPraised(itemId.intValue(), praiseNum, isPraised);
		}
		if (areasFragment != null) {
			areasFragment.setPraised(itemId.intValue(), praiseNum, isPraised);
		}
	}

	private void removeCommentFromLists(int referId, int commentId) {
		if (allFragment != null) {
			allFragment.removeComment(referId, commentId);
		}
		if (cityFragment != null) {
			cityFragment.removeComment(referId, commentId);
		}
		if (areasFragment != null) {
			areasFragment.removeComment(referId, commentId);
		}
	}

	/**
	 * Despite its name, this reloads nothing: it stores the extras that publishComment will later
	 * read and opens the comment box on the selected page only.
	 */
	public void reloadCurrentTab(Intent data) {
		pendingIntent = data;
		switch (currentTab) {
		case 0:
			if (allFragment != null) {
				allFragment.showCommentBox();
			}
			break;
		case 1:
			if (cityFragment != null) {
				cityFragment.showCommentBox();
			}
			break;
		case 2:
			if (areasFragment != null) {
				areasFragment.showCommentBox();
			}
			break;
		default:
			break;
		}
	}

	private void initViews() {
		rootView.findViewById(R.id.iv_publish).setOnClickListener(this);
		allRadio = (RadioButton) rootView.findViewById(R.id.rb_all);
		cityRadio = (RadioButton) rootView.findViewById(R.id.rb_city);
		areaRadio = (RadioButton) rootView.findViewById(R.id.rb_area);
		titleView = (TextView) rootView.findViewById(R.id.title);
		viewPager = (ViewPager) rootView.findViewById(R.id.pager);
		// With three pages, a limit of 4 keeps every page alive once built, so the page fields are
		// not lost when the user swipes away.
		viewPager.setOffscreenPageLimit(4);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				switch (position) {
				case 0:
					currentTab = 0;
					allRadio.setChecked(true);
					break;
				case 1:
					currentTab = 1;
					cityRadio.setChecked(true);
					break;

				case 2:
					currentTab = 2;
					areaRadio.setChecked(true);
					break;

				default:
					break;
				}
				// Indexes tabTitles directly, which is safe because the adapter only produces
				// positions 0 to 2.
				titleView.setText(tabTitles[position]);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		// The child fragment manager scopes the pages to this fragment's lifecycle.
		viewPager.setAdapter(new TabPagerAdapter(getChildFragmentManager()));
	}

	/**
	 * A FragmentStatePagerAdapter that creates a fresh page for each position and records it in
	 * the matching field, so the field always points to the latest instance.
	 */
	class TabPagerAdapter extends FragmentStatePagerAdapter {
		TabPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			BaseFragment frag = null;
			switch (position) {
			case 0:
				allFragment = new AllFragment();
				frag = allFragment;
				break;
			case 1:
				cityFragment = new CityFragment();
				frag = cityFragment;
				break;
			case 2:
				areasFragment = new AreasFragment();
				frag = areasFragment;
				break;
			default:
				break;
			}
			return frag;
		}

		@Override
		public int getCount() {
			return tabTitles.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Also updates the header title whenever the pager asks for a page title.
			titleView.setText(tabTitles[position]);
			return tabTitles[position];
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.logError("onActivityResult", "-----");
		// Code 1002 is the one openCamera uses. The result code is ignored; a cancelled capture
		// leaves no file, so the file check decides whether to continue.
		if (requestCode == 1002) {
			if (!TextUtils.isEmpty(photoPath) && new File(photoPath).exists()) {
				// The photo is added to the shared pick list before PublishPostActivity opens, so
				// that screen receives it.
				StorageUtil.pickedPaths.add(photoPath);
				startActivity(new Intent(getActivity(), PublishPostActivity.class));
			}
		} else if (requestCode == 1003) {
			// Code 1003 is the one openAlbum uses. The post screen only opens when the picker
			// returns 1001.
			if (resultCode == 1001) {
				startActivity(new Intent(getActivity(), PublishPostActivity.class));
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void openAlbum() {
		startActivityForResult(new Intent(getActivity(),
				PhotoSelectActivity.class), 1003);
	}

	private void openCamera() {
		Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// A millisecond timestamp names the file, giving each capture its own file in the cache
		// directory.
		File photoFile = new File(StorageUtil.getCacheDirectory(),
				System.currentTimeMillis() + ".jpg");
		photoPath = photoFile.getPath();
		takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(photoFile));
		startActivityForResult(takePhotoIntent, 1002);
	}

	@Override
	public void onClick(View v) {
		// Every popup item dismisses the popup before acting, so the popup is gone before the next
		// screen or permission dialog appears.
		switch (v.getId()) {
		case R.id.iv_publish:
			// The popup only opens when requireLogin returns true.
			if (Utils.requireLogin(getActivity())) {
				showPublishPopup();
			}
			break;
		case R.id.tv_text:
			publishPopup.dismiss();
			startActivityForResult(new Intent(getActivity(), PublishTextActivity.class), PermissionRequestCodes.requestCodePublishText);
			break;
		case R.id.tv_video:
			publishPopup.dismiss();
			// The video item starts authorisation without checking permissions; recordVideo checks
			// them after authorisation completes.
			QupaiLauncher.startAuth(getActivity(),
					new QupaiLauncher.SimpleAuthListener() {
						@Override
						public void onAuthComplte(int errCode, String msg) {
							super.onAuthComplte(errCode, msg);
							recordVideo();
						}
					});
			break;
		case R.id.tv_camera:
			publishPopup.dismiss();
			// With no SD card available, the tap does nothing beyond closing the popup.
			if (Utils.isSdCardAvailable()) {
				if (!PermissionUtil.hasCameraPermission(getActivity())) {
					PermissionUtil.requestCameraPermission(this);
				} else {
					openCamera();
				}
			}
			break;
		case R.id.tv_album:
			publishPopup.dismiss();
			if (!PermissionUtil.hasReadStoragePermission(getActivity())) {
				PermissionUtil.requestReadStoragePermission(this);
			} else {
				openAlbum();
			}
			break;
		case R.id.tv_cancle:
			publishPopup.dismiss();
			break;
		default:
			break;
		}
	}

	/**
	 * Each missing permission triggers a request and an early return, checking camera first and
	 * then audio, so the user has to start recording again once access is granted.
	 */
	public void recordVideo() {
		if (!PermissionUtil.hasCameraPermission(getActivity())) {
			PermissionUtil.requestCameraAccess(getActivity());
			return;
		}
		if (!PermissionUtil.hasRecordAudioPermission(getActivity())) {
			PermissionUtil.requestRecordAudioPermission(getActivity());
			return;
		}
		final QupaiService qupaiService = QupaiManager
				.getQupaiService(getActivity());
		if (qupaiService == null) {
			Toast.makeText(getActivity(), "插件没有初始化，无法获取 QupaiService",
					Toast.LENGTH_LONG).show();
			return;
		}
		AppGlobalSetting globalConfig = new AppGlobalSetting(getActivity()
				.getApplicationContext());
		// Read with a default of true and then stored as false, so only the first call on this
		// install passes true to showRecordPage.
		Boolean hasShowGuide = globalConfig
				.getBooleanGlobalItem(
						"Qupai_has_video_exist_in_user_list_pref",
						true);
		qupaiService.showRecordPage(getActivity(),
				PermissionRequestCodes.requestCodeCameraActivity,
				hasShowGuide.booleanValue());
		globalConfig.saveGlobalConfigItem(
				"Qupai_has_video_exist_in_user_list_pref", false);
	}

	/**
	 * The popup is built and wired once, then reused on later taps. It fills the screen, and the
	 * true argument makes it focusable.
	 */
	private void showPublishPopup() {
		if (publishPopup == null) {
			View popView = getActivity().getLayoutInflater().inflate(
					R.layout.pop_publish, null);
			popView.findViewById(R.id.tv_cancle).setOnClickListener(this);
			popView.findViewById(R.id.tv_album).setOnClickListener(this);
			popView.findViewById(R.id.tv_camera).setOnClickListener(this);
			popView.findViewById(R.id.tv_text).setOnClickListener(this);
			videoButton = popView.findViewById(R.id.tv_video);
			videoButton.setOnClickListener(this);
			publishPopup = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT, true);
			publishPopup.setBackgroundDrawable(new BitmapDrawable());
			publishPopup.setAnimationStyle(R.style.popstyle);
		}
		publishPopup
				.showAtLocation(new TextView(getActivity()), Gravity.NO_GRAVITY,
						0, 0);
	}
}
