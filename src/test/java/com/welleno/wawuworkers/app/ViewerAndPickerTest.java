/*
 * Covers the full-screen picture viewer, the video player, the photo picker and image compression
 * by opening the today-work detail screen and acting on its list rows. standard() finds a standard
 * by id in the server's order data, both to build the screen's input and to read what an upload
 * stored. The camera and the gallery are acted out by the test: it writes the file a camera would
 * write, or registers a provider that answers as a gallery does, and then hands the result back
 * with receiveResult.
 */
package com.welleno.wawuworkers.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.VideoView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welleno.view.pulltorefresh.PullToRefreshListView;
import com.welleno.wawuworkers.AppTestBase;
import com.welleno.wawuworkers.R;
import com.welleno.wawuworkers.bean.StandarBean;
import com.welleno.wawuworkers.ui.VideoPlayerActivity;
import com.welleno.wawuworkers.ui.neighborhood.NeighDetialActivity;
import com.welleno.wawuworkers.ui.work.TodayWorkDetailActivity;
import com.welleno.wawuworkers.util.ImageUtils;
import com.welleno.wawuworkers.util.Utils;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Random;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import uk.co.senab.photoview.ImagePagerActivity;

/** J59 full-screen pictures, J60 video, J61 photo picker and J70 photo compression. */
public class ViewerAndPickerTest extends AppTestBase {

	private static JSONObject standard(int id) {
		// Walks every order, each of its days and each day's standards, and returns the first
		// standard with a matching id or null. It returns the server's own JSONObject, so a later
		// call sees changes such as realPic.
		for (JSONObject o : server.store.rows("orders")) {
			for (Object day : o.getJSONArray("days")) {
				for (Object s : ((JSONObject) day).getJSONArray("standards")) {
					if (((JSONObject) s).getIntValue("id") == id) {
						return (JSONObject) s;
					}
				}
			}
		}
		return null;
	}

	/** J18 as TodayWorkAdapter opens it, with the standards the server lists for order 1. */
	private static TodayWorkDetailActivity openDetail(int... ids) {
		// Each standard becomes a StandarBean in a serializable ArrayList passed as "data", with
		// orderId fixed at 1.
		ArrayList<StandarBean> list = new ArrayList<>();
		for (int id : ids) {
			list.add(JSON.toJavaObject(standard(id), StandarBean.class));
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TodayWorkDetailActivity.class)
				.putExtra("orderId", 1).putExtra("data", list);
		return Robolectric.buildActivity(TodayWorkDetailActivity.class, intent).setup().get();
	}

	private static View row(Activity activity, int index) {
		// Settling lays out the list first; header views come before the data rows in the
		// ListView, so the index is shifted past them.
		ListView list = ((PullToRefreshListView) activity.findViewById(R.id.listview)).getListView();
		settle();
		return list.getChildAt(index + list.getHeaderViewsCount());
	}

	@Test
	public void standardPhotoOpensFullScreenPagesLoadedFromTheServer() {
		signIn("13800000001");
		TodayWorkDetailActivity detail = openDetail(51);
		// Tapping the real picture opens ImagePagerActivity at index 1 of its two pictures.
		row(detail, 0).findViewById(R.id.real_img).performClick();
		Intent next = shadowOf(detail).getNextStartedActivity();
		assertEquals(ImagePagerActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(1, next.getIntExtra("image_index", -1));

		ImagePagerActivity viewer = Robolectric.buildActivity(ImagePagerActivity.class, next).setup().get();
		// The pager is the only child of the content view; two children show both pages were
		// created, and the wait covers their images arriving from the server.
		ViewPager pager = (ViewPager) ((ViewGroup) viewer.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
		assertEquals(2, pager.getChildCount());
		waitUntil(() -> ((ImageView) pager.getChildAt(0)).getDrawable() != null
				&& ((ImageView) pager.getChildAt(1)).getDrawable() != null);
		// Tapping a page finishes the viewer.
		pager.getChildAt(0).performClick();
		assertTrue(viewer.isFinishing());
	}

	@Test
	public void postVideoCoverPlaysTheStoredVideo() {
		String video = AppConfig.ApiUrls.imageHost + "v132";
		// A video URL on post 132 makes the detail screen show the video cover.
		server.store.get("posts", 132).put("videoUrl", video);
		signIn("13800000003");
		NeighDetialActivity post = Robolectric.buildActivity(NeighDetialActivity.class,
				new Intent().putExtra("NeighBourId", 132)).setup().get();
		View cover = post.findViewById(R.id.iv_big);
		// The cover appears only after the post has loaded, hence the wait.
		waitUntil(() -> cover.getVisibility() == View.VISIBLE);
		cover.performClick();
		Intent next = shadowOf(post).getNextStartedActivity();
		assertEquals(VideoPlayerActivity.class.getName(), next.getComponent().getClassName());

		VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, next).setup().get();
		VideoView view = (VideoView) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
		// The player appends ".mp4" to the stored URL and starts playback as soon as it is set up.
		assertEquals(video + ".mp4", shadowOf(view).getVideoURIString());
		assertTrue(view.isPlaying());
	}

	@Test
	public void managerTakesAPhotoForAStandardAndTheServerStoresIt() throws Exception {
		signIn("13800000001");
		// Mounted storage and camera permission are both needed for the camera path; the next test
		// shows the toast that removed storage gives.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		TodayWorkDetailActivity detail = openDetail(54);
		// Robolectric has no media store for the platform's file-URI conversion done below target R.
		detail.getApplicationInfo().targetSdkVersion = Build.VERSION_CODES.R;
		row(detail, 0).findViewById(R.id.add_img).performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		// Choosing the camera closes the picker and starts ACTION_IMAGE_CAPTURE with an
		// EXTRA_OUTPUT file URI.
		picker.findViewById(R.id.tv_camera).performClick();
		assertFalse(picker.isShowing());

		ShadowActivity.IntentForResult camera = shadowOf(detail).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		byte[] photo = server.store.images.get("a.png");
		Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The photo is written to that URI's path as a camera would write it, and RESULT_OK comes
		// back with no data, so the screen reads the file it named itself.
		Files.write(new File(output.getPath()).toPath(), photo);
		shadowOf(detail).receiveResult(camera.intent, Activity.RESULT_OK, null);
		waitUntil(() -> "图片上传成功".equals(ShadowToast.getTextOfLatestToast()));
		// The upload is asynchronous; once it succeeds, the stored bytes equal the photo, so this
		// small image is sent unchanged.
		assertArrayEquals(photo, server.store.images.get(standard(54).getString("realPic")));
	}

	/** J61's checks: no SD card, a missing permission, an unreadable pick; J70: a big pick is sent compressed. */
	@Test
	public void pickerChecksAndAlbumPicksAreCompressed() throws Exception {
		signIn("13800000001");
		TodayWorkDetailActivity detail = openDetail(55);
		row(detail, 0).findViewById(R.id.add_img).performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		// With storage removed, the camera choice shows a toast and starts nothing.
		picker.findViewById(R.id.tv_camera).performClick();
		assertEquals("sd卡不可用请检查", ShadowToast.getTextOfLatestToast());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Without read permission, the album choice requests it with code 151 and the picker stays
		// open.
		picker.findViewById(R.id.tv_album).performClick();
		assertEquals(151, shadowOf(detail).getLastRequestedPermission().requestCode);
		assertTrue(picker.isShowing());

		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		picker.findViewById(R.id.tv_album).performClick();
		ShadowActivity.IntentForResult album = shadowOf(detail).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, album.intent.getAction());
		// The album is opened with ACTION_PICK and request code 2.
		assertEquals(2, album.requestCode);
		File missing = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gone.jpg");
		// A file URI to a missing file gives the error toast and uploads nothing, so realPic stays
		// empty.
		shadowOf(detail).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(missing)));
		assertEquals("imageFile为空2", ShadowToast.getTextOfLatestToast());
		assertTrue(standard(55).getString("realPic").isEmpty());

		File big = new File(RuntimeEnvironment.getApplication().getCacheDir(), "big.png");
		// Random pixels compress poorly as PNG, so the file is larger than ImageUtils.maxFileSize,
		// and the fixed seed gives the same file on every run.
		BufferedImage noise = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
		Random random = new Random(1);
		for (int i = 0; i < 400 * 300; i++) {
			noise.setRGB(i % 400, i / 400, random.nextInt());
		}
		ImageIO.write(noise, "png", big);
		assertTrue(big.length() > ImageUtils.maxFileSize);
		row(detail, 0).findViewById(R.id.add_img).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_album).performClick();
		album = shadowOf(detail).getNextStartedActivityForResult();
		// handed back as a gallery does: a media row naming the file, which the provider opens
		ReadOnlyProvider gallery = new ReadOnlyProvider() {
			public Cursor query(Uri u, String[] columns, String s, String[] a, String order) {
				MatrixCursor c = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
				c.addRow(new Object[] {big.getPath()});
				return c;
			}

			public ParcelFileDescriptor openFile(Uri u, String mode) throws FileNotFoundException {
				return ParcelFileDescriptor.open(big, ParcelFileDescriptor.MODE_READ_ONLY);
			}
		};
		ProviderInfo media = new ProviderInfo();
		media.authority = "media";
		gallery.attachInfo(RuntimeEnvironment.getApplication(), media);
		ShadowContentResolver.registerProviderInternal("media", gallery);
		Uri picked = Uri.parse("content://media/external/images/media/0");
		shadowOf(detail).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(picked));
		waitUntil(() -> "图片上传成功".equals(ShadowToast.getTextOfLatestToast()));
		byte[] stored = server.store.images.get(standard(55).getString("realPic"));
		// The uploaded bytes are fewer than the original file's, so the large pick was compressed
		// before sending.
		assertTrue(stored.length > 0 && stored.length < big.length());
		// Called directly, compressImage returns a new, smaller file for the large image, but for
		// an image already small enough it returns a file with the same path.
		File compressed = Utils.compressImage(detail, big.getPath(), 200, 100);
		assertNotNull(compressed);
		assertTrue(compressed.length() > 0 && compressed.length() < big.length());
		File small = new File(RuntimeEnvironment.getApplication().getCacheDir(), "small.png");
		Files.write(small.toPath(), server.store.images.get("a.png"));
		assertEquals(small, Utils.compressImage(detail, small.getPath(), 200, 100));
	}
}
