/*
 * Static helpers shared across the app: token-masked logging, one shared Gson, and image display
 * through Universal Image Loader. Other helpers format dates, read asset text, write and shrink
 * bitmaps, and check the network. setImageRound chains toRoundCorner and then addCount inside its
 * displayer, so loaded avatars come out circular with an optional red count badge. Read and write
 * failures are logged through print; getFileContent then returns null and bitmapToFile returns
 * without writing.
 */
package cn.britenor.android.library.movingdoctor.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

public final class Tools {

	/**
	 * One Gson instance reused by every caller of getGson rather than built per call.
	 */
	private static final Gson gson = new Gson();
	/**
	 * Indexed by Calendar.DAY_OF_WEEK minus 1, so Sunday (1) reads index 0 and Saturday (7) reads
	 * index 6.
	 */
	private static final String[] WEEK_DAYS = { "周日", "周一", "周二", "周三", "周四", "周五", "周六" };

	/** Logs o with any session token in it masked (request parameters and JSON alike). */
	public static void print(Object o) {
		// The value after token= is replaced up to the next & or quote, and the value after
		// "token":" up to the closing quote. For example, a=1&token=abc&b=2 is logged as
		// a=1&token=***&b=2.
		Log.i("movingdoctor", String.valueOf(o).replaceAll("(token=|\"token\":\")[^&\"]+", "$1***"));
	}

	public static Gson getGson() {
		return gson;
	}

	public static void setImage(String url, ImageView iv) {
		ImageLoader.getInstance().displayImage(url, iv);
	}

	public static void setImageRound(String url, ImageView iv) {
		// A count of 0 makes addCount return the cropped bitmap unchanged, so no badge is drawn.
		setImageRound(url, iv, 0);
	}

	public static void setImageRound(String url, ImageView iv, final int count) {
		// Caches in memory and on disk and gives the loader a main-looper Handler. The custom
		// displayer crops with pixels 0, a radius of half the shorter side, and then draws the
		// badge.
		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
				.handler(new Handler(Looper.getMainLooper())).displayer(new BitmapDisplayer() {
					@Override
					public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
						imageAware.setImageBitmap(addCount(toRoundCorner(bitmap, 0), count));
					}
				}).build();
		ImageLoader.getInstance().displayImage(url, iv, options);
	}

	public static Bitmap addCount(Bitmap src, int count) {
		// Zero or negative counts return src itself, not a copy.
		if (count <= 0) {
			return src;
		}
		// A mutable ARGB_8888 copy is needed because a Canvas can only draw into a mutable bitmap.
		Bitmap out = src.copy(Bitmap.Config.ARGB_8888, true);
		Canvas canvas = new Canvas(out);
		// The badge radius is a fifth of the shorter side. For a 100x100 image, r = 20, the circle
		// is centred at (80, 20) in the top-right corner, the text size is 24 and the baseline
		// sits at y = 28.
		float r = Math.min(out.getWidth(), out.getHeight()) / 5f;
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.RED);
		canvas.drawCircle(out.getWidth() - r, r, r, paint);
		paint.setColor(Color.WHITE);
		paint.setTextSize(r * 1.2f);
		paint.setTextAlign(Paint.Align.CENTER);
		// Counts above 99 are shown as 99+.
		canvas.drawText(count > 99 ? "99+" : String.valueOf(count), out.getWidth() - r, r * 1.4f, paint);
		return out;
	}

	public static Bitmap toRoundCorner(Bitmap bitmap, int pixels) {
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		// A positive pixels value is used as the corner radius. Otherwise the radius is half the
		// shorter side, which gives a circle for a square image and a pill shape for others.
		float r = pixels > 0 ? pixels : Math.min(w, h) / 2f;
		Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		canvas.drawRoundRect(new RectF(0, 0, w, h), r, r, paint);
		// SRC_IN keeps source pixels only where the rounded rectangle was painted, leaving the
		// corners transparent in the same-sized output.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, 0, 0, paint);
		return out;
	}

	public static String getRefresh() {
		// Formats the current moment in the default locale and time zone.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}

	public static String getWeekDayString(String date, String pattern) {
		Calendar cal = Calendar.getInstance();
		try {
			// Text that does not parse with pattern yields an empty string instead of an
			// exception.
			cal.setTime(new SimpleDateFormat(pattern).parse(date));
		} catch (ParseException e) {
			return "";
		}
		return WEEK_DAYS[cal.get(Calendar.DAY_OF_WEEK) - 1];
	}

	public static String getFileContent(String name, Context context) {
		try {
			InputStream in = context.getAssets().open(name);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			// Copies 8 KB chunks until read reports end of stream with -1.
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			in.close();
			// Decoding as UTF-8 happens only after the whole asset is buffered, so multi-byte
			// characters split across chunks stay intact.
			return out.toString("UTF-8");
		} catch (IOException e) {
			print(e);
			return null;
		}
	}

	public static void bitmapToFile(Context context, String path, Bitmap bitmap) {
		File file = new File(path);
		// Missing parent folders are created first so FileOutputStream can create the file.
		file.getParentFile().mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(file);
			// Writes JPEG at quality 100; any transparency is lost because JPEG has no alpha
			// channel.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
		} catch (IOException e) {
			print(e);
		}
	}

	public static Bitmap compressImage(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int quality = 100;
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		// Lowers quality in steps of 10 while the JPEG exceeds 100 KB, stopping at 10, so there
		// are at most nine re-encodes. The decoded result keeps the original pixel size and can
		// still be over 100 KB.
		while (out.size() > 100 * 1024 && quality > 10) {
			out.reset();
			quality -= 10;
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		}
		return BitmapFactory.decodeByteArray(out.toByteArray(), 0, out.size());
	}

	public static Bitmap compressImage(String filePath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// A bounds-only decode fills outWidth and outHeight without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		int sample = 1;
		// Doubles the sample size until the longer side divided by it is at most 800. For
		// 3000x2000: 3000, then 1500, then 750, so sample is 4 and the image decodes at about
		// 750x500.
		while (Math.max(options.outWidth, options.outHeight) / sample > 800) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(filePath, options);
	}

	public static int getSDKVersionNumber() {
		return Build.VERSION.SDK_INT;
	}

	public static boolean isNetWorkConnected(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		// No active network, reported as null, counts as not connected.
		return info != null && info.isConnected();
	}

	public static boolean isNetworkAvailable(Context context) {
		// Delegates unchanged, so both method names give the same answer.
		return isNetWorkConnected(context);
	}
}
