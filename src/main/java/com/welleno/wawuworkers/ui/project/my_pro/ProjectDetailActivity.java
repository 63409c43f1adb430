/*
 * Loads one project's details from the server by id and shows them: labels, stage colours, a QR
 * code of the id, a photo, the three roles and three crews. onCreate reads the id from the
 * launching intent and the stored user, builds views and adapters, then starts loadProjectDetail;
 * on success the parsed Project is kept in a field and fillProjectInfo fills the views and the
 * three member lists, which each MemberEditAdapter shares by reference. Only the project's
 * executive can edit the name and address (posted to the server, then applied locally) or open the
 * schedule-change screen. Long-pressing a crew list toggles its adapter's edit mode, and member
 * removals arrive as a local broadcast that deleteMemberReceiver applies by team flag and index.
 */
package com.welleno.wawuworkers.ui.project.my_pro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.welleno.view.MultiStateView;
import com.welleno.view.custom.CircleImageView;
import com.welleno.view.custom.CustomAlertDialog;
import com.welleno.view.custom.HorizontalListView;
import com.welleno.wawuworkers.R;
import com.welleno.wawuworkers.adapter.MemberEditAdapter;
import com.welleno.wawuworkers.app.AppConfig;
import com.welleno.wawuworkers.app.AppConfig.ApiUrls;
import com.welleno.wawuworkers.app.MyApp;
import com.welleno.wawuworkers.base.BaseActivity;
import com.welleno.wawuworkers.bean.Project;
import com.welleno.wawuworkers.bean.User;
import com.welleno.wawuworkers.http.ApiClient;
import com.welleno.wawuworkers.ui.project.change.ApplyChangeActivity;
import com.welleno.wawuworkers.util.ImageLoader;
import com.welleno.wawuworkers.util.Logger;
import com.welleno.wawuworkers.util.PermissionUtil;
import com.welleno.wawuworkers.util.QrCodeUtil;
import com.welleno.wawuworkers.util.StringUtils;
import com.welleno.wawuworkers.util.UiUtil;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import uk.co.senab.photoview.ImagePagerActivity;

/**
 * 项目详情,包括了组员的移除
 */

public class ProjectDetailActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemLongClickListener {

    /**
     * Read from the "projectId" intent extra, or -1 when the extra is missing; it is sent as "id"
     * in the detail request and passed to each adapter, so it must be set before initViews runs.
     */
    private int projectId;
    /**
     * The stored user; its type decides whether the edit and schedule buttons are visible, and its
     * id is compared with the project's executive id before either action runs.
     */
    private User currentUser;
    /**
     * Switches between the loading, error and content states; the error state's retry button calls
     * loadProjectDetail again.
     */
    private MultiStateView stateView;
    // 二维码
    private ImageView codeView;
    // 项目名
    private TextView projectNameView;
    // 项目地址
    private TextView addressView;
    // 项目时间
    private TextView timeView;
    // 编辑按钮
    private View editView;
    // 延期按钮
    private View changeTimeView;
    // 项目详情
    private Project project;
    // 项目进度
    private TextView stepView;
    // 设计师头像
    private CircleImageView designerAvatar;
    // 设计师
    private TextView designerView;
    // 监理头像
    private CircleImageView watcherAvatar;
    // 监理
    private TextView watcherView;
    // 工长头像
    private CircleImageView managerAvatar;
    // 工长
    private TextView managerView;
    // 水电步骤
    private TextView shuidianStepView;
    // 泥水步骤
    private TextView nishuiStepView;
    // 油漆步骤
    private TextView youqiStepView;
    // 竣工步骤
    private TextView jungongStepView;

    // 水电组长
    private TextView shuidianGroupView;
    /**
     * Shown and hidden together with the water crew list whenever its header is tapped.
     */
    private View shuidianDivider;
    // 水电组员
    private HorizontalListView shuidianList;

    // 泥水组长
    private TextView nishuiGroupView;
    /**
     * Follows the mud crew list's visibility in the same way.
     */
    private View nishuiDivider;
    // 泥水组员
    private HorizontalListView nishuiList;

    // 油漆组长
    private TextView youqiGroupView;
    /**
     * Follows the paint crew list's visibility in the same way.
     */
    private View youqiDivider;
    // 油漆组员
    private HorizontalListView youqiList;

    // 水电组员列表
    private List<User> waterMembers = new ArrayList<User>();
    // 泥水组员列表
    private List<User> mudMembers = new ArrayList<User>();
    // 油漆组员列表
    private List<User> paintMembers = new ArrayList<User>();

    /**
     * Each adapter gets a team flag (water 1, mud 0, paint 2) that matches the cases in
     * deleteMemberReceiver, so a flag changed here must also change there.
     */
    private MemberEditAdapter shuidianAdapter;
    private MemberEditAdapter nishuiAdapter;
    private MemberEditAdapter youqiAdapter;

    /**
     * Registered in onCreate and unregistered in onDestroy, so the receiver lives exactly as long
     * as the activity.
     */
    private LocalBroadcastManager broadcastManager;
    // 项目照片
    private ImageView photoView;
    // 编辑项目弹出框
    private View popupView;
    /**
     * Created on the first showEditPopup call and reused after that; the two input fields and the
     * commit view below come from its layout and stay null until then.
     */
    private PopupWindow editPopup;
    private EditText projectNameEt;
    private EditText locationEt;
    private TextView commitView;
    /**
     * Built once on first use; its message keeps the owner phone read at that moment.
     */
    private CustomAlertDialog contactDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_project_detail);
        setTitleText("项目详情");
        initBackButton();

        // The title bar's right button opens the owner contact dialog.
        setRightText("联系业主", new OnClickListener() {
            @Override
            public void onClick(View v) {
                showContactDialog();
            }
        });

        // A missing extra gives -1, and the detail request is still sent with that value.
        projectId = getIntent().getIntExtra("projectId", -1);
        currentUser = MyApp.getInstance().readUser();
        // Calls toString on the stored user, so readUser must return a user here; a null would
        // throw right away.
        Logger.log("mUser:" + currentUser.toString());

        // initViews must come before loadProjectDetail because it assigns stateView, which the
        // load uses at once, and creates the adapters that fillProjectInfo updates.
        initViews();
        bindClickListeners();
        loadProjectDetail();
        // 注册广播
        IntentFilter filter = new IntentFilter();
        // The action string must match what the sender broadcasts; the receiver checks the same
        // string again.
        filter.addAction("删除成员");
        broadcastManager = LocalBroadcastManager.getInstance(this);
        broadcastManager.registerReceiver(deleteMemberReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        broadcastManager.unregisterReceiver(deleteMemberReceiver);
    }

    private void initViews() {
        stateView = (MultiStateView) findViewById(R.id.multiStateView);
        // The retry button sits inside the error layout, so it can only be reached after a failed
        // load.
        stateView.getView(MultiStateView.VIEW_STATE_ERROR).findViewById(R.id.retry).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                loadProjectDetail();
            }
        });
        codeView = (ImageView) findViewById(R.id.Iv_code);
        projectNameView = (TextView) findViewById(R.id.tv_project_name);
        addressView = (TextView) findViewById(R.id.tv_project_address);
        timeView = (TextView) findViewById(R.id.tv_project_time);
        editView = findViewById(R.id.tv_edit);
        stepView = (TextView) findViewById(R.id.tv_step);
        designerAvatar = (CircleImageView) findViewById(R.id.iv_desinger);
        designerView = (TextView) findViewById(R.id.tv_designer);
        watcherAvatar = (CircleImageView) findViewById(R.id.iv_watcher);
        watcherView = (TextView) findViewById(R.id.tv_watcher);
        managerAvatar = (CircleImageView) findViewById(R.id.iv_manager);
        managerView = (TextView) findViewById(R.id.tv_manager);
        changeTimeView = findViewById(R.id.tv_change_time);
        shuidianStepView = (TextView) findViewById(R.id.tv_shuidian);
        nishuiStepView = (TextView) findViewById(R.id.tv_nishui);
        youqiStepView = (TextView) findViewById(R.id.tv_youqi);
        jungongStepView = (TextView) findViewById(R.id.tv_jungong);

        shuidianGroupView = (TextView) findViewById(R.id.tv_shuidian_group);
        shuidianDivider = findViewById(R.id.view_shuidian_divider);
        shuidianList = (HorizontalListView) findViewById(R.id.hl_shuidian);

        nishuiGroupView = (TextView) findViewById(R.id.tv_nishui_group);
        nishuiDivider = findViewById(R.id.view_nishui_divider);
        nishuiList = (HorizontalListView) findViewById(R.id.hl_nishui);

        youqiGroupView = (TextView) findViewById(R.id.tv_youqi_group);
        youqiDivider = findViewById(R.id.view_youqi_divider);
        youqiList = (HorizontalListView) findViewById(R.id.hl_youqi);

        photoView = (ImageView) findViewById(R.id.iv_photo);
        // Width is the shorter screen side minus 20dp, and height is 60% of it; if the shorter
        // side is 720 and 20dp converts to 40, size is 680 and height is (int)(680 * 0.6) = 408.
        int size = (int) (UiUtil.getScreenMinSide(this) - UiUtil.dpToPx(this, 20.0F));

        // The cast requires the photo view's parent to be a LinearLayout; any other parent throws
        // ClassCastException.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) photoView.getLayoutParams();
        params.width = size;
        params.height = (int) (size * 0.6);
        photoView.setLayoutParams(params);

        // The adapters hold the same list objects that fillProjectInfo and the receiver change,
        // and setMembers is called with those same lists before each refresh.
        shuidianAdapter = new MemberEditAdapter(this, waterMembers, 1, projectId);
        nishuiAdapter = new MemberEditAdapter(this, mudMembers, 0, projectId);
        youqiAdapter = new MemberEditAdapter(this, paintMembers, 2, projectId);

        shuidianList.setAdapter(shuidianAdapter);
        nishuiList.setAdapter(nishuiAdapter);
        youqiList.setAdapter(youqiAdapter);

        // One listener serves all three lists; onItemLongClick tells them apart by the parent.
        shuidianList.setOnItemLongClickListener(this);
        nishuiList.setOnItemLongClickListener(this);
        youqiList.setOnItemLongClickListener(this);

        // 仅类型为7或8的用户显示编辑和修改工期
        if (currentUser.getType() == 7 || currentUser.getType() == 8) {
            editView.setVisibility(View.VISIBLE);
            changeTimeView.setVisibility(View.VISIBLE);
        } else {
            editView.setVisibility(View.GONE);
            changeTimeView.setVisibility(View.GONE);
        }
    }

    private void bindClickListeners() {
        editView.setOnClickListener(this);
        changeTimeView.setOnClickListener(this);
        shuidianGroupView.setOnClickListener(this);
        nishuiGroupView.setOnClickListener(this);
        youqiGroupView.setOnClickListener(this);
        photoView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The edit, schedule, group header and photo views all route here by id.
        switch (v.getId()) {
            case R.id.tv_edit:
                // Reads the loaded project, so it depends on loadProjectDetail having assigned it;
                // users who are not the executive only get a toast.
                if (currentUser.getId() == project.getExecutiveId()) {
                    showEditPopup();
                } else {
                    Toast.makeText(this, "您不是项目主管，无权限做此操作！！", Toast.LENGTH_LONG).show();
                }

                break;
            case R.id.tv_change_time:// 工期修改
                if (currentUser.getId() == project.getExecutiveId()) {
                    // Passes the whole loaded project to the schedule change screen.
                    ApplyChangeActivity.start(self, project);
                } else {
                    Toast.makeText(this, "您不是项目主管，无权限做此操作！！", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.tv_shuidian_group:
                // An empty crew's header does nothing, so a list with no members can never be
                // expanded.
                if (shuidianAdapter == null || shuidianAdapter.getCount() == 0) return;
                // Toggle: a visible list is collapsed and its header gets the down arrow; a hidden
                // one is expanded with the up arrow, and the divider follows the list.
                if (shuidianList.getVisibility() == View.VISIBLE) {
                    setArrowDown(shuidianGroupView);
                    shuidianDivider.setVisibility(View.GONE);
                    shuidianList.setVisibility(View.GONE);
                } else {
                    setArrowUp(shuidianGroupView);
                    shuidianDivider.setVisibility(View.VISIBLE);
                    shuidianList.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.tv_nishui_group:
                // Same toggle as the water crew, for the mud crew.
                if (nishuiAdapter == null || nishuiAdapter.getCount() == 0) return;
                if (nishuiList.getVisibility() == View.VISIBLE) {
                    setArrowDown(nishuiGroupView);
                    nishuiDivider.setVisibility(View.GONE);
                    nishuiList.setVisibility(View.GONE);
                } else {
                    setArrowUp(nishuiGroupView);
                    nishuiDivider.setVisibility(View.VISIBLE);
                    nishuiList.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.tv_youqi_group:
                // Same toggle again, for the paint crew.
                if (youqiAdapter == null || youqiAdapter.getCount() == 0) return;
                if (youqiList.getVisibility() == View.VISIBLE) {
                    setArrowDown(youqiGroupView);
                    youqiDivider.setVisibility(View.GONE);
                    youqiList.setVisibility(View.GONE);
                } else {
                    setArrowUp(youqiGroupView);
                    youqiDivider.setVisibility(View.VISIBLE);
                    youqiList.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.iv_photo:
                // The full URL is imageHost plus picIndex, sent to the pager as a one-item list
                // opened at index 0; with no picture only a toast is shown.
                if (StringUtils.isNotEmpty(project.getPicIndex())) {
                    ArrayList<String> urls = new ArrayList<String>();
                    String imageUrl = ApiUrls.imageHost + project.getPicIndex();
                    urls.add(imageUrl);
                    Intent intent = new Intent(this, ImagePagerActivity.class);
                    intent.putExtra("image_urls", urls);
                    intent.putExtra("image_index", 0);
                    startActivity(intent);
                } else {
                    Toast.makeText(this, "没有照片！！", Toast.LENGTH_LONG).show();
                }

                break;
            default:
                break;
        }
    }

    /**
     * 显示联系业主的对话框
     */
    private void showContactDialog() {
        // Nothing to contact until the project has loaded.
        if (project == null) return;
        // Returns at once when the project has not loaded yet, so a dialog is never built without
        // a phone number.
        if (contactDialog == null) {
            contactDialog = new CustomAlertDialog(self).builder();
            contactDialog.setTitle("联系业主");
            contactDialog.setMessage("业主:" + project.getUserPhone());
            contactDialog.setPositiveButton("确定", new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With call permission the number is dialed straight away through ACTION_CALL;
                    // without it only a permission request is made, and no call is placed on that
                    // tap.
                    boolean permit = PermissionUtil.hasCallPhonePermission(self);
                    if (permit) {
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + project.getUserPhone()));
                        startActivity(intent);
                    } else {
                        PermissionUtil.requestCallPhonePermission(self);
                    }

                }
            });

            contactDialog.setNegativeButton("取消", null);
        }
        contactDialog.show();
    }

    private void setArrowUp(TextView group) {
        // Puts the arrow in the right-hand compound drawable slot, clearing the other three.
        group.setCompoundDrawablesWithIntrinsicBounds(null, null,
                getResources().getDrawable(R.drawable.ic_arrow_up), null);
    }

    private void setArrowDown(TextView group) {
        // Same as setArrowUp but with the down arrow.
        group.setCompoundDrawablesWithIntrinsicBounds(null, null,
                getResources().getDrawable(R.drawable.ic_arrow_down), null);
    }

    /**
     * Called only from a successful load, after project has been assigned; it fills every section
     * from that object.
     */
    private void fillProjectInfo() {
        showQrCode();
        updateStepColors();
        projectNameView.setText("项目名称:" + project.getProjectName());
        addressView.setText("项目地址:" + project.getAddress());
        timeView.setText("总工期:" + project.getWorkTimeStr() + "-" + project.getEndTimeStr());
        // With nowStep "水电", dayIndex 5 and sumDayNum 60 this shows "【当前-水电】第5天(共60天)".
        stepView.setText("【当前-" + project.getNowStep() + "】" + "第" + project.getDayIndex() + "天" + "(" + "共" + project.getSumDayNum() + "天)");
        // When a role is missing, only its name label is hidden (INVISIBLE keeps its space) and
        // the avatar stays as it was; the avatar URL is imageHost plus headPic plus a fixed
        // suffix.
        if (project.getDesign() != null) {
            ImageLoader.loadImage(this, ApiUrls.imageHost + project.getDesign().getHeadPic() + "@200w_200h_1e_1c_75Q.jpg",
                    designerAvatar, R.drawable.header_icon_default, R.drawable.header_icon_default, R.drawable.header_icon_default);
            setLabelText(designerView, "设计师:", project.getDesign().getName());
        } else {
            designerView.setVisibility(View.INVISIBLE);
        }

        // Same handling for the supervisor role.
        if (project.getReceipter() != null) {
            ImageLoader.loadImage(this, ApiUrls.imageHost + project.getReceipter().getHeadPic() + "@200w_200h_1e_1c_75Q.jpg",
                    watcherAvatar, R.drawable.header_icon_default, R.drawable.header_icon_default, R.drawable.header_icon_default);
            setLabelText(watcherView, "项目监理:", project.getReceipter().getName());
        } else {
            watcherView.setVisibility(View.INVISIBLE);
        }

        // Same handling for the foreman role.
        if (project.getExecutive() != null) {
            ImageLoader.loadImage(this, ApiUrls.imageHost + project.getExecutive().getHeadPic() + "@200w_200h_1e_1c_75Q.jpg",
                    managerAvatar, R.drawable.header_icon_default, R.drawable.header_icon_default, R.drawable.header_icon_default);
            setLabelText(managerView, "工长:", project.getExecutive().getName());
        } else {
            managerView.setVisibility(View.INVISIBLE);
        }

        // The group leader, when present, is added first, followed by the workers; the delete
        // broadcast's index counts positions in this combined list, leader included.
        if (project.getMudGroup() != null) {
            setLabelText(nishuiGroupView, "泥水班组长:", project.getMudGroup().getName());
            mudMembers.add(project.getMudGroup());
        }
        // addAll requires the worker list to be non-null; a null list throws here.
        mudMembers.addAll(project.getMudWorkers());

        if (project.getWaterGroup() != null) {
            setLabelText(shuidianGroupView, "水电班组长:", project.getWaterGroup().getName());
            waterMembers.add(project.getWaterGroup());
        }
        waterMembers.addAll(project.getWaterWorkers());

        if (project.getPaintGroup() != null) {
            setLabelText(youqiGroupView, "油漆班组长:", project.getPaintGroup().getName());
            paintMembers.add(project.getPaintGroup());
        }
        paintMembers.addAll(project.getPaintWorkers());

        // Each adapter is handed its list again and refreshed, so the new members appear.
        shuidianAdapter.setMembers(waterMembers);
        shuidianAdapter.notifyDataSetChanged();
        nishuiAdapter.setMembers(mudMembers);
        nishuiAdapter.notifyDataSetChanged();
        youqiAdapter.setMembers(paintMembers);
        youqiAdapter.notifyDataSetChanged();

        // 显示项目图片
        ImageLoader.loadImage(this
                , ApiUrls.imageHost + project.getPicIndex()
                , photoView
                , R.drawable.imagine_no_pic, R.drawable.imagine_no_pic, R.drawable.imagine_no_pic);
    }

    /**
     * nowType 1 to 4 marks the current stage: earlier stages get the done background and the fixed
     * gold text colour, and the current one gets the in-progress background. Any other value
     * leaves all four views unchanged; for example, 3 marks water and mud done, paint in progress,
     * and completion untouched.
     */
    private void updateStepColors() {
        Logger.log("mProject.getNowType():" + project.getNowType());
        if (project.getNowType() == 1) {// 当前进行中-水电
            shuidianStepView.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_pro_step_ing));
        } else if (project.getNowType() == 2) {//当前在泥水
            shuidianStepView.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_pro_step_ed));
            shuidianStepView.setTextColor(Color.parseColor("#F7CD45"));
            nishuiStepView.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_pro_step_ing));
        } else if (project.getNowType() == 3) {
            shuidianStepView.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_pro_step_ed));
            shuidianStepView.setTextColor(Color.parseColor("#F7CD45"));
            nishuiStepView.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_pro_step_ed));
            nishuiStepView.setTextColor(Color.parseColor("#F7CD45"));
            youqiStepView.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_pro_step_ing));
        } else if (project.getNowType() == 4) {//当前在竣工阶段
            shuidianStepView.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_pro_step_ed));
            shuidianStepView.setTextColor(Color.parseColor("#F7CD45"));
            nishuiStepView.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_pro_step_ed));
            nishuiStepView.setTextColor(Color.parseColor("#F7CD45"));
            youqiStepView.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_pro_step_ed));
            youqiStepView.setTextColor(Color.parseColor("#F7CD45"));
            // At the last stage, state 2 marks completion as done; any other state shows it as in
            // progress.
            if (project.getState() == 2) {// 竣工
                jungongStepView.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_pro_step_ed));
            } else {
                jungongStepView.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_pro_step_ing));
            }
        }
    }

    /**
     * Builds one line with the left part in the default colour and the right part in grey through
     * Html.fromHtml, so the right text is read as HTML.
     */
    private void setLabelText(TextView textView, String left, String right) {
        textView.setText(Html.fromHtml(left + "<font color='#999999'>" + right + "</font>"));
    }

    private void showQrCode() {
        try {
            // The QR content is the project id as a decimal string, and 350 is passed to the
            // encoder as the size.
            String qrCodeContent = project.getId()+"";
            if (!qrCodeContent.equals("")) {
                // 显示二维码到imageview上
                Bitmap b = QrCodeUtil.encodeQrCode(qrCodeContent, 350);
                codeView.setImageBitmap(b);
            } else {
                Toast.makeText(this, "生成二维码失败", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            // An encoding exception is printed and the QR image is left unset; the screen still
            // loads.
            e.printStackTrace();
        }
    }

    /**
     * 显示编辑项目信息弹出框
     */
    private void showEditPopup() {
        // Inflates once and caches the popup and its fields for later opens.
        if (editPopup == null) {
            popupView = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(
                    R.layout.pop_edit_project, null);
            projectNameEt = (EditText) popupView.findViewById(R.id.ProjectNameEt);
            locationEt = (EditText) popupView.findViewById(R.id.LocationEt);
            commitView = (TextView) popupView.findViewById(R.id.CommitTv);
            editPopup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        // The fields are filled again from the project on every open, so unsaved text from an
        // earlier open is dropped.
        projectNameEt.setText(project.getProjectName());
        locationEt.setText(project.getAddressStr());
        editPopup.setFocusable(true);
        editPopup.setBackgroundDrawable(new BitmapDrawable());
        // Shown centred over the RootLL view of the activity layout.
        editPopup.showAtLocation((View) findViewById(R.id.RootLL), Gravity.CENTER, 0, 0);
        editPopup.setAnimationStyle(R.style.xunleiDialogAnimation);
        // Tapping the popup's root view closes it; both listeners are set again on each open and
        // replace the earlier ones.
        popupView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                editPopup.dismiss();
            }
        });

        commitView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name is checked first, so when both fields are empty only the name toast
                // appears; submit runs only when both have text.
                boolean validateProName = StringUtils.isNotEmpty(projectNameEt.getText().toString());
                boolean validateLocation = StringUtils.isNotEmpty(locationEt.getText().toString());
                if (!validateProName) {
                    Toast.makeText(ProjectDetailActivity.this, "工地名请不要为空！！", Toast.LENGTH_SHORT).show();
                } else if (!validateLocation) {
                    Toast.makeText(ProjectDetailActivity.this, "工地位置请不要为空！！", Toast.LENGTH_SHORT).show();
                } else {
                    submitProjectEdit();
                }
            }
        });
    }

    /**
     * 提交项目信息编辑
     */
    private void submitProjectEdit() {
        // The configured edit endpoint; test mode replaces it with a fixed local URL.
        String requestUrl = ApiUrls.orderEdit;
        //  请求数据:
        final String projectName = projectNameEt.getText().toString();
        final String address = locationEt.getText().toString();
        RequestParams params = new RequestParams();
        params.put("projectName", projectName);
        params.put("address", address);
        params.put("id", project.getId());

        if (AppConfig.testMode) {
            requestUrl = "http://192.168.0.170:8080/api/order/order-edit";
        }

        // Blocks repeat taps while the request is in flight; every callback below turns clicking
        // back on.
        commitView.setClickable(false);
        ApiClient.post(requestUrl, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                commitView.setClickable(true);
                //  打印服务器数据:
                logResponse(statusCode, headers, response);
                //进行解析
                com.alibaba.fastjson.JSONObject jo = com.alibaba.fastjson.JSONObject.parseObject(response.toString());
                // A response without "success" makes the Boolean unboxing throw; on false the
                // server's "info" is shown and the popup stays open with the entered text.
                if (!jo.getBoolean("success")) {
                    String info = jo.getString("info");
                    Toast.makeText(ProjectDetailActivity.this, info, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(ProjectDetailActivity.this, "编辑项目信息成功", Toast.LENGTH_SHORT).show();
                    // On success the local project and both labels are updated in place, with no
                    // reload, and then the popup closes.
                    project.setProjectName(projectName);
                    project.setAddressStr(address);
                    projectNameView.setText("项目名称:" + projectName);
                    addressView.setText("项目地址:" + address);
                    editPopup.dismiss();
                }
            }

            // Handles error bodies that are not JSON; it re-enables the button before the toast.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                commitView.setClickable(true);
                Toast.makeText(ProjectDetailActivity.this, "编辑项目信息失败", Toast.LENGTH_SHORT).show();
                super.onFailure(statusCode, headers, responseString, throwable);
            }

            // Handles errors with a JSON or empty body; it also re-enables the button.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                commitView.setClickable(true);
                Toast.makeText(ProjectDetailActivity.this, "编辑项目信息失败,网络问题", Toast.LENGTH_SHORT).show();
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }
        });
    }

    private void loadProjectDetail() {
        // Each callback below moves the view out of the loading state.
        stateView.setViewState(MultiStateView.VIEW_STATE_LOADING);
        RequestParams params = new RequestParams();
        params.put("id", projectId);
        ApiClient.post(ApiUrls.orderDetail, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                logResponse(statusCode, headers, response);
                com.alibaba.fastjson.JSONObject jo = com.alibaba.fastjson.JSONObject.parseObject(response.toString());
                boolean success = jo.getBoolean("success");
                if (!success) {
                    // The server's "info" text becomes the error hint, and the retry button can
                    // reload.
                    stateView.setErrorHint(jo.getString("info"));
                    stateView.setViewState(MultiStateView.VIEW_STATE_ERROR);
                } else {
                    // Maps the "order" object to Project and assigns it before fillProjectInfo
                    // reads it.
                    project = jo.getObject("order", Project.class);
                    stateView.setViewState(MultiStateView.VIEW_STATE_CONTENT);
                    fillProjectInfo();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                // Transport failures clear the hint, so the error view shows no server message.
                stateView.setErrorHint(null);
                stateView.setViewState(MultiStateView.VIEW_STATE_ERROR);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                stateView.setErrorHint(null);
                stateView.setViewState(MultiStateView.VIEW_STATE_ERROR);
            }
        });
    }


    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent == shuidianList) {
            shuidianAdapter.toggleEditMode();
        } else if (parent == nishuiList) {
            nishuiAdapter.toggleEditMode();
        } else if (parent == youqiList) {
            youqiAdapter.toggleEditMode();
        }
        return true;
    }

    /**
     * 删除成员广播
     */
    private BroadcastReceiver deleteMemberReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("删除成员".equals(intent.getAction())) {
                // Team flag 0 is mud, 1 is water and 2 is paint, matching the adapter flags; a
                // missing flag gives -1, which the default case ignores.
                switch (intent.getIntExtra("teamflag", -1)) {
                    case 0:
                        // getIntExtra returns an int, so remove(int) deletes by position, with 0
                        // when the extra is missing; an index past the list's end throws
                        // IndexOutOfBoundsException.
                        mudMembers.remove(intent.getIntExtra("deleteIndex", 0));
                        nishuiAdapter.setMembers(mudMembers);
                        nishuiAdapter.notifyDataSetChanged();
                        break;
                    case 1:
                        // Same removal by position, on the water crew list.
                        waterMembers.remove(intent.getIntExtra("deleteIndex", 0));
                        shuidianAdapter.setMembers(waterMembers);
                        shuidianAdapter.notifyDataSetChanged();
                        break;
                    case 2:
                        // Same removal by position, on the paint crew list.
                        paintMembers.remove(intent.getIntExtra("deleteIndex", 0));
                        youqiAdapter.setMembers(paintMembers);
                        youqiAdapter.notifyDataSetChanged();
                        break;
                    default:
                        break;
                }
            }
        }
    };
}
