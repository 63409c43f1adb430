/*
 * Lets the user record a punishment against a site order. The form takes a reason, an amount and
 * photos, each photo with a description, and sends them as one multipart post. start() passes the
 * order id as an extra; onCreate builds the views and then initData reads the user, the order id
 * and today's date and attaches the photo adapter. Tapping a photo slot stores its position and
 * opens a camera-or-gallery chooser. onActivityResult turns the result into imageFile, and
 * applyPickedImage writes it into that slot. Submitting validates the inputs, disables the button
 * while the post is in flight and closes the page on success.
 */
package com.welleno.wawuworkers.ui.project.punish;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.welleno.view.custom.NoScrollListView;
import com.welleno.wawuworkers.R;
import com.welleno.wawuworkers.app.AppConfig;
import com.welleno.wawuworkers.app.MyApp;
import com.welleno.wawuworkers.base.BaseActivity;
import com.welleno.wawuworkers.bean.FileDescBean;
import com.welleno.wawuworkers.bean.User;
import com.welleno.wawuworkers.http.ApiClient;
import com.welleno.wawuworkers.ui.project.adapter.PunishPicAdapter;
import com.welleno.wawuworkers.util.ImageUtils;
import com.welleno.wawuworkers.util.Logger;
import com.welleno.wawuworkers.util.ToastUtil;
import com.welleno.wawuworkers.util.UiUtil;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class AddPunishActivity extends BaseActivity implements PunishPicAdapter.OnPicClickListener{


    private EditText reasonEdit;//处罚理由
    private EditText moneyEdit; //处罚金额
    private NoScrollListView photoList;//图片视图
    private TextView punishButton; //提交处罚按钮
    private TextView skipButton; //跳过按钮

    private User currentUser;
    /**
     * Formats the punishTime value in year-month-day form.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Captured once in initData, so the date sent is the day the page opened, not the day of
     * submit.
     */
    private String punishDate;
    /**
     * Shared between launching the camera and handling its result: set before the camera or
     * gallery result is applied, read in onActivityResult, and cleared by applyPickedImage.
     */
    private File imageFile;
    /**
     * Defaults to 0 when the extra is absent.
     */
    private int orderId;
    private PunishPicAdapter photoAdapter;

    public static void start(Context context, int orderId) {
        Intent starter = new Intent(context, AddPunishActivity.class);
        //工地ID
        starter.putExtra("orderId", orderId);
        context.startActivity(starter);
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_punish);
        setTitleText("工地处罚");
        initBackButton();

        // initViews must run first because initData attaches the adapter to the list found there.
        initViews();
        initData();
    }

    private void initViews(){
        reasonEdit = (EditText)findViewById(R.id.edit_reason);
        moneyEdit = (EditText)findViewById(R.id.edit_money);
        photoList = (NoScrollListView)findViewById(R.id.listview);
        punishButton = (TextView)findViewById(R.id.btn_punish);
        skipButton = (TextView)findViewById(R.id.btn_skip);
        punishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitPunish();
            }
        });
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closePage();
            }
        });
    }

    private void initData(){
        currentUser = MyApp.getInstance().readUser();
        orderId = getIntent().getIntExtra("orderId",0);
        punishDate = dateFormat.format(new Date());
        photoAdapter = new PunishPicAdapter(this);
        photoAdapter.setOnPicClickListener(this);
        photoList.setAdapter(photoAdapter);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open photo chooser and leaves the page only when no chooser is
        // showing.
        if (photoDialog != null && photoDialog.isShowing()) {
            photoDialog.dismiss();
        } else {
            super.onBackPressed();
        }
    }


    /**
     * 发布处罚
     */
    private void submitPunish(){
        String reason = reasonEdit.getText().toString().trim();
        String money = moneyEdit.getText().toString().trim();
        // Each item holds a file path and a description; at least one item is required below.
        List<FileDescBean> photos = photoAdapter.getItems();

        if(TextUtils.isEmpty(reason)) {
            ToastUtil.showToast("请输入惩罚理由");
            return;
        }

        if(TextUtils.isEmpty(money)) {
            ToastUtil.showToast("请输入惩罚金额");
            return;
        }

        if(UiUtil.isEmpty(photos)) {
            ToastUtil.showToast("请输入惩罚详情");
            return;
        }

        // Blocks a second tap while the request runs; each exit below turns it back on, including
        // the missing-file case.
        punishButton.setClickable(false);
        String url = AppConfig.ApiUrls.orderSavePunishment;
        RequestParams params = new RequestParams();
        params.put("decorationOrderId",orderId);//订单Id
        params.put("receipterId",currentUser.getId());//申请人工长Id
        params.put("punishmentReason",reason);//处罚原因
        params.put("punishMoney",money);//处罚金额
        // The signed-in user's name is sent as the person who carried out the punishment.
        params.put("constructionPeople",currentUser.getName());//处罚人

        params.put("punishTime",punishDate);//处罚日期

        //惩罚图描述
        StringBuilder descBuilder = new StringBuilder();
        //惩罚图片文件
        File[] punishFiles = new File[photos.size()];
        //给上传的图片和图片描述赋值
        for(int i=0; i <photos.size(); i ++){
            FileDescBean fdb = photos.get(i);
            // Descriptions are joined with / in the same order as the files, so the nth
            // description belongs to the nth file: a, b and c become a/b/c.
            if(i > 0){
                descBuilder.append("/");
            }
            descBuilder.append(fdb.desc);
            punishFiles[i] =new File(fdb.file);
        }

        try {
            // If a file cannot be found, nothing is sent and the failure is shown.
            params.put("file",punishFiles);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            punishButton.setClickable(true);
            Toast.makeText(AddPunishActivity.this,"发布处罚失败",Toast.LENGTH_SHORT).show();
            return;
        }

        params.put("remarks", descBuilder.toString());

        Logger.log("params:" + params.toString());
        ApiClient.post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                punishButton.setClickable(true);
                logResponse(statusCode,headers,response);
                com.alibaba.fastjson.JSONObject jObj = com.alibaba.fastjson.JSONObject.parseObject(response.toString());
                boolean success = jObj.getBoolean("success");
                if(!success){
                    Toast.makeText(AddPunishActivity.this, jObj.getString("info"),Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(AddPunishActivity.this,"发布处罚成功",Toast.LENGTH_SHORT).show();
                    finish();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String errorResponse,Throwable throwable) {
                Logger.log("onFailure:"+statusCode + "," + headers.toString() +","+ errorResponse);
                Toast.makeText(AddPunishActivity.this,"发布处罚失败",Toast.LENGTH_SHORT).show();
                punishButton.setClickable(true);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                logResponse(statusCode,headers,errorResponse);
                Toast.makeText(AddPunishActivity.this,"发布处罚失败,网络问题",Toast.LENGTH_SHORT).show();
                punishButton.setClickable(true);
            }
        });
    }

    /**
     * 跳过发布
     */
    private void closePage(){
        finish();
    }


    //图片选择
    //当前操作的图片位置
    private int photoPosition = -1;

    @Override
    public void onPicClick(int position) {
        Logger.log("position:" + position);
        photoPosition = position;
        showPickDialog();
    }

    // 图片选择窗
    private AlertDialog photoDialog;

    public void showPickDialog() {
        if(photoDialog != null) {
            photoDialog = null;
        }

        // The third choice matches no case below, so tapping it only closes the list.
        CharSequence[] photoItems = new CharSequence[]{"拍照上传", "选择图片" ,"取消"};
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("上传图片").setCancelable(true).setItems(photoItems, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent;
                switch (which) {
                    case 0:
                        // The camera writes into a new timestamped file, and its path is kept in
                        // imageFile for onActivityResult instead of being read from the result
                        // intent.
                        imageFile = ImageUtils.createImageFile(AppConfig.imageDir, com.welleno.wawuworkers.util.Utils.getTimeStamp());
                        intent = ImageUtils.cameraIntent(imageFile);
                        // Request code 1 marks a camera result and 2 a gallery result in
                        // onActivityResult.
                        startActivityForResult(intent, 1);
                        break;
                    case 1:
                        intent = ImageUtils.getPickImageIntent();
                        startActivityForResult(intent, 2);
                        break;
                }
            }
        });
        photoDialog = builder.create();
        photoDialog.show();
    }

    //把选中的图片赋给当前位置
    private void applyPickedImage(){
        // Does nothing when no slot was chosen.
        if(photoPosition != -1){
            FileDescBean fdb = photoAdapter.getItem(photoPosition);
            // When the adapter has no item at that position a new entry is appended; otherwise
            // only the existing entry's file path is replaced and its description is kept.
            if(fdb == null){
                fdb = new FileDescBean();
                fdb.file = imageFile.getAbsolutePath();
                photoAdapter.addItem(fdb);
            }else{
                photoAdapter.getItems().get(photoPosition).file = imageFile.getAbsolutePath();
                photoAdapter.notifyDataSetChanged();
            }
            // Clearing both keeps a later result from landing in the same slot.
            imageFile = null;
            photoPosition = -1;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed picks change nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    // 压缩拍摄的图片
                    MyApp.getInstance().saveCompressedImage(imageFile);
                    if (imageFile == null) {
                        Toast.makeText(this, "imageFile为空1", Toast.LENGTH_SHORT).show();
                    } else {
                        applyPickedImage();
                    }
                    break;
                case 2:
                    Uri imageUri = data.getData();

                    // The screen's pixel width and height are passed along with the gallery URI
                    // when it is turned into a local file.
                    DisplayMetrics dm = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(dm);

                    // 从相册，读取image file
                    imageFile = MyApp.getInstance().resolveImageFile(imageUri, dm.widthPixels, dm.heightPixels);
                    if (imageFile == null) {
                        Toast.makeText(this, "imageFile为空2", Toast.LENGTH_SHORT).show();
                    } else {
                        applyPickedImage();
                    }
                    break;
            }
        }
    }
}
