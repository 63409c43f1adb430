/*
 * Shows one problem with its replies, loaded from the server by the id in the starting intent, and
 * lets users of type 4 or above comment or reply. onCreate builds the views and wires listeners,
 * then calls loadProblem, which the error retry button and pull-down refresh also call. On
 * success, bindProblem fills the header and the adapter gets the reply list. Tapping a row stores
 * a reply target in replyMode, commentType, replyObjId and replyObjName for sendComment to read,
 * and tapping the send bar resets them.
 */
package com.welleno.wawuworkers.ui.owner;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.welleno.view.MultiStateView;
import com.welleno.view.custom.CircleImageView;
import com.welleno.view.custom.CustomAlertDialog;
import com.welleno.view.pulltorefresh.PullToRefreshBase;
import com.welleno.view.pulltorefresh.PullToRefreshBase.Mode;
import com.welleno.view.pulltorefresh.PullToRefreshListView;
import com.welleno.wawuworkers.R;
import com.welleno.wawuworkers.app.AppConfig;
import com.welleno.wawuworkers.app.AppConfig.ApiUrls;
import com.welleno.wawuworkers.app.MyApp;
import com.welleno.wawuworkers.base.BaseActivity;
import com.welleno.wawuworkers.bean.Problem;
import com.welleno.wawuworkers.bean.ProblemReply;
import com.welleno.wawuworkers.bean.User;
import com.welleno.wawuworkers.http.ApiClient;
import com.welleno.wawuworkers.ui.owner.problem.ReplyDetailAdapter;
import com.welleno.wawuworkers.util.ImageLoader;
import com.welleno.wawuworkers.util.Logger;
import com.welleno.wawuworkers.util.UiUtil;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import uk.co.senab.photoview.ImagePagerActivity;

/**
 * Serves as both the list's item click listener and the adapter's delete listener, so row taps and
 * delete requests both come back to this activity.
 */
public class ProblemDetailActivity extends BaseActivity implements AdapterView.OnItemClickListener, ReplyDetailAdapter.OnReplyDeleteListener {
	
	private MultiStateView stateView;
    private PullToRefreshListView listView;
    private View sendBar;
    private EditText commentInput;
    private TextView sendButton;
    private CustomAlertDialog confirmDialog;
    
    private View headerView;
    private CircleImageView avatarView;
    private TextView userNameView;
    private TextView timeView;
    private TextView contentView;
    private ImageView photoView;
    private TextView projectNameView;
    private TextView stepView;
    private TextView commentCountView;
    
    /**
     * Set by each successful loadProblem and null before the first one; sendComment reads its id
     * when it builds the local reply.
     */
    private Problem problem;
    /**
     * After bindProblem this points at the loaded problem's reply list, and its size feeds the
     * comment count after a delete.
     */
    private List<ProblemReply> replies = new ArrayList<ProblemReply>();
    private ReplyDetailAdapter replyAdapter;
	
	private User currentUser;
    
    private final int STATE_NONE = 0;
	private final int STATE_REPLY = 1;
    private final int STATE_DELETE = 2;
    
    /**
     * Overwritten in onCreate from the "ProblemId" extra, which falls back to 0 when the extra is
     * absent; every detail and reply request sends it.
     */
    private int problemId = -1;
    /**
     * Image name of the problem's photo, set in bindProblem only when a photo exists; the photo
     * click builds the pager URL from it.
     */
    private String picName;
    private boolean isFirst = true;
    
    private int replyMode;	// 1 when replying to another comment
    /**
     * Id of the user whose comment is being answered, copied from the tapped reply's objId; it is
     * sent only while replyMode is 1.
     */
    private int replyObjId;
    private String replyObjName;
    private int commentType = 3;	// a top-level comment until a reply target is chosen
    private int commentState;
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_question_detail);
		
		setTitleText("\u95ee\u9898\u8be6\u60c5");
		initBackButton();
		
		// The stored user is used at once in initViews and in every request, so a user must
		// already be stored when this screen opens.
		currentUser = MyApp.getInstance().readUser();
		
		problemId = getIntent().getIntExtra("ProblemId", 0);
		
		// initViews must run before setListeners, because the listeners are attached to views that
		// initViews looks up.
		initViews();
		setListeners();
		// The loading state shows until one of loadProblem's callbacks switches to content or
		// error.
		stateView.setViewState(MultiStateView.VIEW_STATE_LOADING);
		loadProblem();
	}
	
	private void initViews() {
		
		stateView = (MultiStateView) findViewById(R.id.multiStateView);
		// The retry button lives inside the error layout, so it is found through that state's view
		// and not through the activity.
		stateView.getView(MultiStateView.VIEW_STATE_ERROR).findViewById(R.id.retry).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loadProblem();
			}
		});
		
		listView = (PullToRefreshListView) findViewById(R.id.listview);
		// A transparent divider and selector mean the list draws no separator lines and no press
		// highlight of its own.
		listView.getListView().setDivider(new ColorDrawable(Color.TRANSPARENT));
		listView.getListView().setSelector(new ColorDrawable(Color.TRANSPARENT));
		
		sendBar = findViewById(R.id.ll_send);
		commentInput = (EditText) findViewById(R.id.edit_comment);
		sendButton = (TextView) findViewById(R.id.btn_send);
		// Starts disabled because the input is empty; the text watcher enables it once text
		// appears.
		sendButton.setEnabled(false);
		
		// Users whose type is below 4 cannot comment, so the send bar is hidden; onItemClick
		// blocks them a second time with a toast.
		if(currentUser.getType().intValue() < 4) {
			sendBar.setVisibility(View.GONE);
		}		
		
		initHeader();
		
		// Only pull-down is enabled, which is why the pull-up callback below is empty.
		listView.setMode(Mode.PULL_FROM_START);
		
		replyAdapter = new ReplyDetailAdapter(this);
		replyAdapter.setListener(this);
		listView.setAdapter(replyAdapter);
	}
	
	private void initHeader() {

		// Inflated with no parent because addHeaderView attaches it to the list.
		headerView = LayoutInflater.from(this).inflate(R.layout.head_problem_detail, null);
		avatarView = (CircleImageView) headerView.findViewById(R.id.iv_image);
		userNameView = (TextView) headerView.findViewById(R.id.tv_name);
		timeView = (TextView) headerView.findViewById(R.id.tv_time);
		contentView = (TextView) headerView.findViewById(R.id.tv_content);
		photoView = (ImageView) headerView.findViewById(R.id.iv_photo);
		projectNameView = (TextView) headerView.findViewById(R.id.tv_project_name);
		stepView = (TextView) headerView.findViewById(R.id.tv_step);
		commentCountView = (TextView) headerView.findViewById(R.id.tv_comment);
		
		photoView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				ArrayList<String> urls = new ArrayList<String>();
				// The pager gets a single URL built from the image host, picName and a fixed size
				// suffix, so index 0 selects its only entry.
				urls.add(ApiUrls.imageHost+picName+"@640w_75Q.jpg");
				Intent intent = new Intent(ProblemDetailActivity.this, ImagePagerActivity.class);
				intent.putExtra("image_urls", urls);
				intent.putExtra("image_index", 0);
				startActivity(intent);
			}
		});
		
		// The header is added as non-selectable, so taps on it never reach onItemClick. It still
		// takes a list position, after the pull header, so onItemClick asks the list for the row.
		listView.getListView().addHeaderView(headerView, null, false);
	}
	
	private void setListeners() {
		
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadProblem();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				
			}
		});
		
		commentInput.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Any character, spaces included, counts as content, so text made only of spaces
				// also enables sending.
				if(s != null && s.length() > 0) {
					sendButton.setEnabled(true);
				} else {
					sendButton.setEnabled(false);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		listView.setOnItemClickListener(this);
		
		sendButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sendComment();
			}
		});
		
		// Tapping the send bar drops any chosen reply target: replyMode 0 and type 3 make the next
		// send a top-level comment.
		sendBar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				replyMode = 0;
				commentType = 3;
	            UiUtil.showKeyboard(commentInput, ProblemDetailActivity.this);
			}
		});
	}
	
	/**
	 * Deletes a reply by id on the server using the user's token; position is the adapter index to
	 * remove once the server reports success.
	 */
	private void deleteComment(int replyId, final int position) {
		
		RequestParams params = new RequestParams();
		
		params.put("objId", currentUser.getId());
		params.put("tokenId", currentUser.getTokenId());
		params.put("token", currentUser.getToken());
		params.put("id", replyId);
		
		ApiClient.post(ApiUrls.foremanDelReply, params, new JsonHttpResponseHandler(){
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				
				com.alibaba.fastjson.JSONObject jsonResult = com.alibaba.fastjson.JSONObject.parseObject(response.toString());
				
				// The server reports a logical failure through the success flag, with the message
				// to show in info.
				if(!jsonResult.getBoolean("success")) {
					Toast.makeText(ProblemDetailActivity.this, jsonResult.getString("info"), Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(ProblemDetailActivity.this, "\u5220\u9664\u6210\u529f", Toast.LENGTH_SHORT).show();
					
					// The row leaves the adapter only after the server confirms, so a failed
					// delete keeps it on screen.
					replyAdapter.removeItem(position);
					commentCountView.setText("\u8bc4\u8bba"+UiUtil.sizeOf(replies));
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				Toast.makeText(ProblemDetailActivity.this, "\u5220\u9664\u5931\u8d25", Toast.LENGTH_SHORT).show();
				super.onFailure(statusCode, headers, responseString, throwable);
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				Toast.makeText(ProblemDetailActivity.this, "\u5220\u9664\u5931\u8d25", Toast.LENGTH_SHORT).show();
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}
		});
	}
	
	private void loadProblem() {
		
		RequestParams params = new RequestParams();
		// Only the problem id is sent; this request carries no user token.
		params.put("problemId", problemId);
		
		ApiClient.post(ApiUrls.foremanProblemDetail, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				
				logResponse(statusCode, headers, response);
				
				// Called in every outcome, so a pull-down spinner stops whether the load succeeds
				// or fails.
				listView.onRefreshComplete();
				
				com.alibaba.fastjson.JSONObject jsonResult = JSON.parseObject(response.toString());
				
				if(!jsonResult.getBoolean("success")) {
					stateView.setErrorHint(jsonResult.getString("info"));
					stateView.setViewState(MultiStateView.VIEW_STATE_ERROR);
				} else {
					// The problem arrives as a nested JSON field and is parsed on its own into
					// Problem.
					problem = com.alibaba.fastjson.JSONObject.parseObject(jsonResult.getString("problem"), Problem.class);
					// bindProblem runs before setItems and points replies at the same list that
					// the adapter then receives.
					bindProblem();
					replyAdapter.setItems(problem.getProReplys());
					
					stateView.setViewState(MultiStateView.VIEW_STATE_CONTENT);
				}
			}

			@SuppressLint("ShowToast")
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				
				listView.onRefreshComplete();
				// A null hint clears any server message left by an earlier failed load before the
				// generic error state shows.
				stateView.setErrorHint(null);
				stateView.setViewState(MultiStateView.VIEW_STATE_ERROR);
				
				super.onFailure(statusCode, headers, responseString, throwable);
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable,
					JSONObject errorResponse) {
				listView.onRefreshComplete();
				stateView.setErrorHint(null);
				stateView.setViewState(MultiStateView.VIEW_STATE_ERROR);
				
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}
		});
	}

	private void bindProblem() {
		
		// When there is no user picture, a null URL makes the loader fall back to the default head
		// icon.
		ImageLoader.loadImage(this, TextUtils.isEmpty(problem.getUserPic())?null:ApiUrls.imageHost + problem.getUserPic() + "@200w_200h_1e_1c_75Q.jpg", avatarView, R.drawable.header_icon_default, R.drawable.header_icon_default, R.drawable.header_icon_default);
		userNameView.setText(problem.getUserName());
		timeView.setText(problem.getTimeStr());
		contentView.setText(problem.getProblem());
		
		// The photo view is hidden when there is no picture, so the pager click can only happen
		// after picName has been set.
		if(TextUtils.isEmpty(problem.getPic())) {
			photoView.setVisibility(View.GONE);
		} else {
			photoView.setVisibility(View.VISIBLE);
			
			picName = problem.getPic();
			ImageLoader.loadImage(this, ApiUrls.imageHost + problem.getPic() + "@320w_75Q.jpg", photoView, R.drawable.header_icon_default, R.drawable.header_icon_default, R.drawable.header_icon_default);
		}
		
		projectNameView.setText(problem.getProjectName());
		// The problem's step looks up a stage name in AppConfig, and HTML markup shows that name
		// in color after a fixed label.
		stepView.setText(Html.fromHtml("\u5f53\u524d\u9636\u6bb5"+"<font color='#768EB0'>"+AppConfig.getStageNames().get(problem.getStep())+"</font>"));
		replies = problem.getProReplys();
		commentCountView.setText("\u8bc4\u8bba"+UiUtil.sizeOf(replies));
	}
	
	private void sendComment() {
		
		RequestParams params = new RequestParams();
		
		params.put("objId", currentUser.getId());
		params.put("tokenId", currentUser.getTokenId());
		params.put("token", currentUser.getToken());
		// commentType is 3 for a top-level comment, or 4 or 5 for a reply, as chosen in
		// onItemClick.
		params.put("type", commentType);
		params.put("content", commentInput.getText().toString());
		
		// For example, after tapping a reply whose objId is 57, replyMode is 1 and 57 is sent;
		// otherwise 0 is sent.
		if(replyMode == 1) {
			params.put("replyObjId", replyObjId);
		} else {
			params.put("replyObjId", 0);
		}
		params.put("problemId", problemId);
		
		ApiClient.post(ApiUrls.foremanNewReply, params, new JsonHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				
				logResponse(statusCode, headers, response);
				
				com.alibaba.fastjson.JSONObject jsonResult = com.alibaba.fastjson.JSONObject.parseObject(response.toString());
				
				if(!jsonResult.getBoolean("success")) {
					Toast.makeText(ProblemDetailActivity.this, jsonResult.getString("info"), Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(ProblemDetailActivity.this, "\u8bc4\u8bba\u6210\u529f", Toast.LENGTH_SHORT).show();
					
					// The local reply is built from the server's new id and time string plus the
					// current user's data and the typed text, so the list needs no reload.
					ProblemReply reply = new ProblemReply();
					reply.setId(jsonResult.getInteger("id"));
					reply.setProblemId(problem.getId());
					reply.setType(commentType);
					reply.setObjId(currentUser.getId());
					reply.setName(currentUser.getName());
					// The input is read here, before it is cleared below, so the shown content
					// matches what was sent.
					reply.setContent(commentInput.getText().toString());
					reply.setPic(currentUser.getHeadPic());
					reply.setCreatetimeStr(jsonResult.getString("createtimeStr"));
					
					if(replyMode == 1) {
						reply.setReplyObjId(replyObjId);
						reply.setReplyObjName(replyObjName);
					} else {
						reply.setReplyObjId(0);
						reply.setReplyObjName("");
					}
					
					// Broadcasts the new reply with its problem id so that other receivers
					// registered for this action can add it too.
					Intent intent = new Intent(); 
	                intent.setAction("\u5168\u5c40\u6dfb\u52a0\u8bc4\u8bba");  
	                intent.putExtra("ProblemId", problemId);
	                Bundle bundle = new Bundle();  
	                bundle.putSerializable("Comment", reply);  
	                intent.putExtras(bundle); 
	                sendBroadcast(intent);
	                
	                sendBar.setVisibility(View.VISIBLE);
	                
	    			commentInput.setText("");
	    			
	    			// replyMode and commentType are not reset here, so the next send answers the
	    			// same target until the send bar or another row is tapped.
	    			commentInput.setFocusable(false);
	    			commentState = 2;
	    			
	                replyAdapter.addItem(reply);
	                
	    			// This count is the adapter's size after the new row was added.
	    			commentCountView.setText("\u8bc4\u8bba"+replyAdapter.getCount());
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				Toast.makeText(ProblemDetailActivity.this, "\u8bc4\u8bba\u5931\u8d25", Toast.LENGTH_SHORT).show();
				super.onFailure(statusCode, headers, responseString, throwable);
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				Toast.makeText(ProblemDetailActivity.this, "\u8bc4\u8bba\u5931\u8d25", Toast.LENGTH_SHORT).show();
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
		
		// Same rule as the hidden send bar: types below 4 get a toast and nothing else.
		if(currentUser.getType().intValue() < 4) {
			Toast.makeText(this, "\u60a8\u65e0\u6743\u9650\u8bc4\u8bba\uff01\uff01", Toast.LENGTH_LONG).show();
		} else {
			
			Logger.log("click item :"+position);
			// The pull header and the one added in initHeader come first; the list skips them.
			ProblemReply reply = (ProblemReply) parent.getItemAtPosition(position);
			// Replying to one's own comment is refused by comparing the reply's objId with the
			// current user's id.
			if(reply.getObjId().intValue() == currentUser.getId()) {
				Toast.makeText(this, "\u81ea\u5df1\u8bc4\u8bba\u4e0d\u80fd\u56de\u590d\uff01\uff01", Toast.LENGTH_LONG).show();
			} else {
				
				replyMode = 1;
				// When replying, the new comment's type depends on the target's type. Targets
				// below 3 give 4, all others give 5. A top-level comment uses 3, the start value,
				// set again when the send bar is tapped.
				if(reply.getType() < 3) {
					commentType = 4;
				} else {
					commentType = 5;
				}
				this.replyObjName = reply.getName();
				this.replyObjId = reply.getObjId();
				commentInput.setHint("\u56de\u590d "+replyObjName);
				
				UiUtil.showKeyboard(commentInput, ProblemDetailActivity.this);
			}
		}
	}

	@Override
	public void deleteReply(final int position) {
		
		// Asks for confirmation before any request is sent; if the user does not confirm, nothing
		// is removed.
		CustomAlertDialog dialog = new CustomAlertDialog(this).builder();
		dialog.setTitle("\u63d0\u793a");
        dialog.setMessage("\u786e\u5b9a\u662f\u5426\u5220\u9664\u8be5\u6761\u8bc4\u8bba\uff1f");
        dialog.setPositiveButton("\u786e\u5b9a", new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The reply is looked up only when the confirm button is pressed, so position must
				// still match the adapter's order at that moment.
				ProblemReply reply = replyAdapter.getItem(position);
				
				deleteComment(reply.getId(), position);
			}
		});
        
        dialog.setNegativeButton("\u53d6\u6d88", null);
        dialog.show();
	}
	
	@Override
	public void onBackPressed() {
		if(confirmDialog == null || (!confirmDialog.isShowing())) {
			super.onBackPressed();
		}
	}
}
