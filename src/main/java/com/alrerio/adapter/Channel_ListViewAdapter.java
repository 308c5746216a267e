/*
 * Binds a list of string-keyed maps to rows that show a channel title and icon. getView reuses
 * rows through a Channel_Holder tag and loads the icon from a local file named after the last
 * segment of the icon URL. When that file is absent, getView starts a MeThread, which downloads
 * the file and posts DOWN_OVER to a MeHandler. The handler decodes and scales the file, and sets
 * it only if the ImageView's tag still names that file.
 */
package com.alrerio.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrerio.common.util.GlobalVariable;
import com.alrerio.mcompany4.BaseActivity;
import com.alrerio.mcompany4.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

public class Channel_ListViewAdapter extends BaseAdapter {

	private static final int DOWN_UPDATE = 1;
	private static final int DOWN_OVER = 2;

	private LayoutInflater myInflater = null;
	/**
	 * The caller's list itself is stored, not a copy, so changes the caller makes show in getCount
	 * and getItem.
	 */
	ArrayList<HashMap<String, Object>> listitem = new ArrayList<HashMap<String, Object>>();
	Context myContext = null;
	private boolean interceptFlag = false;
	/**
	 * The layout id inflated for each new row; it must contain the Item_ChannelName and
	 * Item_ChannelIcon views.
	 */
	private int mResource;

	public Channel_ListViewAdapter(Context context, ArrayList<HashMap<String, Object>> item,
			int resource) {
		this.listitem = item;
		this.myContext = context;
		this.mResource = resource;
		myInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		HashMap<String, Object> map = getItem(position);

		Channel_Holder holder = null;

		if (convertView == null) {
			convertView = myInflater.inflate(mResource, null);
			holder = new Channel_Holder();

			holder.item_title = (TextView) convertView.findViewById(R.id.Item_ChannelName);
			holder.item_icon = (ImageView) convertView.findViewById(R.id.Item_ChannelIcon);

			convertView.setTag(holder);
		} else {
			holder = (Channel_Holder) convertView.getTag();
		}

		// Every map must hold non-null ITEM_TITLE and ITEM_ICON values, or toString throws.
		holder.item_title.setText(map.get(Channel_Holder.ITEM_TITLE).toString());
		String img_url = map.get(Channel_Holder.ITEM_ICON).toString();
		// Keeps the last path segment as the cache file name, e.g. ".../icons/news.png" gives
		// "news.png"; with no slash, lastIndexOf is -1 and the whole string is kept.
		String imgpath = img_url.substring(img_url.lastIndexOf("/") + 1,
				img_url.length());
		File ImgFile = new File(GlobalVariable.SAVE_PATH_CHANNEL + imgpath);
		// the icon that this row shows now; a download for a row that it showed before leaves it
		holder.item_icon.setTag(imgpath);
		if (ImgFile.exists()) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			Bitmap bmpDefaultPic = BitmapFactory.decodeFile(GlobalVariable.SAVE_PATH_CHANNEL
					+ imgpath, options);
			if(bmpDefaultPic != null){
				// Scales by screen height: with screenHeight 800, the width is 800*120/480 = 200
				// and the height is 800*50/480 = 83 after integer division. A file that fails to
				// decode leaves null, which clears the icon.
				bmpDefaultPic = Bitmap.createScaledBitmap(bmpDefaultPic,
						BaseActivity.screenHeight * 120 / 480, BaseActivity.screenHeight * 50 / 480, false);
			}
			
			holder.item_icon.setImageBitmap(bmpDefaultPic);
		} else {
			// A new download thread starts each time a row is bound while the file is still
			// absent.
			new MeThread(img_url, holder.item_icon).start();
		}

		return convertView;
	}

	@Override
	public HashMap<String, Object> getItem(int position) {
		return listitem.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getCount() {
		return listitem.size();
	}

	class MeThread extends Thread {
		private String imgurl;
		private MeHandler meHandler;
		/**
		 * Holds the cache file name and the target ImageView; this same array is the obj of every
		 * message the thread sends.
		 */
		Object[] obj = new Object[2];

		private MeThread(String imgurl, ImageView item_headpic) {
			this.imgurl = imgurl;
			obj[0] = this.imgurl.substring(this.imgurl.lastIndexOf("/") + 1,
					this.imgurl.length());
			obj[1] = item_headpic;
		}

		public void run() {
			// A plain Thread has no Looper unless it calls Looper.prepare, which run does not, so
			// the main looper is chosen and handleMessage runs on the UI thread, where views may
			// be touched.
			if (Looper.myLooper() != null) {
				meHandler = new MeHandler(Looper.myLooper());
			} else {
				meHandler = new MeHandler(Looper.getMainLooper());
			}
			meHandler.removeMessages(0);

			int numread = 0;
			int count = 0;
			try {
				URL url = new URL(imgurl);
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				conn.connect();

				InputStream is = conn.getInputStream();
				File file = new File(GlobalVariable.SAVE_PATH_CHANNEL);
				if (!file.exists()) {
					file.mkdir();
				}

				String ImgFilePath = GlobalVariable.SAVE_PATH_CHANNEL + obj[0];
				File ImgFile = new File(ImgFilePath);
				FileOutputStream fos = new FileOutputStream(ImgFile);

				byte buf[] = new byte[1024];
				do {
					numread = is.read(buf);
					count += numread;
					// read returns -1 at end of stream, so the finish message is sent and the loop
					// exits before fos.write could receive -1.
					if (numread <= 0) {
						Message msg = meHandler
								.obtainMessage(DOWN_OVER, 0, 0, obj);
						meHandler.sendMessage(msg);
						break;
					} else {
						// Sent once per chunk read; MeHandler takes no action on it.
						Message msg = meHandler.obtainMessage(DOWN_UPDATE, 0,
								0, obj);
						meHandler.sendMessage(msg);
					}
					fos.write(buf, 0, numread);
				} while (!interceptFlag);
				fos.close();
				is.close();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				// a part of the icon is no icon: the next view downloads it again
				new File(GlobalVariable.SAVE_PATH_CHANNEL + obj[0]).delete();
			}
		}
	}

	class MeHandler extends Handler {
		public MeHandler() {
		}

		public MeHandler(Looper looper) {
			super(looper);
		}

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWN_UPDATE:

				break;
			case DOWN_OVER: {
				Object[] o = (Object[]) msg.obj;
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = false;
				options.inPreferredConfig = Bitmap.Config.ARGB_8888;
				options.inPurgeable = true;
				options.inInputShareable = true;

				// Decodes at full size in ARGB_8888, then scales to the same size that getView
				// uses.
				options.inSampleSize = 1;
				Bitmap bmpDefaultPic = BitmapFactory.decodeFile(
						GlobalVariable.SAVE_PATH_CHANNEL + o[0], options);
				if(bmpDefaultPic != null){
					bmpDefaultPic = Bitmap.createScaledBitmap(bmpDefaultPic,
							BaseActivity.screenHeight * 120 / 480, BaseActivity.screenHeight * 50 / 480, false);
				}
				ImageView iv = (ImageView) o[1];
				// The tag is the String file name, so equals compares names; a null tag never
				// matches.
				if (o[0].equals(iv.getTag())) {
					iv.setImageBitmap(bmpDefaultPic);
				}
			}
				break;
			default:
				break;
			}
		}
	}
}
