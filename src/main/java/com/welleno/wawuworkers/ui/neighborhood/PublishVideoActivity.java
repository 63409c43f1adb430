/*
 * Publishes a short video. The cover image and video paths come from the launching intent, and the
 * cover is shown at once. Send runs a three-step chain: Qupai authorization, then upload of the
 * video and cover through the UploadService singleton, then a post to the video endpoint. videoUrl
 * is the state shared between the steps: the upload-complete callback sets it and publishVideoPost
 * reads it, so the post can only follow a finished upload. The loading dialog opens at the start
 * of the chain and closes at its failure points and on the final reply.
 */
package com.welleno.wawuworkers.ui.neighborhood;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import com.duanqu.qupai.bean.QupaiUploadTask;
import com.duanqu.qupai.upload.QupaiUploadListener;
import com.duanqu.qupai.upload.UploadService;
import com.loopj.android.http.RequestParams;
import com.welleno.wawuworkers.R;
import com.welleno.wawuworkers.app.AppConfig;
import com.welleno.wawuworkers.app.MyApp;
import com.welleno.wawuworkers.base.BaseActivity;
import com.welleno.wawuworkers.bean.User;
import com.welleno.wawuworkers.http.BaseApi;
import com.welleno.wawuworkers.http.NeighbourApi;
import com.welleno.wawuworkers.qupai.QupaiConfig;
import com.welleno.wawuworkers.qupai.QupaiLauncher;
import com.welleno.wawuworkers.util.IntentActions;
import com.welleno.wawuworkers.util.ImageLoader;
import com.welleno.wawuworkers.util.LoadingDialog;
import com.welleno.wawuworkers.util.Logger;
import com.welleno.wawuworkers.util.ToastUtil;
import com.welleno.wawuworkers.util.Utils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class PublishVideoActivity extends BaseActivity {
    private EditText contentEdit;
    private CheckBox isOpenBox;
    private ImageView coverView;

    /**
     * coverPath and videoPath come from the "imagePath" and "videoPath" extras; videoUrl stays
     * null until the upload completes.
     */
    private String coverPath, videoPath, videoUrl; //封面视频路径

    private User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        user = MyApp.getInstance().readUser();
        setContentView(R.layout.activity_publish_video);
        Intent intent = getIntent();
        coverPath = intent.getStringExtra("imagePath");
        videoPath = intent.getStringExtra("videoPath");

        setTitleText("小视频");
        initBackButton();
        setRightText("发送", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens before authorization and stays up through the upload and the
                // post.
                LoadingDialog.showLoading(self);
                QupaiLauncher.startAuth(self, new QupaiLauncher.SimpleAuthListener(){
                    @Override
                    public void onAuthError(int errorCode, String message) {
                        super.onAuthError(errorCode, message);
                        // An authorization error closes the dialog and shows no message of its
                        // own.
                        LoadingDialog.dismissLoading();
                    }

                    @Override
                    public void onAuthComplte(int errorCode, String message) {
                        super.onAuthComplte(errorCode, message);
                        // The upload starts only after authorization completes.
                        uploadVideo();
                    }
                });
            }
        });
        isOpenBox = (CheckBox) findViewById(R.id.mCb_isopen);
        contentEdit = (EditText) findViewById(R.id.et_content);
        coverView = (ImageView) findViewById(R.id.iv_video);
        ImageLoader.loadImage("file://" + coverPath, coverView);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 发布小视频（1.上传视频，2.发布说说）
     */
    private void uploadVideo() {
        UploadService uploadService = UploadService.getInstance();
        // The listener is set on the shared service before the task starts, so the completion
        // callback is in place when the upload ends.
        uploadService.setQupaiUploadListener(new QupaiUploadListener() {
            @Override
            public void onUploadProgress(String uuid, long uploadedBytes, long totalBytes) {
                // Progress is only logged; the screen shows just the loading dialog.
                Logger.logError("onUploadProgress", "uuid:" + uuid + ", uploadedBytes:" + uploadedBytes + ",totalBytes:" + totalBytes);
            }

            @Override
            public void onUploadError(String uuid, int errorCode, String errorMessage) {
                Logger.logError("onUploadError", "uuid:" + uuid + ",errorCode:" + errorCode + ",message:" + errorMessage);
                LoadingDialog.dismissLoading();
                ToastUtil.showToast("视频上传失败");
            }

            @Override
            public void onUploadComplte(String uuid, int errorCode, String responseMessage) {
                Logger.logError("onUploadComplte", "uuid:" + uuid + ",responseCode:" + errorCode + ",responseMessage:" + responseMessage);
                // The URL is the base URL, "/v/", the response message as the name, ".mp4", and
                // the auth token as a query. For example, a response "abc" gives base +
                // "/v/abc.mp4?token=" + token.
                videoUrl = QupaiConfig.videoBaseUrl + "/v/" + responseMessage + ".mp4?token=" + QupaiConfig.authToken;
                publishVideoPost();
            }
        });
        try {
            // The task bundles the session, the video and cover files, the auth token and the
            // fixed Qupai settings. An IllegalArgumentException while building or starting it goes
            // to the catch below.
            QupaiUploadTask upTask = UploadService
                    .getInstance()
                    .createTask(this, QupaiConfig.sessionId, new File(videoPath), new File(coverPath), QupaiConfig.authToken,
                            QupaiConfig.space, QupaiConfig.shareType, QupaiConfig.tags, QupaiConfig.description);
            Logger.logError("upLoadVideo", "----------------startUpload");
            uploadService.startUpload(upTask);
        } catch (IllegalArgumentException ex) {
            // A task that cannot be built closes the dialog and is only logged, with no toast.
            LoadingDialog.dismissLoading();
            Logger.logError("upload", "Missing some arguments. " + ex.getMessage());
        }
    }

    private void publishVideoPost() {
        if (Utils.checkLoggedIn()) {

            RequestParams params = new RequestParams();
            String content = contentEdit.getText().toString();
            try {
                // The caption is percent-encoded as UTF-8 like the other publish screens, so a
                // space is sent as "+".
                params.put("content", URLEncoder.encode(content, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                ToastUtil.showToast("内容转码失败，请重新输入");
                return;
            }

            // This is the URL built in onUploadComplte.
            params.put("videoUrl", videoUrl);
            params.put("userId", user.getId());
            params.put("token", user.getToken());
            params.put("tokenId", user.getTokenId());
            // In test mode a fixed city name and id replace the user's, while the area fields
            // below are fixed in both modes.
            if (AppConfig.testMode) {
                params.put("cityName", "厦门");
                params.put("cityId", "1");
            } else {
                params.put("cityName", user.getCityName());
                params.put("cityId", user.getCityId());
            }
            params.put("areaName", "厦门");
            params.put("areaId", "1");
            params.put("phone", user.getPhone());
            // orderId is sent only for a visible, checked box.
            if (isOpenBox.getVisibility() == View.VISIBLE && isOpenBox.isChecked()) {
                params.put("orderId", "1");
            }

            Logger.logError("postPublishPost", "------");
            Logger.logError("HttpApi2.PUBLISH_POST_VIDEO", "------" + NeighbourApi.newVideoNeighbourUrl);

            // On success the publish event is posted and the screen closes. A false "success"
            // shows the server's "info", and unparsable JSON shows a generic failure.
            NeighbourApi.getInstance().postToUrl(NeighbourApi.newVideoNeighbourUrl, params, new BaseApi.ResponseCallback() {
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

}
