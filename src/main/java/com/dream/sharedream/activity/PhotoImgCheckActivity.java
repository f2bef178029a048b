/*
 * Gets one picture into a fixed file on external storage, either by copying a gallery pick or by
 * letting the camera write it there, then decodes that file into bitmap for the preview. The
 * upload button reads the same file back on a worker thread, posts its bytes with
 * HttpUtil.uploadPic and sends the url, or null, to handler as message 1. On the main thread
 * handler closes the progress dialog and calls uploaded, which subclasses replace along with
 * getLayoutId and getTitleText. An upload needs a successful onActivityResult first, because
 * bitmap stays null until then.
 */
package com.dream.sharedream.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dream.sharedream.R;
import com.dream.sharedream.util.HttpUtil;
import com.dream.sharedream.view.SFProgrssDialog;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Picks (gallery) or takes (camera) a picture into /sdcard/temp.jpg, shows it and uploads it;
 * the uploaded picture's url then goes to PhotoCommentActivity. UserImgCheckActivity reuses all
 * of it and only changes the layout, the title and what follows the upload.
 */
public class PhotoImgCheckActivity extends Activity {
	private static final String IMAGE_FILE_LOCATION = "file:///sdcard/temp.jpg";//temp file
	/**
	 * Request codes for startActivityForResult; onActivityResult uses them to tell a gallery
	 * result, which still has to be copied, from a camera result.
	 */
	private static final int GALLERY = 1;
	private static final int CAMERA = 2;
	private Button leftbtn,rightbtn,gallery,camera,upload;
	private TextView tvTitle;
	private ImageView image;
	/**
	 * The camera output and the upload source alike; every picture goes through this one path, so
	 * a new pick overwrites the last one.
	 */
	Uri imageUri = Uri.parse(IMAGE_FILE_LOCATION);
	/**
	 * Set only in onActivityResult; null means nothing has been loaded yet, and subclasses read it
	 * after the upload.
	 */
	Bitmap bitmap;
	private SFProgrssDialog progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title is requested before setContentView and filled after it, because the
		// window feature has to exist before the content is set.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(getLayoutId());
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.toptitle_view);
		progress = SFProgrssDialog.createProgrssDialog(this);
		progress.setCanceledOnTouchOutside(false);
		tvTitle = (TextView) findViewById(R.id.title_text);
		tvTitle.setText(getTitleText());
		leftbtn = (Button) findViewById(R.id.left_btn);
		leftbtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		rightbtn = (Button) findViewById(R.id.right_btn);
		rightbtn.setVisibility(View.GONE);

		image = (ImageView) findViewById(R.id.user_image);
		gallery = (Button) findViewById(R.id.user_gallery);
		gallery.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				startActivityForResult(intent, GALLERY);
			}
		});
		camera = (Button) findViewById(R.id.user_camera);
		camera.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
				startActivityForResult(intent, CAMERA);
			}
		});
		upload = (Button) findViewById(R.id.user_upload);
		upload.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (bitmap == null) {
					Toast.makeText(PhotoImgCheckActivity.this, "请先选择图片", Toast.LENGTH_SHORT).show();
					return;
				}
				progress.show();
				new Thread(new Runnable() {
					@Override
					public void run() {
						// url stays null if reading or uploading throws, and handler turns that
						// null into the failure toast.
						String url = null;
						try {
							ByteArrayOutputStream out = new ByteArrayOutputStream();
							copy(new FileInputStream(imageUri.getPath()), out);
							url = HttpUtil.uploadPic("http://203.0.113.10:8080/dream/upload.do", out.toByteArray());
						} catch (IOException e) {
							e.printStackTrace();
						}
						// The upload runs off the main thread, but uploaded starts activities and
						// touches views, so the result goes back through handler.
						Message m = new Message();
						m.what = 1;
						m.obj = url;
						handler.sendMessage(m);
					}
				}).start();
			}
		});
	}

	protected int getLayoutId() {
		return R.layout.photo_getimg;
	}

	protected String getTitleText() {
		return "选择图片";
	}

	/** Called with the uploaded picture's url. */
	protected void uploaded(String url) {
		Intent intent = new Intent(this, PhotoCommentActivity.class);
		intent.putExtra("url", url);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick or camera returns no usable data, so nothing is read and the previous
		// bitmap stays.
		if (resultCode != RESULT_OK) {
			return;
		}
		try {
			// The camera has already written the picture to imageUri; a gallery pick is copied there.
			if (requestCode == GALLERY) {
				copy(getContentResolver().openInputStream(data.getData()), new FileOutputStream(imageUri.getPath()));
			}
			// decodeFile returns null rather than throwing when the file is not an image, which
			// leaves bitmap null and the upload blocked.
			bitmap = BitmapFactory.decodeFile(imageUri.getPath());
			image.setImageBitmap(bitmap);
		} catch (IOException e) {
			Toast.makeText(this, "读取图片失败", Toast.LENGTH_SHORT).show();
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The dialog closes on success and on failure alike; the upload thread only ever sends
			// what == 1.
			progress.dismiss();
			if (msg.what == 1) {
				if (msg.obj != null) {
					uploaded((String) msg.obj);
				} else {
					Toast.makeText(PhotoImgCheckActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

	/**
	 * Copies in 4096-byte chunks until read returns -1, then closes both streams, so callers pass
	 * fresh streams and keep no handle to them.
	 */
	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
		in.close();
		out.close();
	}
}
