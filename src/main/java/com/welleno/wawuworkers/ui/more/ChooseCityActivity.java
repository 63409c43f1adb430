/*
 * Lets a foreman pick a new city on a wheel and saves it on the server. onCreate builds the wheel
 * over the shared MyApp.cityList, turns it to the city name passed in the "city" extra, and wires
 * the confirm button. On confirm, submitCity reads the wheel position and posts the city id with
 * the stored user's token fields. Only on a success reply does it write the new name and id into
 * the user, save it through MyApp and close. Any touch that no child view handles also closes the
 * screen.
 */
package com.welleno.wawuworkers.ui.more;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.welleno.wawuworkers.R;
import com.welleno.wawuworkers.app.AppConfig;
import com.welleno.wawuworkers.app.MyApp;
import com.welleno.wawuworkers.bean.City;
import com.welleno.wawuworkers.bean.User;
import com.welleno.wawuworkers.http.ApiClient;
import com.welleno.wawuworkers.util.StringUtils;

import java.util.List;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

import org.json.JSONObject;

/**
 * 选择城市对话框
 *
 */
public class ChooseCityActivity extends Activity implements View.OnClickListener {
	
	
	/**
	 * 选择城市
	 */
    protected List<City> cities = MyApp.cityList;
    
    /**
     * 确认按钮
     */
    private Button confirmButton;

    /**
     * 选择布局
     */
    private LinearLayout chooseLayout;
    
    /**
     * 当前城市
     */
    private String currentCityName;
	
	/**
	 * 城市控件
	 */
    private WheelView cityWheel;
    
    /**
     * Kept in fields so the response callback, which runs later, stores the same city that was
     * sent.
     */
    private String selectedCityName;
    private int selectedCityId;
    
    private User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city_choose_from_service);
        initViews();
        setListeners();
    }
    
    @Override
    public void finish() {
    super.finish();
    }
    
    private void initViews(){
    	cityWheel = (WheelView) findViewById(R.id.id_city);
    	confirmButton = (Button) findViewById(R.id.btn_confirm);
    	chooseLayout = (LinearLayout) findViewById(R.id.chooseLa);
    	Animation openAnimation = AnimationUtils.loadAnimation(this, R.anim.activity_open);
    	// Overrides the duration from the animation resource so the panel always opens in 300 ms.
    	openAnimation.setDuration(300);
    	chooseLayout.setAnimation(openAnimation);
    	currentCityName = getIntent().getStringExtra("city");
    	// Read once here; submitCity reuses this object both for the request and for the saved
    	// update.
    	user = MyApp.getInstance().readUser();

    	setupWheel();
    }
    
    private void setListeners(){
    	confirmButton.setOnClickListener(this);
    }

    private void setupWheel() {
        cityWheel.setViewAdapter(new ArrayWheelAdapter<City>(this, cities));
        // 设置可见条目数量
        cityWheel.setVisibleItems(7);
        // Matches by exact name; with no extra, an empty name or no match, the wheel's current
        // item is not set here.
        if(StringUtils.isNotEmpty(currentCityName)){
	    	for(int i=0; i<cities.size(); i++){
	        	if(currentCityName.equals(cities.get(i).getName())){
	        		cityWheel.setCurrentItem(i);
	        		break;
	        	}
	        }
        }
    }

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.btn_confirm:
				submitCity();
			break;
		}
	}
	
	private void submitCity(){
		int currentPos = cityWheel.getCurrentItem();
    	// The index into cities is the wheel's current item, which works because the wheel adapter
    	// was built over this same list in the same order.
    	selectedCityName = cities.get(currentPos).getName();
    	selectedCityId = cities.get(currentPos).getId();


		RequestParams params = new RequestParams();
		params.put("tokenId", user.getTokenId());
		params.put("token", user.getToken());
		params.put("foremanId", user.getId());
		params.put("cityId", selectedCityId);
		ApiClient.post(AppConfig.ApiUrls.foremanModifyCity, params, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode,
					cz.msebera.android.httpclient.Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				com.alibaba.fastjson.JSONObject resultJson = com.alibaba.fastjson.JSONObject.parseObject(response.toString());
				// A false success flag shows the server's info text and leaves the screen open for
				// another try.
				if(!resultJson.getBoolean("success")){
					Toast.makeText(ChooseCityActivity.this,
							resultJson.getString("info"),
							Toast.LENGTH_SHORT)
							.show();
				}else{
					Toast.makeText(ChooseCityActivity.this,
							"修改城市成功",
							Toast.LENGTH_SHORT)
							.show();
					user.setCityName(selectedCityName);
					user.setCityId(selectedCityId);
					MyApp.getInstance().saveUser(user);
					ChooseCityActivity.this.finish();
 				}
			}
			@Override
			public void onFailure(int statusCode,
					cz.msebera.android.httpclient.Header[] headers, String responseString,
					Throwable throwable) {
				Toast.makeText(ChooseCityActivity.this,
						"修改失败",
						Toast.LENGTH_SHORT)
						.show();
				super.onFailure(statusCode, headers, responseString, throwable);
			}
			
			@Override
			public void onFailure(int statusCode,
					cz.msebera.android.httpclient.Header[] headers, Throwable throwable,
					JSONObject errorResponse) {
				Toast.makeText(ChooseCityActivity.this,
						"修改失败",
						Toast.LENGTH_SHORT)
						.show();
				super.onFailure(statusCode, headers, throwable, errorResponse);
				
			}

		});
	
	}
	
	/**
	 * An Activity receives only touches that no view consumed, such as taps outside the panel;
	 * returning true marks the touch handled after closing.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return true;
	}
}
