/*
 * Sets up the application process before any activity runs, and holds state that screens share
 * through the static getInstance accessor. onCreate runs in this order: it registers the
 * singleton, initializes the push SDK, starts an asynchronous city-list request, restores the
 * saved user, initializes the image loader and the video launcher, and creates the image cache
 * directory. The user is kept across launches as a Java-serialized object, Base64-encoded into
 * SharedPreferences; readUser and saveUser share the same file and key. The class also tracks open
 * activities so they can all be finished at once, turns picked images into size-limited files, and
 * reports push tokens to the server.
 */
package com.welleno.wawuworkers.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.multidex.MultiDexApplication;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.igexin.sdk.PushManager;
import com.loopj.android.http.Base64;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.welleno.wawuworkers.qupai.QupaiLauncher;
import com.welleno.wawuworkers.bean.City;
import com.welleno.wawuworkers.bean.User;
import com.welleno.wawuworkers.util.ImageLoader;
import com.welleno.wawuworkers.util.ImageUtils;
import com.welleno.wawuworkers.util.Utils;
import com.welleno.wawuworkers.http.ApiClient;

import cz.msebera.android.httpclient.Header;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

public class MyApp extends MultiDexApplication {
	
	public final String usernameKey = "username";
	
	/**用于activity管理*/
	private List<Activity> activities = new LinkedList<Activity>();

	/**用于静态化获取对象*/
	private static MyApp instance;
	
	/**currentUser*/
	private User currentUser;
	
	public static String appTag = "myapplication";
	
	private int launchCount = 1;
	
	/**
	 * Empty until the city-list request succeeds. It is then replaced as a whole, never updated in
	 * place.
	 */
	private List<City> cities = new ArrayList<City>();
	
	public static List<City> cityList;
    
    public static String pendingValue = "";
    
    /**获取当前实例
     * @return
     */
    public static MyApp getInstance() {
        // Returns null until onCreate has run, because the field is assigned only there.
        return instance;
    }
    
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
	
	@Override
    public void onCreate() {
		// The framework requires the superclass call before any other setup.
		super.onCreate();
		
		//注册单例
		instance = this;
		
		//初始化个推
		PushManager.getInstance().initialize(this.getApplicationContext());
		
		//加载城市列表
		loadCities();
		
		//获取本地保存用户
		currentUser = readUser();
		
		//初始化ImageLoader
		ImageLoader.init(getApplicationContext());
		
		//初始化QupaiLauncher
		QupaiLauncher.init(this.getApplicationContext());
		
		//创建缓存目录
		if(Utils.isSdCardAvailable()){
			File destDir = new File(AppConfig.imageDir); 
	        // Also handles a plain file that occupies the directory's path. mkdirs creates any
	        // missing parents. Its boolean result is ignored, so a failure only shows up later
	        // when images are written here.
	        if (!destDir.exists()||!destDir.isDirectory()) { 
	        	destDir.mkdirs(); 
	        } 
		}
    }
	
	/**获取user对象
	 * @return user
	 */
	public User readUser(){
		// Same file name and key as saveUser, so the two stay paired.
		SharedPreferences preferences = getSharedPreferences("base64", Context.MODE_PRIVATE);
		String base64 = preferences.getString("master", "");
		User user = null;
		
		// When nothing has been saved, getString returns the default passed on the previous line,
		// and the method returns null, meaning no logged-in user.
		if(base64 == "")
			return user;

	    // Reverses saveUser: Base64 text back to bytes, then Java deserialization. If User changes
	    // incompatibly, readObject throws. The catch then leaves user null, so the app behaves as
	    // if logged out.
	    byte[] base64Bytes = Base64.decode(base64.getBytes(), Base64.DEFAULT);
	    ByteArrayInputStream bais = new ByteArrayInputStream(base64Bytes);
	    ObjectInputStream ois;
		try {
			ois = new ObjectInputStream(bais);
			user = (User)ois.readObject();
		} catch (Exception e) {
			e.printStackTrace();
		}
    	
	    return user;
	}
	
	/**保存user对象
	 * @param user
	 */
	public void saveUser(User user){
		SharedPreferences preferences = getSharedPreferences("base64", Context.MODE_PRIVATE);
	    ObjectOutputStream out = null;
	    ByteArrayOutputStream baos = new ByteArrayOutputStream();
	      
	    try {
	    	out = new ObjectOutputStream(baos);
			out.writeObject(user);
		    // The serialized bytes are stored as Base64 text because SharedPreferences stores
		    // strings.
		    String objectVal = new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT));
		    
		    SharedPreferences.Editor editor = preferences.edit();
			editor.putString("master", objectVal);
			// commit writes synchronously on the calling thread. Its success flag is ignored.
			editor.commit();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
    
    /**为了activity管理
     * @param activity
     */
    public void addActivity(Activity activity){
    	// Every activity added here must call removeActivity when it is destroyed. Otherwise the
    	// list keeps a reference to it and finishActivities will call finish on it again.
    	activities.add(activity);
    }

    /**activity销毁时移出管理
     * @param activity
     */
    public void removeActivity(Activity activity){
    	activities.remove(activity);
    }

    /**activity管理*/
    public void finishActivities() {
    	// This loop does not empty the list. Entries leave only through removeActivity.
    	for (Activity activity : activities) {
    		activity.finish();
    	}
    }
    
    /**保存压缩后的图片
     * @param imageFile
     */
    public void saveCompressedImage(File imageFile){
		if(imageFile==null){
			// A null file only shows a toast. Nothing is decoded or written.
			Toast.makeText(getApplicationContext(), "imageFile为空1", Toast.LENGTH_SHORT).show();
		}
		else{
			Uri imageUrl = Uri.fromFile(imageFile);
			try {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = false;
				// A sample size of 4 decodes at a quarter of the width and height, which is 1/16
				// of the pixels. The result is passed to compressAndSave with the same file it was
				// read from.
				options.inSampleSize = 4;
				InputStream in = getContentResolver().openInputStream(imageUrl);
				Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
				in.close();
				ImageUtils.compressAndSave(bitmap, imageFile);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
    
    /**承接图库get回来的数据，进行压缩
     * @param uri 图片数据
     * @return file
     */
    public File resolveImageFile(Uri uri, int boxWidth, int boxHeight){
    	// Resolves the URI to a real file. Files no larger than ImageUtils.maxFileSize are
    	// returned as they are: the original file, not a copy. Larger images are decoded
    	// downscaled to roughly fit boxWidth by boxHeight and saved under a timestamp name in
    	// AppConfig.imageDir. Returns null when the path cannot be resolved or the image cannot be
    	// decoded.
    	File file = null;
    	File resultFile = null;
    	
		//从uri中解析文件,获得绝对路径
    	BitmapFactory.Options options = new BitmapFactory.Options();
		
		// A non-null cursor is treated as a media-store entry whose file path sits in the DATA
		// column.
		Cursor cursor = getContentResolver().query(uri, null, null, null, null);
		
		// if it is a picture file
		if(cursor != null){
			int dataColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
			// An empty cursor or a missing DATA column both give a null path.
			String originalFileAbsPath = cursor.moveToFirst() && dataColumn != -1 ? cursor.getString(dataColumn) : null;
		
		    cursor.close();
		    
		    // The literal text "null" is treated the same as a missing path.
		    if(originalFileAbsPath == null || originalFileAbsPath.equals("null")) {
				Toast.makeText(this, "无法获取该图片的路径1", Toast.LENGTH_SHORT).show();
				return resultFile;
			}
		    
			file = new File(originalFileAbsPath);
		}
		//else, it should be a path of a file
		else{
			// When there is no cursor, the URI's path part is taken directly as a file path.
			File originalFile = new File(uri.getPath());
			
			if (originalFile.exists() == false) {
				Toast.makeText(this, "无法获取该图片的路径2", Toast.LENGTH_SHORT).show();
				return resultFile;
			}
			
			file = new File(originalFile.getAbsolutePath());
		}
		
		// The size check uses the resolved file, but the decoding below reads from the URI itself.
		if (file.length() > ImageUtils.maxFileSize) {
			try {
				//1.resolve file
				String fileName = Utils.getTimeStamp();					
				resultFile = ImageUtils.createImageFile(AppConfig.imageDir, fileName);

				//2.resolve imageOptions
				options.inJustDecodeBounds = true;
				InputStream in = getContentResolver().openInputStream(uri);
				BitmapFactory.decodeStream(in, null, options); 
				in.close();
				
				int bitmapWidth = options.outWidth;
				int bitmapHeight = options.outHeight;
				
				//3.compress
				if(bitmapWidth * boxHeight > boxWidth * bitmapHeight){
					if(bitmapWidth > boxWidth) options.inSampleSize = bitmapWidth / boxWidth;
				}
				// Equal ratios also fall here. For 3000x4000 in 800x800, height limits and the
				// sample size is 4000/800 = 5.
				if(bitmapWidth * boxHeight <= boxWidth * bitmapHeight){
					if(bitmapHeight > boxHeight) options.inSampleSize = bitmapHeight / boxHeight;
				}
				
				// The first stream was used up and closed by the bounds pass, so a fresh one is
				// opened for the real decode.
				options.inJustDecodeBounds = false;					
				in = getContentResolver().openInputStream(uri);
				Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
				in.close();
				
				// A null bitmap means the data could not be decoded. The caller gets null, not the
				// new file.
				if(bitmap == null) {
					Toast.makeText(this, "无法获取该图片的路径3", Toast.LENGTH_SHORT).show();
					return null;
				}
					
				//4.compressAndSave
				ImageUtils.compressAndSave(bitmap, resultFile);								
			} catch (IOException e) {
				e.printStackTrace();
			}						
		}
		else {
			// The size is within the limit, so the original file is used without re-encoding.
			resultFile = file;
		}
		
		return resultFile;
    }
    
    /**更新推送的token
     * @param token
     * @param pushToken
     */
    @SuppressLint("ShowToast")
	public void updatePushToken(String token, String pushToken){
    	RequestParams params = new RequestParams();
    	params.put("token", token);
    	params.put("pushToken", pushToken);
    	
    	// The request is asynchronous, so this method returns before the server answers. The JSON
    	// reply is converted from org.json to fastjson by reparsing its text.
    	ApiClient.post(AppConfig.ApiUrls.updatePushTokenUrl, params, new JsonHttpResponseHandler() {
    		@SuppressLint("ShowToast")
			@Override
    		public void onSuccess(int statusCode, Header[] headers,JSONObject response)
    		{
    			super.onSuccess(statusCode, headers, response);
    			
    			//解析
				com.alibaba.fastjson.JSONObject result = com.alibaba.fastjson.JSONObject.parseObject(response.toString());
				
				//成功失败信息
				Boolean isSuccess = result.getBoolean("success");
				
				// Only an explicit failure is shown, using the server's "info" text. Success is
				// silent.
				if(isSuccess == false){
					Toast.makeText(getApplicationContext(), result.getString("info"), Toast.LENGTH_SHORT).show();
				}
    		}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				// Called when the response body is not JSON. The other overload handles a JSON
				// body or no body. Both show a toast.
				Toast.makeText(getApplicationContext(), "更改推送token失败", Toast.LENGTH_SHORT).show();
				super.onFailure(statusCode, headers, responseString, throwable);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable,JSONObject response) {
				Toast.makeText(getApplicationContext(), "更改推送token失败,请检查网络", Toast.LENGTH_SHORT).show();
				super.onFailure(statusCode, headers, throwable, response);
			}
    	});
    }
    
    /**加载城市名*/
    private void loadCities(){	
    	RequestParams params = new RequestParams();
    	
		// Started from onCreate with no parameters. Until it succeeds, cities stays empty.
		ApiClient.post(AppConfig.ApiUrls.cityList, params, new JsonHttpResponseHandler() {
    		
    		@Override
    		public void onSuccess(int statusCode, Header[] headers,JSONObject response)
    		{
    			super.onSuccess(statusCode, headers, response);
    			
    			//解析
				com.alibaba.fastjson.JSONObject result = JSON.parseObject(response.toString());

				// 成功失败信息
				Boolean isSuccess = result.getBoolean("success");

				if (isSuccess == false){
					Toast.makeText(getApplicationContext(), "获取城市列表失败", Toast.LENGTH_SHORT).show();
				} else {
					// Reads the "list" field as an array of City objects.
					cities = com.alibaba.fastjson.JSONObject.parseArray(result.getString("list"), City.class);
					// Keeps cities non-null even when "list" is absent.
					if(cities == null) cities = new ArrayList<City>();
				}
    		}
    		
    		@SuppressLint("ShowToast")
			@Override
    		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
    			Toast.makeText(getApplicationContext(), "获取城市列表失败", Toast.LENGTH_SHORT).show();
    			super.onFailure(statusCode, headers, responseString, throwable);
    		}
	
    		@Override
    		public void onFailure(int statusCode, Header[] headers, Throwable throwable,JSONObject response) {
    			Toast.makeText(getApplicationContext(), "获取城市列表失败", Toast.LENGTH_SHORT).show();
    			super.onFailure(statusCode, headers, throwable, response);
    		}
    	});
    }
    
    /*获取密度*/
    public float getDensity() {
    	// The scale factor from dp to pixels. At a density of 2.0, 16dp becomes 32 pixels.
    	return getResources().getDisplayMetrics().density;
    }
    
}
