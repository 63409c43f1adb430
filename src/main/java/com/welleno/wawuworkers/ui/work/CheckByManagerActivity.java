/*
 * Shows an order's standards one per page in a ViewPager, using the list, start position, orderId
 * and nowType passed through start. onCreate keeps only the standards that have a realPic and maps
 * the start position onto that filtered list, which the adapter then reads for every page. Each
 * page shows the photo, title, description and review state, and tapping the photo opens it full
 * screen. The upload button on a failed standard opens an ImagePickerDialog, and the first chosen
 * image is posted with the standard id and orderId to orderModRealPic. Picker results arrive
 * through onActivityResult, which forwards them to the dialog.
 */
package com.welleno.wawuworkers.ui.work;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.welleno.view.dialog.ImagePickerDialog;
import com.welleno.wawuworkers.R;
import com.welleno.wawuworkers.app.AppConfig;
import com.welleno.wawuworkers.base.BaseActivity;
import com.welleno.wawuworkers.bean.StandarBean;
import com.welleno.wawuworkers.http.ApiClient;
import com.welleno.wawuworkers.util.ImageLoader;
import com.welleno.wawuworkers.util.Logger;
import com.welleno.wawuworkers.util.ToastUtil;
import com.welleno.wawuworkers.util.UiUtil;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import uk.co.senab.photoview.ImagePagerActivity;

/**
 * 主管审批
 */
public class CheckByManagerActivity extends BaseActivity {

    private ViewPager viewPager;
    private int nowType;
    private CheckPageAdapter adapter;
    private int orderId;

    private ImagePickerDialog photoPicker;
    // 当前待重新上传图片的标准 id
    private int uploadId;

    /**
     * Filtered copy of the passed list that holds only standards with a realPic; the adapter
     * indexes it by page position.
     */
    private ArrayList<StandarBean> standards;
    /**
     * Holds the caller's position in the unfiltered list until onCreate rewrites it as a page
     * index.
     */
    private int initialPos;

    /**
     * The list goes into the intent as a Serializable extra, and pos indexes that full list, not
     * the filtered pages.
     */
    public static void start(Context context, int orderId, int nowType, ArrayList<StandarBean> list, int pos) {
        Intent intent = new Intent(context, CheckByManagerActivity.class);
        intent.putExtra("orderId", orderId);
        intent.putExtra("nowType", nowType);
        intent.putExtra("list", list);
        intent.putExtra("pos", pos);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_by_watcher);
        setTitleText("工艺审核");
        initBackButton();
        initialPos = getIntent().getIntExtra("pos", 0);
        orderId = getIntent().getIntExtra("orderId", 0);
        nowType = getIntent().getIntExtra("nowType", 0);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        ArrayList<StandarBean> list = (ArrayList<StandarBean>) getIntent().getSerializableExtra("list");
        // Only standards with a realPic are kept, and pager positions index this filtered list, so
        // the caller's pos is mapped onto it while filtering. When the passed list is empty,
        // standards stays null.
        if (!UiUtil.isEmpty(list)) {
            standards = new ArrayList<>();
            int pos = initialPos;
            for (int i = 0; i < list.size(); i++) {
                StandarBean item = list.get(i);
                // Trace: for items whose realPic is empty, set and set, with pos 2, item 1 is kept
                // first, so at i 2 initialPos becomes 1 and item 2 becomes page 1. If the item at
                // pos has no realPic, the index points at the next kept item.
                if (i == pos) {
                    initialPos = standards.size();
                }
                if (!TextUtils.isEmpty(item.realPic)) {
                    standards.add(item);
                }
            }
        }
        initAdapter();
    }

    private void initAdapter() {
        adapter = new CheckPageAdapter(this);
        viewPager.setAdapter(adapter);
        // Called after setAdapter because ViewPager ignores the current item while it has no
        // adapter or no pages.
        viewPager.setCurrentItem(initialPos);
    }

    private void pickPhoto(int id) {
        // Kept in a field rather than captured, because the listener below is created only once
        // with the first dialog and must upload for whichever standard was tapped last.
        uploadId = id;
        if (photoPicker == null) {
            photoPicker = new ImagePickerDialog(self);
            photoPicker.setSelectListener(new ImagePickerDialog.ImageSelectListener() {

                @Override
                public void onImagesSelected(List<String> images) {
                    // Only the first selected image is uploaded; an empty selection is only
                    // logged.
                    if (!UiUtil.isEmpty(images)) {
                        Logger.log("图片获取ok");
                        uploadPhoto(images.get(0), uploadId);
                    } else {
                        Logger.log("图片获取失败");
                    }
                }
            });
        }
        photoPicker.show();
    }

    /**
     * 上传重新拍摄的实景图片
     */
    private void uploadPhoto(String photoPath, int id) {
        String url = AppConfig.ApiUrls.orderModRealPic;
        RequestParams params = new RequestParams();
        // In test mode the request goes to a fixed local address instead of the configured
        // endpoint.
        if (AppConfig.testMode)
            url = "http://192.168.0.170:8080/api/order/mod-realPic";
        params.put("id", id);
        params.put("orderId", orderId);
        try {
            params.put("realPic", new File(photoPath));
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        }
        Logger.log("params:" + params);
        ApiClient.post(url, params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                logResponse(statusCode, headers, response);
                com.alibaba.fastjson.JSONObject jsonObject = com.alibaba.fastjson.JSONObject
                        .parseObject(response.toString());
                // The result is read from the server's success flag, and a refusal shows the
                // server's info text.
                if (!jsonObject.getBoolean("success")) {
                    ToastUtil.showToast(jsonObject.getString("info"));
                } else {
                    ToastUtil.showToast("图片上传成功");

                }
            }

            // Both failure overloads log what they received and show the same toast; loopj picks
            // one by whether the error body parsed as JSON.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                logResponse(statusCode, headers, null);
                ToastUtil.showToast("图片上传失败");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                logResponse(statusCode, headers, errorResponse);
                ToastUtil.showToast("图片上传失败");
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are forwarded only once the picker exists, since pickPhoto builds it lazily.
        if (photoPicker != null)
            photoPicker.handleActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    private class CheckPageAdapter extends PagerAdapter {

        private LayoutInflater inflater;
        private LinearLayout.LayoutParams imageLayoutParams;

        public CheckPageAdapter(Activity activity) {
            super();
            inflater = LayoutInflater.from(activity);
            int screenSide = UiUtil.getScreenMinSide(activity);
            // One object is shared by every page: width 0.6 and height 0.67 of the shorter screen
            // side, so a 1080-pixel side gives 648 by 723 pixels after truncation.
            imageLayoutParams = new LinearLayout.LayoutParams((int) (screenSide * 0.6), (int) (screenSide * 0.67));
        }

        @Override
        public int getCount() {
            return UiUtil.sizeOf(standards);
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            // instantiateItem returns the inflated page itself as the key, so matching is by
            // identity.
            return view == obj;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return buildPage(container, position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object obj) {
            // Pages are removed and built again each time rather than reused.
            container.removeView((View) obj);
        }

        public View buildPage(ViewGroup container, int position) {

            // Inflated with attachToRoot false and added to the container below, since
            // PagerAdapter expects the adapter to add the page itself.
            View v = inflater.inflate(R.layout.item_check_page_manager, container, false);
            View imgs = v.findViewById(R.id.imgs);
            TextView standerTv = (TextView) v.findViewById(R.id.tv_stander);
            ImageView image = (ImageView) v.findViewById(R.id.image);
            ImageView checkIcon = (ImageView) v.findViewById(R.id.check);
            imgs.setLayoutParams(imageLayoutParams);
            TextView standerDesc = (TextView) v.findViewById(R.id.stander_desc);
            View reasonView = v.findViewById(R.id.view_reason);
            TextView reasonTv = (TextView) v.findViewById(R.id.reason);
            View btnUpload = v.findViewById(R.id.btn_upload);

            container.addView(v);
            final StandarBean standard = standards.get(position);
            if (standard != null) {
                // The 1-based page number is joined directly to the title, so page 0 titled X
                // reads 1X.
                standerTv.setText((position + 1) + standard.title);
                Logger.log("url:" + AppConfig.ApiUrls.imageHost + standard.realPic);
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The viewer gets a one-element list holding this page's image and opens
                        // at index 0.
                        ArrayList<String> urls = new ArrayList<>();
                        urls.add(AppConfig.ApiUrls.imageHost + standard.realPic);
                        Intent intent = new Intent(self, ImagePagerActivity.class);
                        intent.putExtra("image_urls", urls);
                        intent.putExtra("image_index", 0);
                        self.startActivity(intent);
                    }
                });
                ImageLoader.loadImage(AppConfig.ApiUrls.imageHost + standard.realPic, image);
                standerDesc.setText("标准说明：" + standard.content);
                // Any ischeck value other than 0 or 1 counts as failed, and only that case shows
                // the reason and wires the upload button to this standard's id.
                if (standard.ischeck == 0) {// 未审核
                    checkIcon.setImageResource(R.drawable.ic_check_un);
                    reasonView.setVisibility(View.GONE);
                } else if (standard.ischeck == 1) {// 合格
                    checkIcon.setImageResource(R.drawable.ic_check_ok);
                    reasonView.setVisibility(View.GONE);
                } else {// 不合格
                    checkIcon.setImageResource(R.drawable.ic_check_no1);
                    reasonView.setVisibility(View.VISIBLE);
                    reasonTv.setText("不合格理由：" + standard.realContent);
                    btnUpload.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            pickPhoto(standard.id);
                        }
                    });

                }
            }
            return v;
        }
    }
}
