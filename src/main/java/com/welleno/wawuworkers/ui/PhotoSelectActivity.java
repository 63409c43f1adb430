package com.welleno.wawuworkers.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.GridView;

import com.welleno.wawuworkers.R;
import com.welleno.wawuworkers.adapter.LocalImageGridAdapter;
import com.welleno.wawuworkers.base.BaseActivity;
import com.welleno.wawuworkers.util.StorageUtil;

import java.util.List;

/**
 * 图片选择
 */
public class PhotoSelectActivity extends BaseActivity {
	GridView gridView;
	private LocalImageGridAdapter adapter;

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activitry_pic_select);
		setTitleText("图片选择");
		initBackButton();
		setRightText("确定", new View.OnClickListener() {
			@Override public void onClick(View v) {
				confirmSelection();
			}
		});
		gridView = (GridView) findViewById(R.id.gv_pic);
		if (StorageUtil.pickedPaths.size() > 0) {
			StorageUtil.checkedPaths.clear();
			StorageUtil.checkedPaths.addAll(StorageUtil.pickedPaths);
		}
		loadPhotos();
	}

	@Override protected void onDestroy() {
		super.onDestroy();
		StorageUtil.checkedPaths.clear();
	}

	private void confirmSelection() {
		StorageUtil.pickedPaths.clear();
		StorageUtil.pickedPaths.addAll(StorageUtil.checkedPaths);
		setResult(1001);
		finish();
	}

	private void loadPhotos() {
		StorageUtil.loadRecentImages(handler);
	}

	private Handler handler = new Handler() {
		@Override public void handleMessage(Message msg) {
			if (msg.arg1 == 1) {
				List<String> list = (List<String>) msg.obj;
				if (list != null) {
					StorageUtil.recentPaths.clear();
					StorageUtil.recentPaths.addAll(list);
					refreshGrid();
				}
			}
		}

	};

	private void refreshGrid() {
		if (adapter == null) {
			adapter = new LocalImageGridAdapter(this);
			gridView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

}
