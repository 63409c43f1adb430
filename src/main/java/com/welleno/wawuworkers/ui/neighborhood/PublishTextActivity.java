/*
 * Sends a text-only post to the plain neighbour endpoint. The send button calls publishText, which
 * needs a login and non-empty content. It URL-encodes the content, adds user, token, location and
 * phone fields, and posts them. On success it posts the publish event on EventBus and closes; a
 * refusal shows the server's "info" text.
 */
package com.welleno.wawuworkers.ui.neighborhood;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.loopj.android.http.RequestParams;
import com.welleno.wawuworkers.R;
import com.welleno.wawuworkers.app.AppConfig;
import com.welleno.wawuworkers.app.MyApp;
import com.welleno.wawuworkers.base.BaseActivity;
import com.welleno.wawuworkers.bean.User;
import com.welleno.wawuworkers.http.BaseApi;
import com.welleno.wawuworkers.http.NeighbourApi;
import com.welleno.wawuworkers.util.IntentActions;
import com.welleno.wawuworkers.util.LoadingDialog;
import com.welleno.wawuworkers.util.ToastUtil;
import com.welleno.wawuworkers.util.Utils;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class PublishTextActivity extends BaseActivity {
    private CheckBox mCb_isopen;
    private EditText et_content;

    private User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_text);
        setTitleText("发布动态");
        initBackButton();
        setRightText("发送",new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                publishText();
            }
        });
        user = MyApp.getInstance().readUser();
        mCb_isopen = (CheckBox) findViewById(R.id.mCb_isopen);
        et_content = (EditText) findViewById(R.id.et_content);
    }

    /**
     * 发布文字
     */
    private void publishText() {
        if (Utils.checkLoggedIn()) {

            String content = et_content.getText().toString();
            // Empty content is rejected before the loading dialog appears, so no dialog is left
            // open on this path.
            if (TextUtils.isEmpty(content)) {
                ToastUtil.showToast("内容不能为空");
                return;
            }

            RequestParams params = new RequestParams();
            try {
                // The content is percent-encoded as UTF-8, so for example a space is sent as "+".
                params.put("content", URLEncoder.encode(content, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                ToastUtil.showToast("内容转码失败，请重新输入");
                return;
            }
            params.put("userId",user.getId());
            params.put("token",user.getToken());
            params.put("tokenId",user.getTokenId());
            // cityId is put again in the branch below, and that later value replaces this one
            // under the same key.
            params.put("cityId",user.getCityId());
            // In test mode a fixed city name and id are sent instead of the user's.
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
            // orderId is added only when the box is visible and checked.
            if(mCb_isopen.getVisibility()== View.VISIBLE && mCb_isopen.isChecked()){
                params.put("orderId","1");
            }

            // The dialog appears only once the params are complete, right before the request, and
            // every callback path closes it.
            LoadingDialog.showLoading(self);
            NeighbourApi.getInstance().postToUrl(NeighbourApi.newEasyNeighbourUrl,params, new BaseApi.ResponseCallback() {
                @Override
                public void onSuccess(Object obj) {
                    LoadingDialog.dismissLoading();
                    try {
                        JSONObject object = new JSONObject(obj.toString());
                        // A missing "success" or "info" field throws JSONException, which the
                        // catch turns into a generic failure toast.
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
