package com.welleno.wawuworkers.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.quick.scan.callback.ScanResultListener;
import com.quick.scan.view.ZXingView;
import com.welleno.wawuworkers.R;
import com.welleno.wawuworkers.base.BaseActivity;
import com.welleno.wawuworkers.ui.project.my_pro.AddProjectActivity;

public class CodeActivity extends BaseActivity {
    private ZXingView scanView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_code);
        setTitleText("扫一扫");
        initBackButton();
        scanView = (ZXingView) findViewById(R.id.zxingview);
        scanView.setOnResultListerner(new ScanResultListener() {
            @Override
            public void onResult(String result) {
                onScanResult(result);
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        scanView.startScan();
    }

    @Override
    protected void onPause() {
        super.onPause();
        scanView.stopScan();
    }

    @Override
    protected void onDestroy() {
        scanView.release();
        super.onDestroy();
    }

    public void onScanResult(String result) {
        if (TextUtils.isEmpty(result)) {
            Toast.makeText(CodeActivity.this, "扫码失败，请重试", Toast.LENGTH_SHORT).show();
        } else {
            Intent intent=new Intent();
            intent.setClass(this,AddProjectActivity.class);
            intent.putExtra("ProjectId",result);
            startActivity(intent);
            finish();

        }
    }

}
