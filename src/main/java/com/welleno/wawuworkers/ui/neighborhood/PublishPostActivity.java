/*
 * Lets the user write a post with optional pictures and send it to one of three neighbour
 * endpoints. The picked picture paths live in the static list StorageUtil.pickedPaths, which is
 * shared state: the album activity and the camera result both fill it, the grid shows it, and
 * publishPost reads it. onDestroy empties it so the next publish screen starts blank. Tapping the
 * grid cell after the last picture opens a popup whose album and camera buttons check permissions
 * first, and onRequestPermissionsResult resumes the same action once it is granted. publishPost
 * builds the form params, compresses each picture, posts them, and on success posts an EventBus
 * event and closes the screen.
 */
package com.welleno.wawuworkers.ui.neighborhood;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.welleno.wawuworkers.R;
import com.welleno.wawuworkers.app.AppConfig;
import com.welleno.wawuworkers.app.MyApp;
import com.welleno.wawuworkers.base.BaseActivity;
import com.welleno.wawuworkers.bean.User;
import com.welleno.wawuworkers.http.BaseApi;
import com.welleno.wawuworkers.http.NeighbourApi;
import com.welleno.wawuworkers.ui.PhotoSelectActivity;
import com.welleno.wawuworkers.ui.neighborhood.adapter.ImageGridAdapter;
import com.welleno.wawuworkers.util.IntentActions;
import com.welleno.wawuworkers.util.LoadingDialog;
import com.welleno.wawuworkers.util.Logger;
import com.welleno.wawuworkers.util.PermissionRequestCodes;
import com.welleno.wawuworkers.util.PermissionUtil;
import com.welleno.wawuworkers.util.StorageUtil;
import com.welleno.wawuworkers.util.ToastUtil;
import com.welleno.wawuworkers.util.Utils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.photoview.ImagePagerActivity;

public class PublishPostActivity extends BaseActivity implements View.OnClickListener {
    private PopupWindow popupWindow;
    private ImageGridAdapter imageAdapter;

    /**
     * capturePath holds the file the camera was told to write to. openCamera sets it before
     * launching, and onActivityResult reads it back for request 1002, because the camera result
     * does not carry the path.
     */
    private String videoPath = "", capturePath;

    GridView gridView;
    CheckBox isOpenBox;
    EditText contentEdit;

    private User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_post);
        setTitleText("发表动态");
        initBackButton();
        setRightText("发布", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                publishPost();
            }
        });

        // The user is read once at creation, and publishPost takes the id, token, city and phone
        // from this copy.
        user = MyApp.getInstance().readUser();
        contentEdit = (EditText) findViewById(R.id.ContentEt);
        gridView = (GridView) findViewById(R.id.gv_pic);
        isOpenBox = (CheckBox) findViewById(R.id.mCb_isopen);
        initGrid();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redrawing on resume picks up paths the album activity added to the shared list while
        // this screen was hidden.
        refreshImageGrid();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both path lists are static, so without clearing them the next publish screen would show
        // this screen's pictures and selections.
        StorageUtil.checkedPaths.clear();
        StorageUtil.pickedPaths.clear();
    }

    /**
     * The adapter is built from the activity alone, so no list is passed in here. The first call
     * creates and attaches it, and later calls only ask it to redraw.
     */
    private void refreshImageGrid() {
        if (imageAdapter == null) {
            imageAdapter = new ImageGridAdapter(this);
            gridView.setAdapter(imageAdapter);
        } else {
            imageAdapter.notifyDataSetChanged();
        }
    }

    private void initGrid() {
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The grid has one cell past the pictures. With 3 picked paths, positions 0–2 open
                // the pager and position 3 opens the source popup.
                if (position == StorageUtil.pickedPaths.size()) {
                    showPopup();
                } else {
                    List<String> imageUrls = new ArrayList<>();
                    for (int i = 0; i < StorageUtil.pickedPaths.size(); i++) {
                        imageUrls.add("file://" + StorageUtil.pickedPaths.get(i));
                    }
                    //浏览大图
                    Intent picPagerIntent = new Intent(PublishPostActivity.this, ImagePagerActivity.class);
                    // putExtra needs a Serializable here; the list is an ArrayList, so the cast
                    // holds.
                    picPagerIntent.putExtra("image_urls", (Serializable) imageUrls);
                    picPagerIntent.putExtra("image_index", position);
                    startActivity(picPagerIntent);
                }
            }
        });
        refreshImageGrid();
    }

    private void publishPost() {
        // When the login check fails, nothing is sent and no dialog is shown.
        if(Utils.checkLoggedIn()) {
            LoadingDialog.showLoading(self);
            RequestParams params = new RequestParams();

            String url;
            String content = contentEdit.getText().toString();

            try {
                // The text is percent-encoded as UTF-8 before it goes into the params. For
                // example, a space becomes "+" and each non-ASCII character becomes its %XX byte
                // codes.
                content = URLEncoder.encode(content, "UTF-8");
                params.put("content", content);
            } catch (UnsupportedEncodingException e) {
                ToastUtil.showToast("内容转码失败，请重新输入");
                return;
            }
            // This is the shared static list itself, not a copy.
            List<String> capturePaths = StorageUtil.pickedPaths;
            params.put("userId", user.getId());
            // The endpoint is picked in order: a non-empty videoPath chooses the video URL,
            // otherwise any picked pictures choose the picture URL with a file array, and
            // otherwise the text-only URL is used.
            if (!TextUtils.isEmpty(videoPath)) {
                url = NeighbourApi.newVideoNeighbourUrl;
                params.put("videoUrl", user.getId());
            } else if (capturePaths != null && capturePaths.size() > 0) {  //上传图片
                url = NeighbourApi.newNeighbourUrl;
                int count = capturePaths.size();
                File[] files = new File[count];
                for (int i = 0; i < count; i++) {
                    // Each picture is compressed to the bounds given by the screen's short and
                    // long sides, and the compressed file, not the original, is uploaded.
                    File compressed = Utils.compressImage(this, capturePaths.get(i), Utils.getShortSide(this), Utils.getLongSide(this));
                    files[i] = compressed;
                    Logger.log("file path:" + compressed.getAbsolutePath() + ", exisit:" + compressed.exists());
                }
                try {
                    params.put("file", files);
                } catch (FileNotFoundException e) {
                    // The post is not sent without its pictures.
                    LoadingDialog.dismissLoading();
                    ToastUtil.showToast("图片读取失败");
                    return;
                }
            } else {  //纯文字
                url = NeighbourApi.newEasyNeighbourUrl;
            }
            // Token fields are added after the endpoint branch, so every branch sends them.
            params.put("token", user.getToken());
            params.put("tokenId", user.getTokenId());

            // In test mode a fixed city name and id replace the user's own.
            if (AppConfig.testMode) {
                params.put("cityName", "厦门");
                params.put("cityId", "1");
            } else {
                params.put("cityName", user.getCityName());
                params.put("cityId", user.getCityId());
            }
            // The area name and id are the same fixed values in both modes.
            params.put("areaName", "厦门");
            params.put("areaId", "1");
            params.put("phone",user.getPhone());
            // orderId is sent only when the box is both visible and checked; a hidden box counts
            // as unchecked whatever its state.
            if (isOpenBox.getVisibility() == View.VISIBLE && isOpenBox.isChecked()) {
                params.put("orderId", "1");
            }
            // The reply is parsed as JSON. When "success" is true, the publish event tells
            // listeners a post was added and the screen closes; when it is false, the server's
            // "info" text is shown. A missing field throws, which lands in the catch.
            NeighbourApi.getInstance().postToUrl(url, params, new BaseApi.ResponseCallback() {
                @Override
                public void onSuccess(Object obj) {
                    LoadingDialog.dismissLoading();
                    try {
                        JSONObject object = new JSONObject(obj.toString());
                        if (object.getBoolean("success")) {
                            ToastUtil.showToast("发布成功");
                            EventBus.getDefault().post(IntentActions.newPublishPostIntent());
                            finish();
                        } else {
                            ToastUtil.showToast(object.getString("info"));
                        }
                    } catch (JSONException e) {
                        LoadingDialog.dismissLoading();
                        ToastUtil.showToast("操作失败");
                    }
                }

                @Override
                public void onError(String msg) {
                    LoadingDialog.dismissLoading();
                    ToastUtil.showToast(msg);
                }
            });
        }
    }

    /**
     * The popup is built once and reused. Its video and text buttons are hidden, so only album,
     * camera and cancel reach onClick.
     */
    private void showPopup() {
        if (popupWindow == null) {
            View contentView = getLayoutInflater().inflate(R.layout.pop_publish, null);
            contentView.findViewById(R.id.tv_cancle).setOnClickListener(this);
            contentView.findViewById(R.id.tv_album).setOnClickListener(this);
            contentView.findViewById(R.id.tv_camera).setOnClickListener(this);
            contentView.findViewById(R.id.tv_video).setVisibility(View.GONE);
            contentView.findViewById(R.id.tv_text).setVisibility(View.GONE);
            popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setAnimationStyle(R.style.popstyle);
        }
        popupWindow.showAtLocation(new TextView(this), Gravity.NO_GRAVITY, 0, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The album picker writes into pickedPaths itself, so a return with result code 1001 only
        // needs a redraw.
        if (requestCode == 1003 && 1001 == resultCode) {  //相册选图
            refreshImageGrid();
        }
        // The captured path is added only on RESULT_OK, so a cancelled capture leaves the list
        // unchanged.
        if (requestCode == 1002 && !TextUtils.isEmpty(capturePath) && resultCode == RESULT_OK) {  //相机拍照
            StorageUtil.pickedPaths.add(capturePath);
            refreshImageGrid();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // When the permission asked for by onClick is granted, the same action continues here;
        // when it is denied, nothing happens.
        if(requestCode == PermissionRequestCodes.requestCodeCamera){
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCamera();
            }
        } else if (requestCode == PermissionRequestCodes.requestCodeReadStorage){
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openAlbum();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void openAlbum() {
        Intent intent = new Intent(PublishPostActivity.this, PhotoSelectActivity.class);
        startActivityForResult(intent, 1003);
    }

    private void openCamera() {
        //调用系统相机拍照
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The capture file is named by the current millisecond time in the cache directory, and
        // its path is stored before the launch. Passing it as EXTRA_OUTPUT makes the camera write
        // the full image there.
        File capFile = new File(StorageUtil.getCacheDirectory(), String.valueOf(System.currentTimeMillis()) + ".jpg");
        capturePath = capFile.getPath();
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(capFile));
        startActivityForResult(intent, 1002);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_video: //视频
                popupWindow.dismiss();
                if(!PermissionUtil.hasCameraPermission(this)){
                    PermissionUtil.requestCameraAccess(this);
                }

                break;
            case R.id.tv_camera:  //相机
                popupWindow.dismiss();
                // The camera opens only when the SD card is available; otherwise the tap only
                // closes the popup.
                if (Utils.isSdCardAvailable()) {
                    // When the permission is missing, it is requested and the switch exits;
                    // openCamera then runs from onRequestPermissionsResult.
                    if(!PermissionUtil.hasCameraPermission(this)){
                        PermissionUtil.requestCameraPermission(this);
                        break;
                    }
                    openCamera();
                }

                break;
            case R.id.tv_album:  //图库
                popupWindow.dismiss();
                // This works like the camera case: on a missing permission the switch exits, and
                // openAlbum runs from onRequestPermissionsResult once access is granted.
                if(!PermissionUtil.hasReadStoragePermission(this)){
                    PermissionUtil.requestReadStoragePermission(this);
                    break;
                }
                openAlbum();

                break;
            case R.id.tv_cancle:
                popupWindow.dismiss();
                break;
            default:
                break;
        }
    }
}
