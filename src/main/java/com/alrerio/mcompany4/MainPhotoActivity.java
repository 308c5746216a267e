/*
 * Shows the article's photos one per page and saves the current one. onCreate splits the "photos"
 * extra into urls, inflates one page view per url, and starts one MeThread per photo, so downloads
 * run at once. Each thread reads its image into memory and posts DOWN_UPDATE, DOWN_OVER or
 * DOWN_FAIL, with the page index in arg2, to a MeHandler on the main looper. The handler updates
 * that page and, once the bytes decode, stores them in mPhotoData. Save writes
 * mPhotoData[mCurrent] into SAVE_PATH_PHOTO.
 */
package com.alrerio.mcompany4;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.SimpleOnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alrerio.common.util.GlobalVariable;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * 图片浏览: the article's photos (the "photos" extra, split on ";"), one a page, with Save into
 * SAVE_PATH_PHOTO.
 */
public class MainPhotoActivity extends BaseActivity<Object> {

	ViewPager viewPager;
	ArrayList<View> viewList;
	LayoutInflater inflater;
	private String[] mPhotos;
	// 已下载的图片数据
	private byte[][] mPhotoData;
	/**
	 * This is the shown page; it starts at 0 like the pager and follows onPageSelected.
	 */
	private int mCurrent = 0;

	/**
	 * These are the message codes; for all three, arg2 is the page index.
	 */
	private static final int DOWN_UPDATE = 1;
	private static final int DOWN_OVER = 2;
	private static final int DOWN_FAIL = 3;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.photo);

		// A missing extra makes getStringExtra return null and this throws. split drops trailing
		// empty strings, so "a.jpg;b.jpg;" gives two pages.
		mPhotos = getIntent().getStringExtra("photos").split(";");
		// There is one slot per photo, and each stays null until that photo's bytes decode to a
		// bitmap.
		mPhotoData = new byte[mPhotos.length][];
		inflater = getLayoutInflater();
		viewList = new ArrayList<View>();
		// All page views exist from the start, so the handler can update a page that the pager has
		// not shown yet.
		for (int i = 0; i < mPhotos.length; i++) {
			viewList.add(inflater.inflate(R.layout.photo_image, null));
		}
		viewPager = (ViewPager) findViewById(R.id.MeViewPager);
		viewPager.setAdapter(new PhotoPagerAdapter());
		viewPager.setOnPageChangeListener(new SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int index) {
				mCurrent = index;
			}
		});

		Button back = (Button) findViewById(R.id.TitleBar_Back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Button save = (Button) findViewById(R.id.TitleBar_Save);
		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				savePhoto(mCurrent);
			}
		});

		// Threads start only after viewList and the adapter exist, because MeHandler looks up
		// viewList.get(arg2).
		for (int i = 0; i < mPhotos.length; i++) {
			((TextView) viewList.get(i).findViewById(R.id.TextView_Progress))
					.setText(getString(R.string.msg_img_loading));
			new MeThread(i).start();
		}
	}

	// 保存图片到 SAVE_PATH_PHOTO
	private void savePhoto(int index) {
		boolean saved = false;
		// A photo still loading or one that failed has a null slot, so the save-fail toast shows.
		if (mPhotoData[index] != null) {
			String url = mPhotos[index];
			File dir = new File(GlobalVariable.SAVE_PATH_PHOTO);
			if (!dir.exists()) {
				dir.mkdir();
			}
			try {
				FileOutputStream fos = new FileOutputStream(GlobalVariable.SAVE_PATH_PHOTO
						+ url.substring(url.lastIndexOf("/") + 1));
				fos.write(mPhotoData[index]);
				fos.close();
				saved = true;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		Toast.makeText(getApplicationContext(),
				getString(saved ? R.string.msg_img_save_success : R.string.msg_img_save_fail),
				Toast.LENGTH_SHORT).show();
	}

	class PhotoPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return viewList.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Each page's key object is its view itself, which is what instantiateItem returns.
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The view is removed from the pager but kept in viewList, so it comes back with its
			// image already loaded.
			container.removeView(viewList.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(viewList.get(position));
			return viewList.get(position);
		}
	}

	// HTTP-GET线程 图片
	class MeThread extends Thread {

		private MeHandler meHandler;
		private int index;

		private MeThread(int _index) {
			index = _index;
		}

		@Override
		public void run() {
			// The thread has no looper, so the handler binds to the main looper and its view
			// changes run on the UI thread.
			if (Looper.myLooper() != null) {
				meHandler = new MeHandler(Looper.myLooper());
			} else {
				meHandler = new MeHandler(Looper.getMainLooper());
			}
			meHandler.removeMessages(0);
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(mPhotos[index])
						.openConnection();
				conn.connect();
				// This is -1 when the server sends no length.
				int length = conn.getContentLength();
				InputStream is = conn.getInputStream();
				ByteArrayOutputStream data = new ByteArrayOutputStream();
				byte[] buf = new byte[1024];
				while (true) {
					int numread = is.read(buf);
					// At end of stream, all bytes go in one DOWN_OVER message with arg1 100 and
					// arg2 the page index.
					if (numread <= 0) {
						meHandler.sendMessage(meHandler.obtainMessage(DOWN_OVER, 100, index,
								data.toByteArray()));
						break;
					}
					data.write(buf, 0, numread);
					// For example, 3072 of 6144 bytes gives progress 50 and info {3, 6}.
					int progress = (int) (((float) data.size() / length) * 100);
					Object[] info = { data.size() / 1024, length / 1024 };
					meHandler.sendMessage(meHandler.obtainMessage(DOWN_UPDATE, progress, index,
							info));
				}
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
				// On failure the page's text changes from loading to failed; mPhotoData stays
				// null.
				meHandler.sendMessage(meHandler.obtainMessage(DOWN_FAIL, 0, index, null));
			}
		}
	}

	class MeHandler extends Handler {
		public MeHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			// arg2 picks the page for every message code.
			View page = viewList.get(msg.arg2);
			TextView progress = (TextView) page.findViewById(R.id.TextView_Progress);
			switch (msg.what) {
			// 正在下载
			case DOWN_UPDATE:
				Object[] o = (Object[]) msg.obj;
				progress.setText(msg.arg1 + "%     " + o[0] + "k/" + o[1] + "k");
				break;
			case DOWN_OVER:
				byte[] data = (byte[]) msg.obj;
				Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
				// decodeByteArray returns null for bytes that are not an image. Those bytes are
				// not kept, so Save reports failure for that page.
				if (bitmap == null) {
					progress.setText(getString(R.string.msg_img_loading_fail));
					break;
				}
				// The slot is filled only after a decode succeeds, and savePhoto writes exactly
				// these bytes.
				mPhotoData[msg.arg2] = data;
				((ImageView) page.findViewById(R.id.MeImageView)).setImageBitmap(bitmap);
				progress.setVisibility(View.GONE);
				break;
			case DOWN_FAIL:
				progress.setText(getString(R.string.msg_img_loading_fail));
				break;
			}
		}
	}
}
