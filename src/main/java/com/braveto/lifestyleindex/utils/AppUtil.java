/*
 * Static helpers shared across the app, holding no state of their own and reading resources,
 * display metrics, package data and system services through the App singleton. They cover unit and
 * colour conversion, MD5 hex hashing, mapping integer levels to localized labels, formatting
 * Unix-second timestamps with SimpleDateFormat in the default locale and zone, package and device
 * lookups, relative-time text, stack-trace text and numeric range checks. Several formatters
 * return an empty string instead of throwing when the timestamp is not positive or formatting
 * fails.
 */
package com.braveto.lifestyleindex.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.TypedValue;

import com.braveto.lifestyleindex.App;
import com.braveto.lifestyleindex.R;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.security.MessageDigest;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

public class AppUtil {

	/**
	 * Appends each argument in order; a null element is appended as the text "null", and no
	 * arguments give an empty string.
	 */
	public static String concat(String... strings) {
		StringBuilder builder = new StringBuilder();
		for (String str : strings) {
			builder.append(str);
		}
		return builder.toString();
	}

	/**
	 * Masking with 0xFFFFFF drops the alpha byte and the format pads to six uppercase hex digits,
	 * so 0xFF336699 gives "#336699" and 0xFF0000FF gives "#0000FF".
	 */
	public static String colorTohex(int color) {
		return String.format("#%06X", (0xFFFFFF & color));
	}

	/**
	 * The float from applyDimension is truncated, not rounded: 10 dp at density 2.75 is 27.5 and
	 * becomes 27. sptopxl does the same with the user's font scale applied.
	 */
	public static int dptopxl(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, App.getInstance().getResources().getDisplayMetrics());
	}

	public static int sptopxl(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, App.getInstance().getResources().getDisplayMetrics());
	}

	/**
	 * Hashes the string's bytes in the platform default charset and returns 32 lowercase hex
	 * characters; any exception, including one from a null argument, is printed and yields an
	 * empty string.
	 */
	public static final String md5(final String s) {
		try {
			// Create MD5 Hash
			MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
			digest.update(s.getBytes());
			byte messageDigest[] = digest.digest();

			// Create Hex String
			StringBuilder hexString = new StringBuilder();
			for (byte aMessageDigest : messageDigest) {
				// Masking with 0xFF turns negative bytes into 0 to 255 before conversion, so -1
				// becomes "ff"; values below 16 come back as one digit and the loop pads them, so
				// 10 becomes "0a".
				String h = Integer.toHexString(0xFF & aMessageDigest);
				while (h.length() < 2)
					h = "0" + h;
				hexString.append(h);
			}
			return hexString.toString();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Tries the market: scheme first; when no installed app handles it, falls back to the web
	 * store page for the same package id.
	 */
	public static void openPlayStore(Activity act, String pname) {
		try {
			act.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pname)));
		} catch (ActivityNotFoundException anfe) {
			act.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + pname)));
		}
	}

	/**
	 * Levels below 1 map to the low label, exactly 1 to calm, and anything above 1 to excellent,
	 * so 5 also reads as excellent.
	 */
	public static String getMoodByLevel(int level) {

		if (level < 1)

			return App.getInstance().getString(R.string.mood_value_low);

		else if (level == 1)

			return App.getInstance().getString(R.string.mood_value_calm);

		else
			return App.getInstance().getString(R.string.mood_value_excellent);

	}

	/**
	 * Same thresholds as getMoodByLevel but the labels run the other way: 0 or less is normal, 1
	 * is tired, 2 or more is very tired.
	 */
	public static String getEnergyByLevel(int level) {

		if (level < 1)

			return App.getInstance().getString(R.string.energy_normal);

		else if (level == 1)

			return App.getInstance().getString(R.string.energy_tired);

		else
			return App.getInstance().getString(R.string.energy_very_tired);

	}

	/**
	 * Thresholds step by one: 0 or less is not sufficient, 1 sufficient, 2 good, 3 or more
	 * excellent.
	 */
	public static String getSleepByLevel(int level, int age) {

		if (level < 1)
			return App.getInstance().getString(R.string.sleep_not_sufficient);
		else if (level < 2)
			return App.getInstance().getString(R.string.sleep_sufficient);
		else if (level < 3)
			return App.getInstance().getString(R.string.sleep_good);
		else
			return App.getInstance().getString(R.string.sleep_excellent);
	}

	/**
	 * Adds 0.5 before truncating so positive results round to nearest: 3 dp at density 1.5 is 4.5,
	 * plus 0.5 gives 5. px2dip applies the same rounding after dividing.
	 */
	public static int dip2px(Context context, float dipValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}

	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * Treats null, "" and the literal text "null" in any letter case as empty, so "NULL" counts as
	 * empty too.
	 */
	public static boolean isEmpty(String value) {
		return TextUtils.isEmpty(value) || value.equalsIgnoreCase("null");
	}

	public static int getColor(int res) {
		return ContextCompat.getColor(App.getInstance(), res);
	}

	/**
	 * Timestamps are Unix seconds, multiplied by 1000 for Date; zero or negative gives "". With
	 * offset the pattern puts the time after a newline, and the output is split there and rebuilt
	 * as HTML with the date part keeping its trailing space, giving "dd/MM/yy
	 * <br/><small>HH:mm</small>"; without offset it is the single line "dd/MM/yy HH:mm".
	 */
	public static String getDateCurrentTimeZone(long timestamp, boolean offset) {
		if (timestamp <= 0)
			return "";
		try {
			String pattern = "dd/MM/yy";
			if (offset)
				pattern += " \nHH:mm";
			else
				pattern += " HH:mm";
			SimpleDateFormat sdf = new SimpleDateFormat(pattern);

			String response = sdf.format(new Date(timestamp * 1000));
			if (offset) {
				String[] parts = response.split("\n");
				response = parts[0] + "<br/><small>" + parts[1] + "</small>";
			}
			return response;
		} catch (Exception e) {
		}
		return "";
	}

	/**
	 * Same seconds input and empty-string cases as getDateCurrentTimeZone, with a four-digit year
	 * and no HTML.
	 */
	public static String getDateCurrentTimeZone1(long timestamp) {
		if (timestamp <= 0)
			return "";
		try {
			String pattern = "dd/MM/yyyy HH:mm";
			SimpleDateFormat sdf = new SimpleDateFormat(pattern);
			return sdf.format(new Date(timestamp * 1000));
		} catch (Exception e) {
		}
		return "";
	}

	/**
	 * Leaves the newline in the output instead of converting it to HTML, so callers get date and
	 * time on separate lines.
	 */
	public static String getDateCurrentTimeZone2(long timestamp) {
		if (timestamp <= 0)
			return "";
		try {
			String pattern = "dd/MM/yy \nHH:mm";
			SimpleDateFormat sdf = new SimpleDateFormat(pattern);
			return sdf.format(new Date(timestamp * 1000));
		} catch (Exception e) {
		}
		return "";
	}

	/**
	 * The hh field is the 12-hour hour and the replaced am/pm symbols make the marker lowercase,
	 * so the time part reads like "03pm".
	 */
	public static String getDateCurrentTimeZone3(long timestamp) {
		if (timestamp <= 0)
			return "";
		try {
			String pattern = "dd/MM/yy hha";
			SimpleDateFormat sdf = new SimpleDateFormat(pattern);
			DateFormatSymbols symbols = new DateFormatSymbols(Locale.getDefault());
			symbols.setAmPmStrings(new String[] { "am", "pm" });
			sdf.setDateFormatSymbols(symbols);
			return sdf.format(new Date(timestamp * 1000));
		} catch (Exception e) {
		}
		return "";
	}

	/**
	 * Year-first date only, in the form yyyy/MM/dd.
	 */
	public static String getDateCurrentTimeZone4(long timestamp) {
		if (timestamp <= 0)
			return "";
		try {
			String pattern = "yyyy/MM/dd";
			SimpleDateFormat sdf = new SimpleDateFormat(pattern);
			DateFormatSymbols symbols = new DateFormatSymbols(Locale.getDefault());
			symbols.setAmPmStrings(new String[] { "am", "pm" });
			sdf.setDateFormatSymbols(symbols);
			return sdf.format(new Date(timestamp * 1000));
		} catch (Exception e) {
		}
		return "";
	}

	/**
	 * Month first, then a 12-hour clock with the lowercase marker directly after the minutes, so
	 * the time reads like "02:05pm".
	 */
	public static String getDateTimeHistory(long timestamp) {
		if (timestamp <= 0)
			return "";
		try {
			String pattern = "MM/dd/yyyy hh:mma";
			SimpleDateFormat sdf = new SimpleDateFormat(pattern);
			DateFormatSymbols symbols = new DateFormatSymbols(Locale.getDefault());
			symbols.setAmPmStrings(new String[] { "am", "pm" });
			sdf.setDateFormatSymbols(symbols);
			return sdf.format(new Date(timestamp * 1000));
		} catch (Exception e) {
		}
		return "";
	}

	public static void playbeep() {
		// 100 is the top of ToneGenerator's 0–100 volume range. A new generator is created on
		// every call and released once the beep has played.
		final ToneGenerator toneGenerator = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 100);
		toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP);
		// The delayed release runs on the main thread whatever thread called this, and the 1000 ms
		// wait lets the tone sound before the generator is freed.
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				toneGenerator.release();
			}
		}, 1000);
	}

	/**
	 * True when the running device's SDK level is at least apiLevel, e.g. 21 on an API 23 device.
	 */
	public static boolean isCompatible(int apiLevel) {
		return android.os.Build.VERSION.SDK_INT >= apiLevel;
	}

	/**
	 * Returns the versionCode of the named package, or -1 when it is not installed.
	 */
	public static int getAppInfo(String packagename) {

		try {
			PackageManager pm = App.getInstance().getPackageManager();
			PackageInfo info = pm.getPackageInfo(packagename, 0);

			return info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * Reads this app's own versionName; an empty string is returned if the lookup fails.
	 */
	public static String getAppVersion() {

		try {
			PackageManager pm = App.getInstance().getPackageManager();
			PackageInfo info = pm.getPackageInfo(App.getInstance().getPackageName(), 0);

			return info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * A missing package yields false instead of an exception.
	 */
	public static boolean isAppInstalled(Context context, String packageName) {
		boolean app_installed = false;
		try {
			PackageManager pm = context.getPackageManager();
			pm.getApplicationInfo(packageName, 0);
			app_installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			app_installed = false;
		}
		return app_installed;
	}

	/**
	 * Asks TelephonyManager for the device id and swallows any exception it throws, for example
	 * when the phone-state permission is missing; a null or empty result is replaced by the Secure
	 * ANDROID_ID setting.
	 */
	public static String getIMEI() {
		TelephonyManager mngr = (TelephonyManager) App.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
		String device_id = "";
		try {
			device_id = mngr.getDeviceId();
		} catch (Exception e) {
		}
		if (TextUtils.isEmpty(device_id)) {

			device_id = Settings.Secure.getString(App.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);

		}
		return device_id;
	}

	public static boolean isvalidEmail(String email) {
		Pattern pattern = Pattern.compile("^([\\w\\.\\-]+)@([\\w\\-]+)((\\.(\\w){2,})+)$");
		return pattern.matcher(email).matches();
	}

	/**
	 * Hashes the constant prefix plus name with md5, giving a 32-character lowercase hex key for
	 * that name.
	 */
	public static String getkey(String name) {
		return md5("KEY_SALT_PLACEHOLDER" + name);
	}

	/**
	 * Lists only this throwable's own frames, one per line, without the message or any cause;
	 * stacktrace below includes both.
	 */
	public static String stackTraceToString(Throwable e) {
		StringBuilder sb = new StringBuilder();
		for (StackTraceElement element : e.getStackTrace()) {
			sb.append(element.toString());
			sb.append("\n");
		}
		return sb.toString();
	}

	public static String getAndroidVersion() {
		String release = Build.VERSION.RELEASE;
		int sdkVersion = Build.VERSION.SDK_INT;
		return "Android SDK: " + sdkVersion + " (" + release + ")";
	}

	/**
	 * When the model already begins with the manufacturer (case-sensitive), only the model is used
	 * so the brand is not repeated.
	 */
	public static String getDeviceName() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		if (model.startsWith(manufacturer)) {
			return capitalize(model);
		} else {
			return capitalize(manufacturer) + " " + model;
		}
	}

	/**
	 * Upper-cases only the first character and leaves the rest as is; null or empty gives "".
	 */
	private static String capitalize(String s) {
		if (TextUtils.isEmpty(s)) {
			return "";
		}
		char first = s.charAt(0);
		if (Character.isUpperCase(first)) {
			return s;
		} else {
			return Character.toUpperCase(first) + s.substring(1);
		}
	}

	/**
	 * BigDecimal.valueOf widens the float to double first, so rounding sees the float's binary
	 * value: 2.345f is 2.3450000286 as a double and rounds half-up to 2.35 at two places.
	 */
	public static float round(float d, int decimalPlace) {

		BigDecimal bd = BigDecimal.valueOf(d);
		bd = bd.setScale(decimalPlace, BigDecimal.ROUND_HALF_UP);
		return bd.floatValue();
	}

	/**
	 * Current time as day/month without leading zeros and a 12-hour clock with seconds and an
	 * AM/PM marker, in the default locale.
	 */
	public static String getdateTime() {

		SimpleDateFormat format = new SimpleDateFormat("d/M hh:mm:ss a");
		return format.format(new Date());

	}

	public static String getFormatedDate(Date date) {

		SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
		return format.format(date);

	}

	/**
	 * Unlike the formatters above, the timestamp here is in milliseconds. The absolute difference
	 * from now is used, so future times also read as "ago". Units are tried from largest down, a
	 * year being 365 days and a month 2,628,000 s (about 30.4 days), and the first with a whole
	 * count of at least 1 wins: a difference of 90,000 s gives 1.04 days, so the result is "1"
	 * with the localized day and ago words.
	 */
	public static String getTimeAgo(long timestamp) {

		Date convertedDate = null;
		convertedDate = new Date(timestamp);
		long receivedTime = convertedDate.getTime();
		Date date = new Date();
		long presentTime = date.getTime();

		long milliSeconds = Math.abs(presentTime - receivedTime);

		long seconds = TimeUnit.MILLISECONDS.toSeconds(milliSeconds);
		double years = seconds / 31536000.0;

		if (Math.floor(years) > 0) {
			return formatAgo(Math.floor(years), " " + App.getInstance().getString(R.string.created_on_year));

		}

		double months = seconds / 2628000.0;
		if (Math.floor(months) > 0) {
			return formatAgo(Math.floor(months), " " + App.getInstance().getString(R.string.created_on_month));

		}

		double days = seconds / 86400.0;
		if (Math.floor(days) > 0) {
			return formatAgo(Math.floor(days), " " + App.getInstance().getString(R.string.created_on_day));

		}
		double hours = seconds / 3600.0;
		if (Math.floor(hours) > 0) {
			return formatAgo(Math.floor(hours), " " + App.getInstance().getString(R.string.created_on_hour));
		}

		double minutes = seconds / 60.0;
		if (Math.floor(minutes) > 0) {
			return formatAgo(Math.floor(minutes), " " + App.getInstance().getString(R.string.created_on_minute));

		}
		return formatAgo(Math.floor(seconds), " " + App.getInstance().getString(R.string.created_on_second));
	}

	/**
	 * Truncates the count to a whole number and joins it with the unit postfix and the localized
	 * ago word, separated by spaces.
	 */
	private static String formatAgo(double time, String postfix) {
		return (long) time + postfix + " " + App.getInstance().getString(R.string.created_on_ago);
	}

	/**
	 * Null gives a fixed message. Otherwise the full printed trace comes first, then a Cause
	 * header, then each cause in the chain printed again on its own.
	 */
	public static String stacktrace(Exception e) {
		if (e == null)
			return ("Exception is null");

		StringBuilder sb = new StringBuilder();

		StringWriter writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter(writer);

		e.printStackTrace(printWriter);

		sb.append(writer.toString());
		sb.append("\n");
		sb.append("Cause : \n");
		sb.append("======= \n");

		Throwable cause = e.getCause();

		while (cause != null) {
			// Clearing the shared writer's buffer before each cause makes each append contain only
			// that cause's trace, not everything printed so far.
			writer.getBuffer().setLength(0);
			cause.printStackTrace(printWriter);
			sb.append(writer.toString());
			cause = cause.getCause();
		}
		printWriter.close();
		return sb.toString();

	}

	/**
	 * Full month name, two-digit day and four-digit year in the default locale.
	 */
	public static String dateFormat(Date date) {
		SimpleDateFormat format = new SimpleDateFormat("MMMM dd, yyyy");
		return format.format(date);

	}

	/**
	 * Returns percent_value percent of total, truncated toward zero: 15 of 250 is 3750 / 100 =
	 * 37.5, giving 37.
	 */
	public static int getpercent(int percent_value, int total) {

		if (percent_value == 0)
			return 0;
		return (int) ((percent_value * total) / 100.0f);
	}

	/**
	 * Both ends inclusive, with the int widened to float for comparison. For 5 with range 5 to 10,
	 * isbound and islowerbound are true and isupperbound is false.
	 */
	public static boolean isbound(int value, float starting, float ending) {

		return value >= starting && value <= ending;

	}

	/**
	 * Start inclusive, end exclusive; islowrbound below performs the identical check.
	 */
	public static boolean islowerbound(int value, float starting, float ending) {

		return value >= starting && value < ending;

	}

	public static boolean islowrbound(int value, float starting, float ending) {

		return value >= starting && value < ending;

	}

	/**
	 * Start exclusive, end inclusive, the mirror of islowerbound.
	 */
	public static boolean isupperbound(int value, float starting, float ending) {

		return value > starting && value <= ending;

	}

}
