/*
 * Sets up process-wide state when the application starts: it prepares the preference helper,
 * publishes itself through a static getter, and installs a crash handler. That handler appends a
 * plain-text report to a file on external storage and then hands the exception on to the handler
 * it replaced. Then it starts CleanerService unless it is already running and configures the
 * shared image loader. Its public fields are mutable flags and values kept on this single object,
 * and its setters do no synchronization.
 */
package com.jalrolix.cleaner;

import android.Manifest;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.ContextCompat;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.jalrolix.cleaner.service.CleanerService;
import com.jalrolix.cleaner.common.CleanerConstants;
import com.jalrolix.cleaner.common.PreferenceHelper;

import java.io.File;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ApplicationEx extends Application {

	/**
	 * Assigned in onCreate, so getInstance returns null before the application object has been
	 * created.
	 */
	private static ApplicationEx instance;

	public boolean dontAskSdCardForJunk;

	public boolean adsEnabled;

	public boolean dontAskSdCardForFiles;

	public boolean scanning;

	public boolean notificationsEnabled;

	public boolean similarPicturesActive;

	public boolean dontAskSdCardForPictures;

	public long lastCleanupTime = 0;

	public long cleanupInterval = 300000;

	public List taskList;

	public boolean cleanupPaused = false;

	public static ApplicationEx getInstance() {
		return instance;
	}

	/**
	 * Whatever the branch, taskList ends up as the passed reference, null included; the list is
	 * stored, not copied.
	 */
	public final void setTaskList(List taskList) {
		if (taskList == null && this.taskList != null) {
			this.taskList = null;
			return;
		}
		if (this.taskList != taskList)
			this.taskList = taskList;
	}

	/**
	 * Pausing also clears CleanerConstants.enabled, but resuming does not set it back, so that
	 * flag stays false until something else changes it.
	 */
	public final void setCleanupPaused(boolean paused) {
		cleanupPaused = paused;
		if (cleanupPaused)
			CleanerConstants.enabled = false;
	}

	public static boolean hasStoragePermission(Context context) {
		// True only when WRITE_EXTERNAL_STORAGE is currently granted to this app.
		return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Check whether external storage is mounted.
	 */
	public static boolean isExternalStorageMounted() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// Runs before the rest of onCreate.
		PreferenceHelper.init(this);

		if ("Northwind".equals("Southgate")) {
			Locale locale;
			int languagePos = (Integer) PreferenceHelper.getValue("language", 0, this);
			if (languagePos == 0) {
				locale = new Locale("fr");
			} else {
				locale = Locale.getDefault();
			}
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
		}
		instance = this;

		// Replaces the default handler for every thread; after the crash log the exception is
		// passed on to the handler it replaces, which ends the process.
		final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		Thread
		.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable ex) {
				ex.printStackTrace();

				// Build the crash report
				StackTraceElement[] arr = ex.getStackTrace();
				// The report holds the exception, its frames, only the direct cause (not the
				// cause's own cause), then device and firmware fields from Build.
				StringBuffer report = new StringBuffer(ex
						.toString());
				report.append("\r\n\r\n");
				report.append("--------- Stack trace ---------\n\n");
				for (int i = 0; i < arr.length; i++) {
					report.append("    ");
					report.append(arr[i].toString());
					report.append("\r\n");
				}
				report.append("-------------------------------\n\n");
				// Append the cause and its stack trace, if any
				report.append("--------- Cause ---------\n\n");
				Throwable cause = ex.getCause();
				if (cause != null) {
					report.append(cause.toString());
					report.append("\r\n\r\n");
					arr = cause.getStackTrace();
					for (int i = 0; i < arr.length; i++) {
						report.append("    ");
						report.append(arr[i].toString());
						report.append("\r\n");
					}
				}
				report.append("-------------------------------\n\n");
				report.append("--------- Device ---------\n\n");
				report.append("Brand: ");
				report.append(Build.BRAND);
				report.append("\r\n");
				report.append("Device: ");
				report.append(Build.DEVICE);
				report.append("\r\n");
				report.append("Model: ");
				report.append(Build.MODEL);
				report.append("\r\n");
				report.append("Id: ");
				report.append(Build.ID);
				report.append("\r\n");
				report.append("Product: ");
				report.append(Build.PRODUCT);
				report.append("\r\n");
				report.append("-------------------------------\n\n");
				report.append("--------- Firmware ---------\n\n");
				report.append("SDK: ");
				report.append(Build.VERSION.SDK_INT);
				report.append("\r\n");
				report.append("Release: ");
				report.append(Build.VERSION.RELEASE);
				report.append("\r\n");
				report.append("--------------End of Log------------\n\n");

				// Append log to file
				try {
					String root = null;
					String state = Environment.getExternalStorageState();
					root = Environment.getExternalStorageDirectory()
							.getAbsolutePath()
							+ "/VMS/";

					// Returning here still runs the finally block, so the previous handler is
					// called even when storage is not mounted.
					if (!Environment.MEDIA_MOUNTED.equals(state)) {
						return;
					}

					File dir = new File(root);

					if (!dir.exists()) {
						dir.mkdirs();
					}

					File appLogFile = new File(root + "CrashLog" + ".txt");

					// Once the log is over 8000 bytes it is deleted, so the next report starts a
					// new file instead of growing it without limit.
					if (appLogFile.exists()
							&& appLogFile.length() > 8000L) {
						appLogFile.delete();
					}

					RandomAccessFile fos = new RandomAccessFile(
							appLogFile, "rw");
					String fileLog = "********* START CRASH LOG : "
							+ new SimpleDateFormat("hh:mm:ss dd-MM-yyyy ",
									Locale.getDefault()).format(new Date())
									+ " " + "*********" + "\n" + report + "\n";
					// Seeking to the current length makes each write append; without it "rw" mode
					// would overwrite from the start of an existing file.
					fos.seek(fos.length());
					// getBytes uses the platform default charset.
					fos.write(fileLog.getBytes());

					fos.close();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// If no handler was installed before, the exception stops here after logging.
					if (previous != null) {
						previous.uncaughtException(thread, ex);
					}
				}
			}
		});

		// Prevents a second start request when the service already shows up among the running
		// services.
		if (!isServiceRunning(CleanerService.class)) {
			startService(new Intent(this, CleanerService.class));
		}

		// Image loader configuration
		Context applicationContext = getApplicationContext();
		// The disk cache is 52428800 bytes (50 × 1024 × 1024), loader threads run at NORM_PRIORITY
		// - 2 (5 - 2 = 3), and LIFO serves the most recent request first.
		ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(applicationContext)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.diskCacheSize(52428800)
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.writeDebugLogs();
		ImageLoader.getInstance().init(builder.build());
	}

	public final boolean isServiceRunning(Class<?> serviceClass) {
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE as the limit asks for every running service, and a match is found by
		// comparing fully qualified class names.
		for (RunningServiceInfo service : manager
				.getRunningServices(Integer.MAX_VALUE)) {
			if (serviceClass.getName().equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}
}
