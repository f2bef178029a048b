/*
 * Covers the profile screen as the main screen's popup opens it. Its fields are filled from the
 * test server, and edits are saved with a success or failure toast. A new head picture is taken
 * from the gallery or camera in UserImgCheckActivity, uploaded, returned with result code 10 and
 * saved. UserUpdateActivity, the single-field editor, is driven directly from an intent.
 * storedUser() asks the server through the app's own HttpUtil request, to prove that a save
 * reached the server and not only the screen.
 */
package com.dream.sharedream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;

import com.dream.sharedream.activity.ShowMainActivity;
import com.dream.sharedream.activity.UserImgCheckActivity;
import com.dream.sharedream.activity.UserShowActivity;
import com.dream.sharedream.activity.UserUpdateActivity;
import com.dream.sharedream.entity.RequestMsgVO;
import com.dream.sharedream.entity.UserInfo;
import com.dream.sharedream.entity.UserShowInfo;
import com.dream.sharedream.util.HttpUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

public class ProfileTest extends AppTestBase {

	@Test
	public void profileLoadsAndSavesEdits() {
		loggedIn();
		UserShowActivity profile = openProfile();
		// Fields fill in after the server answers, so the test waits for the nickname.
		waitFor(() -> text(profile, R.id.zmkj_nick_name).equals("追梦人"));
		assertEquals("张明", text(profile, R.id.zmkj_real_name));
		assertEquals("愿每个梦想都被看见", text(profile, R.id.zmkj_brief));
		waitFor(() -> head(profile).getDrawable() instanceof RoundedBitmapDisplayer.RoundedDrawable);

		((TextView) profile.findViewById(R.id.zmkj_nick_name)).setText("小,梦");
		((TextView) profile.findViewById(R.id.zmkj_brief)).setText("天天向上");
		// The nickname holds an ASCII comma. After the save and a reload it comes back as the
		// full-width ，, so the round trip changes commas.
		click(profile, R.id.right_btn);
		waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));

		UserShowActivity again = openProfile();
		waitFor(() -> text(again, R.id.zmkj_nick_name).equals("小，梦"));
		assertEquals("张明", text(again, R.id.zmkj_real_name));
		assertEquals("天天向上", text(again, R.id.zmkj_brief));

		// With the server down, the same save ends in the failure toast instead of success.
		server.stop();
		click(again, R.id.right_btn);
		waitFor(() -> "保存失败".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void headPictureFromGalleryIsUploadedAndSaved() throws Exception {
		loggedIn();
		new File("/sdcard").mkdirs();
		UserShowActivity profile = openProfile();
		waitFor(() -> text(profile, R.id.zmkj_nick_name).length() > 0);
		click(profile, R.id.frzmkj_head_pic);
		UserImgCheckActivity chooser = next(profile, UserImgCheckActivity.class);

		click(chooser, R.id.user_gallery);
		// The gallery button starts ACTION_PICK for a result. The test serves the picked content
		// uri from the shadow resolver and answers RESULT_OK with it.
		ShadowActivity.IntentForResult pick = shadowOf(chooser).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		Uri picked = Uri.parse("content://media/external/images/media/5");
		shadowOf(chooser.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(jpeg()));
		shadowOf(chooser).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
		ImageView shown = (ImageView) chooser.findViewById(R.id.user_image);
		// The preview is 40 pixels wide, while the bitmap returned after upload is 200 wide, so
		// the two differ in size.
		assertEquals(40, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());

		click(chooser, R.id.user_upload);
		// Upload finishes the chooser once the server answers, with result code 10, the stored
		// picture's url and a bitmap.
		waitFor(chooser::isFinishing);
		Intent result = shadowOf(chooser).getResultIntent();
		assertEquals(10, shadowOf(chooser).getResultCode());
		String url = result.getStringExtra("url");
		assertTrue(url, url.startsWith("http://203.0.113.10:8080/dream/UPLOAD_PIC/"));
		assertEquals(200, ((Bitmap) result.getParcelableExtra("bitmap")).getWidth());

		// Feeds the chooser's result back to the profile, which starts loading the url into the
		// head view. The image loader keys a view by the uri plus a size suffix, hence startsWith.
		shadowOf(profile).receiveResult(chooser.getIntent(), 10, result);
		assertTrue(ImageLoader.getInstance().getLoadingUriForView(head(profile)).startsWith(url));
		waitFor(() -> head(profile).getDrawable() instanceof RoundedBitmapDisplayer.RoundedDrawable);
		click(profile, R.id.right_btn);
		waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
		// Confirms that the server's stored user now carries the uploaded url.
		assertEquals(url, storedUser().getHeadPic());
	}

	@Test
	public void editorReturnsTextOnConfirm() {
		UserUpdateActivity editor = editor();
		// The editor shows the textname extra as its label and the text extra as the editable
		// value.
		assertEquals("昵称", text(editor, R.id.user_showtext));
		assertEquals("追梦人", text(editor, R.id.user_text));
		((TextView) editor.findViewById(R.id.user_text)).setText("小梦");
		click(editor, R.id.right_btn);
		assertTrue(editor.isFinishing());
		assertEquals(10, shadowOf(editor).getResultCode());
		assertEquals("小梦", shadowOf(editor).getResultIntent().getStringExtra("returntext"));
	}

	@Test
	public void editorBackReturnsOkWithoutText() {
		UserUpdateActivity editor = editor();
		click(editor, R.id.left_btn);
		assertTrue(editor.isFinishing());
		// Back still returns RESULT_OK with a result intent, but without returntext, unlike
		// confirm's code 10.
		assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
		assertFalse(shadowOf(editor).getResultIntent().hasExtra("returntext"));
	}

	@Test
	public void profileWithoutStoredUserShowsNoData() {
		// Without loggedIn() there is no stored user, so the profile shows the no-data toast and
		// stays empty.
		UserShowActivity profile = openProfile();
		waitFor(() -> "没有数据了".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", text(profile, R.id.zmkj_nick_name));
	}

	@Test
	public void cameraPictureIsShownAndAFailedUploadStays() throws Exception {
		new File("/sdcard").mkdirs();
		Robolectric.setupContentProvider(MediaScanner.class, "media");
		UserImgCheckActivity chooser = Robolectric.buildActivity(UserImgCheckActivity.class).setup().get();
		// Upload with no picture chosen only shows a toast, and this is checked before anything is
		// picked.
		click(chooser, R.id.user_upload);
		assertEquals("请先选择图片", ShadowToast.getTextOfLatestToast());

		click(chooser, R.id.user_camera);
		ShadowActivity.IntentForResult take = shadowOf(chooser).getNextStartedActivityForResult();
		// The camera is asked to write to the EXTRA_OUTPUT uri. The test writes the JPEG at that
		// path and answers with no data, so the chooser must read the picture from the file it
		// named.
		Uri out = take.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
		try (FileOutputStream file = new FileOutputStream(out.getPath())) {
			file.write(jpeg());
		}
		shadowOf(chooser).receiveResult(take.intent, Activity.RESULT_OK, null);
		ImageView shown = (ImageView) chooser.findViewById(R.id.user_image);
		assertEquals(40, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());

		server.stop();
		click(chooser, R.id.user_upload);
		// A failed upload shows a toast and leaves the chooser open.
		waitFor(() -> "上传失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(chooser.isFinishing());
	}

	/** The profile as the main screen's popup entry 资料修改 opens it. */
	private static UserShowActivity openProfile() {
		// Built directly, without the login chain. The popup is static, so its entry is found
		// through the class after the right button opens it.
		ShowMainActivity main = Robolectric.buildActivity(ShowMainActivity.class).setup().get();
		click(main, R.id.right_btn);
		ShowMainActivity.popupwindow.getContentView().findViewById(R.id.pop_zlxg).performClick();
		return next(main, UserShowActivity.class);
	}

	private static UserUpdateActivity editor() {
		Intent intent = new Intent().putExtra("textname", "昵称").putExtra("text", "追梦人").putExtra("type", "nickName");
		return Robolectric.buildActivity(UserUpdateActivity.class,
				intent.setClassName("com.dream.sharedream", UserUpdateActivity.class.getName())).setup().get();
	}

	/** The seeded user as the server now holds it, asked through the app's own request. */
	private static UserInfo.UserVO storedUser() {
		// Uses the same request shape the app sends. It runs synchronously on the test thread
		// through HttpUtil.exchangJSON and is then unwrapped to the user of the result.
		RequestMsgVO request = new RequestMsgVO();
		request.setMethod("userInfo");
		request.setBeanName("userService");
		request.setParams(Collections.<Object>singletonList("1"));
		return HttpUtil.exchangJSON("http://203.0.113.10:8080/dream/svr.do", request, UserShowInfo.class)
				.getResult().getUser();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static ImageView head(Activity activity) {
		return (ImageView) activity.findViewById(R.id.zmkj_head_pic);
	}
}
