/*
 * Bottom sheet that offers camera capture or a gallery pick, then passes the chosen image to a
 * listener as a one-element path list. Each button checks its permission first. If the permission
 * is missing, the tap only requests it and leaves the sheet open, so the user must tap again after
 * granting. Both launches go through the fragment when one is set, otherwise through the activity.
 * The host that receives the result must forward it to handleActivityResult. The camera's target
 * path is kept in imagePath between launch and result, so the same dialog instance must receive
 * that result.
 */
package com.welleno.view.dialog;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.welleno.wawuworkers.R;
import com.welleno.wawuworkers.app.MyApp;
import com.welleno.wawuworkers.util.ImageUtils;
import com.welleno.wawuworkers.util.PermissionUtil;
import com.welleno.wawuworkers.util.StorageUtil;
import com.welleno.wawuworkers.util.UiUtil;
import com.welleno.wawuworkers.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>选择图片的弹窗</p>
 */
public class ImagePickerDialog extends ActivityDialog {
    private Fragment fragment;
    /**
     * Set when the camera launches and read when request code 1002 comes back; it stays empty
     * until the first capture.
     */
    private String imagePath;
    public ImagePickerDialog(Activity activity) {
        super(activity, R.style.dialog_style);
        initView();
        initWindow();
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    public interface ImageSelectListener{
        void onImagesSelected(List<String> uris);
    }

    private ImageSelectListener selectListener;

    public void setSelectListener(ImageSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    void initView(){

        View view = LayoutInflater.from(activity).inflate(R.layout.pp_choose_img, null);

        view.findViewById(R.id.tv_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without an SD card the tap does nothing and shows no message.
                if (!Utils.isSdCardAvailable()){
                    return;
                }
                // Without camera permission the tap only asks for it; the sheet stays open and
                // nothing launches.
                if (!PermissionUtil.hasCameraPermission(activity)){
                    PermissionUtil.requestCameraPermission(activity);
                }else {
                    dismiss();
                    Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // The current-millis file name, such as <millis>.jpg, gives each capture its
                    // own file in the cache directory; the camera is told to write its image to
                    // this URI.
                    File file = new File(StorageUtil.getCacheDirectory(),System.currentTimeMillis() + ".jpg");
                    imagePath = file.getPath();
                    i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
                    // Launching from the fragment sends the result to the fragment's
                    // onActivityResult instead of the activity's, so the forwarding call must live
                    // there.
                    if (fragment != null){
                        fragment.startActivityForResult(i, 1002);
                    }else {
                        activity.startActivityForResult(i, 1002);
                    }
                }
            }
        });

        view.findViewById(R.id.tv_album).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A gallery pick needs read-storage permission; without it the tap only requests
                // it.
                if (!PermissionUtil.hasReadStoragePermission(activity)){
                    PermissionUtil.requestReadStoragePermission(activity);
                }else{
                    dismiss();
                    if (fragment != null){
                        fragment.startActivityForResult(ImageUtils.getPickImageIntent(), 2);
                    }else{
                        activity.startActivityForResult(ImageUtils.getPickImageIntent(), 2);
                    }

                }
            }
        });

        view.findViewById(R.id.tv_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        setContentView(view);
    }

    private void initWindow(){
        Window window = getWindow();
        window.setWindowAnimations(R.style.dialog_anim_style);
        WindowManager.LayoutParams windowAttributes = window.getAttributes();
        // The width is the shorter screen side, and the height is fixed at 156 dp with the sheet
        // pinned to the bottom.
        windowAttributes.width = UiUtil.getScreenMinSide(activity);
        windowAttributes.height = (int)UiUtil.dpToPx(activity,156);
        windowAttributes.gravity = Gravity.BOTTOM;
        window.setAttributes(windowAttributes);
    }

    /**
     * Request codes other than 1002 and 2 are ignored, and no listener means a result is simply
     * dropped.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1002: {
                // The result code is not checked here; success is judged by a non-empty imagePath
                // whose file exists, so a cancelled capture that wrote no file reports nothing.
                if (!TextUtils.isEmpty(imagePath) && new File(imagePath).exists()) {
                    List<String> images = new ArrayList<>();
                    images.add(imagePath);
                    if (selectListener != null){
                        selectListener.onImagesSelected(images);
                    }
                }
                break;
            }
            case 2:
                // Only RESULT_OK is handled; the picked content URI is resolved to a local file,
                // with the screen's pixel width and height passed along.
                if (resultCode == Activity.RESULT_OK) {
                    Uri imageUri = data.getData();

                    DisplayMetrics dm = new DisplayMetrics();
                    activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
                    File imageFile = MyApp.getInstance().resolveImageFile(imageUri, dm.widthPixels, dm.heightPixels);
                    // An unresolvable URI shows a toast and notifies nobody.
                    if (imageFile == null) {
                        Toast.makeText(activity, "imageFile为空2", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    List<String> images = new ArrayList<>();
                    images.add(imageFile.getAbsolutePath());
                    if (selectListener != null){
                        selectListener.onImagesSelected(images);
                    }
                }
                break;
        }
    }
}
