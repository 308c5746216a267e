/*
 * Shows the rows from the local database's home list as swipeable full-screen image pages, with a
 * row of dots marking the current page. If the list is empty, it goes straight to MainTabActivity
 * with url "channel". Each page's image is read from a cache file named after the last path
 * segment of its ITEM_IMG value. A missing file is fetched by a MeThread, which posts progress,
 * completion or no-network messages to a MeHandler that updates that page's views. Tapping an
 * image that has a non-empty ITEM_URL, or opening the sliding drawer, starts MainTabActivity and
 * finishes this one. When GlobalVariable.CHECK_UPDATE is set, a CheckUpdateThread compares
 * versions and the flag is cleared, so later creations skip the check while it stays false.
 */
package com.alrerio.mcompany4;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SlidingDrawer;
import android.widget.SlidingDrawer.OnDrawerCloseListener;
import android.widget.SlidingDrawer.OnDrawerOpenListener;
import android.widget.TextView;

import com.alrerio.common.network.GetDataFromNetWork;
import com.alrerio.common.sqlite.BaseInfoBean;
import com.alrerio.common.sqlite.Database;
import com.alrerio.common.sqlite.DatabaseImpl;
import com.alrerio.common.util.GlobalVariable;
import com.alrerio.common.util.UpdateManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MainViewPagerActivity extends BaseActivity<Object> {

	/**
	 * Checked by MeThread after each chunk it writes; when true, the download loop stops before
	 * the stream reaches its end.
	 */
	private boolean interceptFlag = false;
	ViewPager viewPager; // android-support-v4中的滑动组件
	ArrayList<View> viewList; // list数组,存放将要被滑动的view
	/**
	 * One dot per page, in the same order as viewList; the selected page's dot uses radio_sel and
	 * every other dot uses radio.
	 */
	TextView[] textViews; // 底部小点
	LayoutInflater inflater;// 布局管理器
	/**
	 * Only keeps the last dot built in onCreate; the dots themselves are reached through
	 * textViews.
	 */
	TextView textView;

	private SlidingDrawer slidingDrawer;
	ImageView index_shrink;

	/**
	 * Rows read by the keys ITEM_IMG, ITEM_URL and ITEM_TITLE; page i of the pager shows row i.
	 */
	private List<HashMap<String, Object>> mHomeList;

	/**
	 * Reassigned by ShowImage and by every MeHandler message to the label of the page concerned,
	 * so it points at whichever page was handled last.
	 */
	private TextView mTextViewProgress;

	/**
	 * Message codes sent from MeThread to MeHandler; GlobalVariable.CODE_NONETWORK is the third
	 * code that handler accepts.
	 */
	private static final int DOWN_UPDATE = 1;
	private static final int DOWN_OVER = 2;

	/**
	 * Written on the download thread and passed to the handler in arg1, so the handler never reads
	 * this field directly.
	 */
	private int progress;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 关闭标题栏
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Window features are requested before setContentView, which only happens later in the
		// non-empty branch.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		initHomePageData();
		// An empty list would give a pager with no pages, so the screen hands over to the tab
		// activity and finishes instead.
		if (mHomeList.size() == 0) {
			Intent mainIntent = new Intent();
			mainIntent.setClass(MainViewPagerActivity.this,
					MainTabActivity.class).setFlags(
					Intent.FLAG_ACTIVITY_CLEAR_TOP);
			mainIntent.putExtra("url", "channel");
			startActivity(mainIntent);
			finish();
		} else {
			initViews();
			// Sized from viewList, so there is exactly one dot per inflated page.
			textViews = new TextView[viewList.size()];
			ViewGroup main = (ViewGroup) inflater.inflate(R.layout.viewpager,
					null);
			ViewGroup group = (ViewGroup) main.findViewById(R.id.MeViewGroup);
			viewPager = (ViewPager) main.findViewById(R.id.MeViewPager);
			for (int i = 0; i < viewList.size(); i++) {
				textView = new TextView(this);
				// Each dot is 15 by 15 pixels, with 2 pixels of right padding separating it from
				// the next dot.
				textView.setLayoutParams(new LayoutParams(15, 15));// 设置布局大小
				textView.setPadding(0, 0, 2, 0); // 设置内边距
				textViews[i] = textView;

				if (i == 0) {
					textViews[i].setBackgroundResource(R.drawable.radio_sel);
				} else {
					textViews[i].setBackgroundResource(R.drawable.radio);
				}

				group.addView(textViews[i]);
			}
			// The pager layout becomes the content view here, so the findViewById calls for the
			// drawer below must stay after this line.
			this.setContentView(main);
			// 为滑动组件设置查看项
			viewPager.setAdapter(new MyPagerAdapter());
			// 为viewPager设置动作
			viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
			// Loads page 0 directly; MyOnPageChangeListener loads each page selected after that.
			ShowImage(0);
			slidingDrawer = (SlidingDrawer) findViewById(R.id.slidingdrawer);
			index_shrink = (ImageView) findViewById(R.id.index_shrink);

			// Opening the drawer vibrates for 50 ms and then leaves for the tab screen at
			// "channel", the same target used when the list is empty.
			slidingDrawer
					.setOnDrawerOpenListener(new OnDrawerOpenListener() {
						@Override
						public void onDrawerOpened() {
							((Vibrator) getSystemService(VIBRATOR_SERVICE))
									.vibrate(50);
							Intent mainIntent = new Intent();
							mainIntent.setClass(MainViewPagerActivity.this,
									MainTabActivity.class).setFlags(
									Intent.FLAG_ACTIVITY_CLEAR_TOP);
							mainIntent.putExtra("url", "channel");
							startActivity(mainIntent);
							finish();

						}
					});

			slidingDrawer.setOnDrawerCloseListener(new OnDrawerCloseListener() {
				@Override
				public void onDrawerClosed() {
				}
			});
		}
		if (GlobalVariable.CHECK_UPDATE) {
			new CheckUpdateThread().start();
			GlobalVariable.CHECK_UPDATE = false;

		}

	}

	private void initHomePageData() {

		// Opens the database and replaces mHomeList with its home list; onCreate reads the size
		// right after this call.
		Database db = new DatabaseImpl(this, null, null, 0);
		mHomeList = db.getHomeList();
	}

	private void initViews() {
		inflater = getLayoutInflater();
		viewList = new ArrayList<View>(); // 将要分页显示的View装入数组中
		for (int i = 0; i < mHomeList.size(); i++) {
			// Each page is its own inflation of viewpager_image and holds MeImageView and
			// TextView_Progress.
			View v = inflater.inflate(R.layout.viewpager_image, null);
			viewList.add(v);
		}
	}

	// 图片
	private void ShowImage(final int index) {

		// Called for page 0 at creation and again on every page selection, so a cached page is
		// decoded and its click listener set again each time it is shown.
		mTextViewProgress = (TextView) viewList.get(index).findViewById(
				R.id.TextView_Progress);

		String imgUrl = mHomeList.get(index).get("ITEM_IMG").toString();

		// Keeps only the text after the last slash; for example, ".../img/a.jpg" gives the cache
		// name "a.jpg".
		imgUrl = imgUrl.substring(imgUrl.lastIndexOf("/") + 1, imgUrl.length());

		File ImgFile = new File(GlobalVariable.SAVE_PATH_INDEX + imgUrl);

		if (ImgFile.exists()) {
			mTextViewProgress.setVisibility(View.GONE);
			Bitmap bmpDefaultPic = null;
			if (bmpDefaultPic == null) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = false;
				options.inPreferredConfig = Config.ARGB_8888;
				options.inPurgeable = true;
				options.inInputShareable = true;
				// A sample size of 1 decodes at full size; the bitmap is then stretched to
				// screenWidth by screenHeight without keeping its aspect ratio.
				options.inSampleSize = 1; // decode to 1/n
				bmpDefaultPic = BitmapFactory.decodeFile(
						GlobalVariable.SAVE_PATH_INDEX + imgUrl, options);
				// decodeFile returns null for a file it cannot decode; in that case the ImageView
				// receives a null bitmap.
				if (bmpDefaultPic != null) {
					bmpDefaultPic = Bitmap.createScaledBitmap(bmpDefaultPic,
							screenWidth, screenHeight, false);
				}

			}

			ImageView iv = (ImageView) viewList.get(index).findViewById(
					R.id.MeImageView);
			iv.setImageBitmap(bmpDefaultPic);

			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// Only rows with a non-empty ITEM_URL react to a tap; the row's title and url
					// are passed on as extras.
					if (!mHomeList.get(index).get("ITEM_URL").equals("")) {
						((Vibrator) getSystemService(VIBRATOR_SERVICE))
								.vibrate(50);
						Intent mainIntent = new Intent();
						mainIntent.setClass(MainViewPagerActivity.this,
								MainTabActivity.class).setFlags(
								Intent.FLAG_ACTIVITY_CLEAR_TOP);

						mainIntent.putExtra("title", mHomeList.get(index)
								.get("ITEM_TITLE").toString());

						mainIntent.putExtra("url", mHomeList.get(index)
								.get("ITEM_URL").toString());

						startActivity(mainIntent);
						finish();
					}
				}
			});
		} else {
			mTextViewProgress.setText(getString(R.string.msg_img_loading));
			// The label stays visible with the loading text, and a new download starts each time
			// this page is shown while its file is missing.
			new MeThread(index).start();
		}
	}

	class MyPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return viewList.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Pages are the views themselves, as returned by instantiateItem, so an identity
			// comparison is enough.
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The view is only detached and stays in viewList, so instantiateItem can add the same
			// view back later.
			container.removeView(viewList.get(position));

		}

		@Override
		public void finishUpdate(ViewGroup container) {
			super.finishUpdate(container);
		}

		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		public CharSequence getPageTitle(int position) {
			return super.getPageTitle(position);
		}

		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(viewList.get(position));
			return viewList.get(position);
		}
	}

	class MyOnPageChangeListener implements OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int index) {
			ShowImage(index);

			for (int i = 0; i < textViews.length; i++) {
				// Marks the selected dot on every pass and resets every other dot, leaving exactly
				// one dot shown as selected.
				textViews[index].setBackgroundResource(R.drawable.radio_sel);
				if (index != i) {
					textViews[i].setBackgroundResource(R.drawable.radio);
				}
			}
		}
	}

	// HTTP-GET线程1 图片
	class MeThread extends Thread {

		private MeHandler meHandler;
		private int index;

		/**
		 * The page position; it is sent as arg2 in every message, so the handler updates that page
		 * and not whichever page is shown.
		 */
		private MeThread(int _index) {
			index = _index;
		}

		@Override
		public void run() {
			// A plain Thread has no Looper unless one is prepared, so this normally picks the main
			// looper and MeHandler runs on the UI thread, where views may be changed.
			if (Looper.myLooper() != null) {
				meHandler = new MeHandler(Looper.myLooper());
			} else {
				meHandler = new MeHandler(Looper.getMainLooper());
			}
			// 清空队列
			meHandler.removeMessages(0);

			if (isNetworkAvailable(getApplicationContext())) {
				try {
					String imgUrl = mHomeList.get(index).get("ITEM_IMG")
							.toString();

					HttpURLConnection conn = (HttpURLConnection) new URL(imgUrl)
							.openConnection();
					conn.connect();
					// The total size is the denominator of the percentage and is also reported in
					// kilobytes.
					int length = conn.getContentLength();
					InputStream is = conn.getInputStream();
					File file = new File(GlobalVariable.SAVE_PATH_INDEX);
					if (!file.exists()) { // 检测文件夹是否存在
						// mkdir creates only the last directory of SAVE_PATH_INDEX.
						file.mkdir(); // 不存在时创建目录
					}

					imgUrl = imgUrl.substring(imgUrl.lastIndexOf("/") + 1,
							imgUrl.length());
					String ImgFilePath = GlobalVariable.SAVE_PATH_INDEX
							+ imgUrl;
					File ImgFile = new File(ImgFilePath);

					FileOutputStream fos = new FileOutputStream(ImgFile);

					int count = 0;
					byte[] buf = new byte[1024];
					while (true) {

						int numread = is.read(buf);
						count += numread;

						// For example, 5120 of 20480 bytes gives 25, and info holds {5, 20,
						// "a.jpg"}.
						progress = (int) (((float) count / length) * 100);

						Object[] info = { count / 1024, length / 1024, imgUrl };

						// 下载完成
						if (numread <= 0) {
							// arg1 is fixed at 100 and info[2] is the cache name, so the handler
							// decodes the same file this loop wrote.
							Message msg = meHandler.obtainMessage(DOWN_OVER, 100,
									index, info);
							// 把消息发送到消息队列中
							meHandler.sendMessage(msg);
							break;

						} else {
							// 每读一块发送一次进度更新消息
							Message msg = meHandler.obtainMessage(
									DOWN_UPDATE, progress, index, info);
							meHandler.sendMessage(msg);
						}

						// Reached only when numread is positive, because the end-of-stream case
						// breaks out of the loop above.
						fos.write(buf, 0, numread);

						if (interceptFlag) {
							break;
						}

					}

					fos.close();

					is.close();

				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
					// a part of the image is no image: it is dropped, so that the page downloads it
					// again when shown again, and the page says that the image cannot load
					String imgUrl = mHomeList.get(index).get("ITEM_IMG").toString();
					new File(GlobalVariable.SAVE_PATH_INDEX
							+ imgUrl.substring(imgUrl.lastIndexOf("/") + 1)).delete();
					meHandler.sendMessage(meHandler.obtainMessage(GlobalVariable.CODE_NONETWORK, 0, index, null));
				}
			} else {
				// With no network nothing is downloaded; the message carries no obj, only the page
				// index in arg2.
				Message msg = meHandler.obtainMessage(GlobalVariable.CODE_NONETWORK, 0, index,
						null);
				meHandler.sendMessage(msg);
			}

		}
	}

	class MeHandler extends Handler {
		public MeHandler() {
		}

		public MeHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {

			// obj is null for CODE_NONETWORK; only the DOWN_UPDATE and DOWN_OVER cases read o.
			Object[] o = (Object[]) msg.obj;
			// the progress of the page that this message is for, which need not be the one shown
			mTextViewProgress = (TextView) viewList.get(msg.arg2).findViewById(
					R.id.TextView_Progress);

			switch (msg.what) {
			// 正在下载
			case DOWN_UPDATE:
				try {
					// With the example values, the label reads "25%     5k/20k".
					mTextViewProgress.setText(msg.arg1 + "%     " + o[0]
							+ "k/" + o[1] + "k");
				} catch (Exception e) {
					// 进度显示失败时忽略
				}
				break;

			case DOWN_OVER:
				Bitmap bmpDefaultPic = null;
				if (bmpDefaultPic == null) {
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = false;
					options.inPreferredConfig = Config.ARGB_8888;
					options.inPurgeable = true;
					options.inInputShareable = true;
					options.inSampleSize = 1; // decode to 1/n
					bmpDefaultPic = BitmapFactory.decodeFile(
							GlobalVariable.SAVE_PATH_INDEX
									+ o[2].toString(), options);
					if (bmpDefaultPic != null) {
						bmpDefaultPic = Bitmap.createScaledBitmap(
								bmpDefaultPic, screenWidth, screenHeight,
								false);
					} else {
						// If the file cannot be decoded, the label stays visible with the failure
						// text and the image is left unchanged.
						mTextViewProgress
								.setText(getString(R.string.msg_img_loading_fail));
						break;
					}
				}
				ImageView iv = (ImageView) viewList.get(msg.arg2)
						.findViewById(R.id.MeImageView);
				iv.setImageBitmap(bmpDefaultPic);

				// The label is hidden only after the decoded bitmap has been set.
				mTextViewProgress.setVisibility(View.GONE);

				break;
			case GlobalVariable.CODE_NONETWORK:
				mTextViewProgress.setText(getString(R.string.NetworkExption1));
				break;
			}
		}
	}

	/**
	 * Gets the base info from the network and reports one of three results to CheckUpdateHandler:
	 * 1 for a newer version, 2 for none and 3 for an error.
	 */
	class CheckUpdateThread extends Thread {
		private CheckUpdateHandler checkUpdateHandler;

		private CheckUpdateThread() {
		}

		@Override
		public void run() {

			// As in MeThread, this normally falls back to the main looper, so the update dialog
			// logic runs on the UI thread.
			if (Looper.myLooper() != null) {
				checkUpdateHandler = new CheckUpdateHandler(Looper.myLooper());
			} else {
				checkUpdateHandler = new CheckUpdateHandler(
						Looper.getMainLooper());
			}
			checkUpdateHandler.removeMessages(0);

			GetDataFromNetWork getDataFromNetWork = new GetDataFromNetWork();
			BaseInfoBean baseInfoBean = null;
			Message msg;
			boolean CheckUpadeFlag;// 是否更新

			try {

				baseInfoBean = getDataFromNetWork.getBaseInfo();
				// Both versions are compared as doubles; for example, 1.0 against 1.5 reports an
				// update. A parse failure or a null bean is caught and reported as code 3.
				if (Double.parseDouble(getString(R.string.app_version_code)) < Double
						.parseDouble(baseInfoBean.getProVersion())) {
					CheckUpadeFlag = true;
				} else {
					CheckUpadeFlag = false;
				}

				if (CheckUpadeFlag) {
					// 1 检查到新版本
					msg = checkUpdateHandler.obtainMessage(1, 0, 0, baseInfoBean);
					checkUpdateHandler.sendMessage(msg);

				} else {
					// 2 无新版本
					msg = checkUpdateHandler.obtainMessage(2, 0, 0, baseInfoBean);
					checkUpdateHandler.sendMessage(msg);
				}

			} catch (Exception e) {
				// 3 检查错误
				msg = checkUpdateHandler.obtainMessage(3, 0, 0, baseInfoBean);
				checkUpdateHandler.sendMessage(msg);
			}

		}

	}

	class CheckUpdateHandler extends Handler {
		public CheckUpdateHandler() {
		}

		public CheckUpdateHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 1 检查到新版本
			case 1:
				BaseInfoBean bean = (BaseInfoBean) msg.obj;
				// UpdateManager receives the update URL and its last path segment as the file
				// name.
				UpdateManager mUpdateManager = new UpdateManager(
						MainViewPagerActivity.this, bean.getUpdateUrl(),
						bean.getUpdateUrl().substring(
								bean.getUpdateUrl().lastIndexOf("/") + 1,
								bean.getUpdateUrl().length()));
				mUpdateManager.checkUpdateInfo();

				break;
			// 2 无新版本
			case 2:
				// No newer version and a failed check both end here with no visible effect.
				break;
			// 3 检查错误
			case 3:
				break;
			}
		}
	}

}
