/*
 * Runs a three-part storage scan as a started Android service. On each start command it launches
 * three threads: one measures app caches, one walks storage for junk files and empty folders, and
 * one looks for leftover data of uninstalled packages. Findings and progress are posted on the
 * default EventBus instead of being returned, and a thread that runs to its end also posts a
 * CommandEvent. The only state the threads share is the three volatile done flags. Each thread
 * sets its own flag and calls stopSelf if the other two are already set, so the last thread to
 * finish stops the service.
 */
package com.jalrolix.cleaner.service;

import de.greenrobot.event.EventBus;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.IBinder;
import android.os.SystemClock;

import com.bitel.escudo.cleaner.R;
import com.jalrolix.cleaner.ApplicationEx;
import com.jalrolix.cleaner.common.PreferenceHelper;
import com.jalrolix.cleaner.model2.FileStats;
import com.jalrolix.cleaner.model2.ScannedFile;
import com.jalrolix.cleaner.model2.TaggedItem;
import com.jalrolix.cleaner.tree.AppScanItem;
import com.jalrolix.cleaner.database.JunkDatabase;
import com.jalrolix.cleaner.logging.Logger;
import com.jalrolix.cleaner.model.CommandEvent;
import com.jalrolix.cleaner.model.EmptyMarker;
import com.jalrolix.cleaner.model.IndexedValue;
import com.jalrolix.cleaner.model.KeyedValue;
import com.jalrolix.cleaner.model.StateHolder;
import com.jalrolix.cleaner.scan.CacheSizeObserver;
import com.jalrolix.cleaner.scan.PackageUtils;
import com.jalrolix.cleaner.scan.StorageUtils;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CleanService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	@Override
	public void onCreate() {
		super.onCreate();
		// Registration lets onEvent below receive EmptyMarker posts, and it is paired with the
		// unregister in onDestroy.
		EventBus.getDefault().register(this);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (EventBus.getDefault().isRegistered(this))
			EventBus.getDefault().unregister(this);
	}
	public boolean cancelled = false;
	/**
	 * EventBus 2 delivers each posted EmptyMarker here, on the posting thread, because of the
	 * onEvent naming convention. The method only records the request in cancelled.
	 */
	public void onEvent(EmptyMarker marker) {
		cancelled = true;		
	}
	/**
	 * These are the done flags, one per scan thread. They are volatile so that a write on one
	 * thread is seen by the others when they decide whether to stop the service.
	 */
	private volatile boolean cacheDone;
	private volatile boolean junkDone;
	private volatile boolean residualDone;
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The flags are reset before any thread starts, so no thread can see a true value left
		// from an earlier run and stop the service too early.
		cacheDone = false;
		junkDone = false;
		residualDone = false;

		new Thread(new Runnable() {
			@Override
			public void run() {
				Context context = getApplicationContext();
				PackageManager packageManager = context.getPackageManager(); 
				List<PackageInfo> allPackage = packageManager.getInstalledPackages(PackageManager.GET_META_DATA); 
			
				// The returned instance is discarded. The call is made before the static
				// JunkDatabase lookups below.
				JunkDatabase.getInstance(context);
				
				int count = 0;
				List<FileStats> cacheCategory = new ArrayList<FileStats>();
				Method getPackageSizeInfoMethod;
				try {
					for (PackageInfo pkg : allPackage) {
						// count is incremented before the skip checks, so the stored total also
						// counts this app itself and any whitelisted package.
						count++;
						// This is checked for every package, so a flag that changes during the
						// scan ends the thread at the next package.
						if (!ApplicationEx.getInstance().notificationsEnabled || ApplicationEx.getInstance().adsEnabled) {
							// scan stopped: no count and no finish event
							PackageUtils.postCleanEvents();
							cacheDone = true;
							if (junkDone == true && residualDone == true) CleanService.this.stopSelf();
							return;
						}
						if (pkg.packageName.equals(context.getPackageName()))
							continue;
						if (JunkDatabase.isPkgWhitelisted(pkg.packageName))
							continue;
						ScannedFile scannedFile = new ScannedFile(pkg.packageName);
						
						IndexedValue value = new IndexedValue(5, com.jalrolix.cleaner.utils.PackageUtils.getAppLabel(context, pkg.packageName));
						EventBus.getDefault().post(value);
						
						// query cache size
						try {
							// getPackageSizeInfo is looked up by reflection and invoked with a
							// CacheSizeObserver that wraps scannedFile. A failure is only logged,
							// and the wait below then runs out.
							getPackageSizeInfoMethod = packageManager.getClass().getMethod(
									"getPackageSizeInfo"
									, String.class, IPackageStatsObserver.class);
							getPackageSizeInfoMethod.invoke(packageManager, pkg.packageName, new CacheSizeObserver(scannedFile));
						} catch (Exception e) {
							Logger.debug("xxxxxx", "LOI GET CACHE " + e.getMessage());
						}
						int waits = 0;
						// Polls checked every 100 ms, up to 20 times, so each package waits at
						// most about 2 seconds.
						while(scannedFile.checked == false && waits < 20) {
							SystemClock.sleep(100);
							waits++;
						}
						// A package that is still unchecked after 20 waits is dropped without
						// posting any result.
						if (waits >= 20) continue;
						
						Bitmap bitmap = null;
						Drawable drawable = null;
						String packageName = scannedFile.name;
						String appLabel = scannedFile.name;
						// kiem tra xem co phai la ung dung system
						if ((pkg.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
							if (scannedFile.lastModified + scannedFile.size >= 13312L) {
								FileStats cacheStats = new FileStats();
								cacheStats.junkSize = scannedFile.lastModified + scannedFile.size;
								cacheStats.path = com.jalrolix.cleaner.utils.PackageUtils.getAppLabel(context, pkg.packageName);
								cacheStats.title = pkg.packageName;
								List<FileStats> appCategory = new ArrayList<FileStats>();
								appCategory.add(cacheStats);
								cacheCategory.add(cacheStats);
								
								// This type 2 item with category 1 carries only the size and its
								// one-entry FileStats list. The bitmap and text arguments are
								// null.
								AppScanItem appItem = new AppScanItem(2, null, 
										scannedFile.lastModified + scannedFile.size, null, null, null, null, null);
								appItem.category = 1;
								appItem.fileStats = appCategory;
								
								IndexedValue value2 = new IndexedValue(2, appItem);
								EventBus.getDefault().post(value2);
							}													
							continue;
						} else {
							// Non-system apps test lastModified alone, and the test is strictly
							// greater than 13312. The posted size is still lastModified plus size.
							// Control then falls through to the size check.
							if (scannedFile.lastModified > 13312L) {
								FileStats cacheStats = new FileStats();
								cacheStats.junkSize = scannedFile.lastModified;
								cacheStats.path = com.jalrolix.cleaner.utils.PackageUtils.getAppLabel(context, pkg.packageName);
								cacheStats.title = pkg.packageName;
								List<FileStats> appCategory = new ArrayList<FileStats>();
								appCategory.add(cacheStats);
								cacheCategory.add(cacheStats);
								AppScanItem appItem = new AppScanItem(2, null, 
										scannedFile.lastModified + scannedFile.size, null, null, null, null, null);
								appItem.category = 1;
								appItem.fileStats = appCategory;
								
								IndexedValue value2 = new IndexedValue(2, appItem);
								EventBus.getDefault().post(value2);
							}
						}
						
						// A second item, built from size alone, is posted only for non-system
						// apps. A size of 20000 passes, while a size of exactly 13312 does not.
						if (scannedFile.size > 13312L) {	
							// Only adsEnabled is checked again here. A change in
							// notificationsEnabled is noticed at the next package.
							if (ApplicationEx.getInstance().adsEnabled) { 
								PackageUtils.postCleanEvents();
								cacheDone = true;
								if (junkDone == true && residualDone == true) CleanService.this.stopSelf();
								return;
							}
							packageName = scannedFile.name;
							try {
								PackageInfo packageInfo = packageManager.
										getPackageInfo(packageName, PackageManager.GET_META_DATA);
								// If the lookup throws, appLabel stays the package name and bitmap
								// and drawable stay null.
								appLabel = packageInfo.applicationInfo.loadLabel(packageManager).toString();
								drawable = packageInfo.applicationInfo.loadIcon(packageManager);
								// A BitmapDrawable's own bitmap is reused. Any other drawable is
								// rendered into a new ARGB_8888 bitmap of its intrinsic size, or
								// into a 1x1 bitmap when either dimension is not positive.
								if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
									bitmap = ((BitmapDrawable) drawable).getBitmap();
								} else {
									if (drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0)
										bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
									else
										bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
									
								    Canvas canvas = new Canvas(bitmap);
								    // Bounds are set to the canvas size before draw. Without this,
								    // the drawable would render into whatever bounds it already
								    // had.
								    drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
								    drawable.draw(canvas);
								}
							} catch (PackageManager.NameNotFoundException e1) {
								e1.printStackTrace();
							}
				
							AppScanItem appItem = new AppScanItem(0, bitmap,
									scannedFile.size, scannedFile.name, context.getString(R.string.cache_name), 
									appLabel, scannedFile.name, bitmap);
							appItem.isHidden = true;
							appItem.icon = drawable;
							
							IndexedValue value2 = new IndexedValue(2, appItem);
							EventBus.getDefault().post(value2);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} catch (Error e) {
					e.printStackTrace();
				}
				// The count is stored only on this path. The early returns above skip it.
				PreferenceHelper.putValueIn("count_app_cache", count, context);
				
				SystemClock.sleep(500);
				EventBus.getDefault().post(new CommandEvent(2));
				cacheDone = true;
				// Whichever thread sets its flag last sees the other two set and stops the
				// service.
				if (junkDone == true && residualDone == true) CleanService.this.stopSelf();
			}
		}).start();		

		
		new Thread(new Runnable() {
			@Override
			public void run() {
				// scan junkfile trong bo nho ngoai
				Context context = getApplicationContext();
				String externalStoragePath = Environment.getExternalStorageDirectory().getPath();
				KeyedValue value = new KeyedValue(5, context.getString(R.string.scan_cache_adv));
				EventBus.getDefault().post(value);				
				JunkDatabase.getInstance(context);
				Set<String> setLogFile = new HashSet<String>();
				Set<String> setTempFile = new HashSet<String>();
				Set<String> setFolder = new HashSet<String>();		
				// Each storage root returned here is walked on its own, with its own queue.
				List<File> allStorageInfo = StorageUtils.getStorageRoots(context);
				int countApk = 0;
					
				for (final File file : allStorageInfo) {
					try {
						// This is a breadth-first walk. Paths are taken from the front of the
						// queue, and non-empty subdirectories are appended at the back.
						List<String> queue = new ArrayList<String>(); // dung hang doi (hang lang cho) de quan tri viec duyet thu muc
						queue.add(file.getPath());
						while (queue.size() > 0) {
							if (ApplicationEx.getInstance().adsEnabled) { 
								// scan stopped: no results and no finish event
								PackageUtils.postCleanEvents();
								junkDone = true;
								if (cacheDone == true && residualDone == true) CleanService.this.stopSelf();
								return;
							}							
							String path = queue.get(0);
							queue.remove(0);
							// listFiles returns null for unreadable paths and for non-directories,
							// and those paths are skipped.
							File[] files2 = new File(path).listFiles();
							if (files2 == null) continue;
							
							for (File filea : files2) {
								if (ApplicationEx.getInstance().adsEnabled) {
									PackageUtils.postCleanEvents();
									junkDone = true;
									if (cacheDone == true && residualDone == true) CleanService.this.stopSelf();
									return;
								}
								// Entries under Android/data or Android/obb of the primary
								// external storage are skipped, whether files or folders, so those
								// trees are never entered.
								if ((filea.getPath().startsWith(externalStoragePath + "/Android/data")) 
										|| (filea.getPath().startsWith(externalStoragePath + "/Android/obb")))
									continue;
								if (JunkDatabase.isJunkWhitelisted(filea.getPath())) 
									continue;
								
								try {
									if (filea.isFile()) {
										// The path is lowercased only to match extensions
										// regardless of case. The sets store the path as it was
										// found.
										String filePath = filea.getPath().toLowerCase();
										KeyedValue value1;
										if (filePath.endsWith(".apk")) {
											countApk++; 
											// An APK whose package name cannot be read still
											// counts in countApk but is not reported.
											String packageName = PackageUtils.getPackageNameFromApk(context, filea.getPath());
											if (packageName != null) {
												value1 = new KeyedValue(5, filea.getPath());
												EventBus.getDefault().post(value1);	
												
												AppScanItem appScanItem = new AppScanItem(0, null, filea.length(), packageName, 
														filea.getName(), filea.getName(), filea.getPath(), null);
												appScanItem.type = 1;
												StateHolder stateHolder = new StateHolder(appScanItem);
												EventBus.getDefault().post(stateHolder);
											}
										} else if (filePath.endsWith(".log") && !filePath.startsWith(externalStoragePath + "/Android/data") 
												&& !filePath.startsWith(externalStoragePath + "/Android/obb")) {
											// Because the sets keep a path only once, the same
											// file reached twice is counted once.
											setLogFile.add(filea.getPath());
											value1 = new KeyedValue(5, filea.getPath());
											EventBus.getDefault().post(value1);
										} else if (filePath.endsWith(".tmp") && !filePath.startsWith(externalStoragePath + "/Android/data")
												&& !filePath.startsWith(externalStoragePath + "/Android/obb")) {
											setTempFile.add(filea.getPath());
											value1 = new KeyedValue(5, filea.getPath());
											EventBus.getDefault().post(value1);
										}
									} else {
										if ((filea.getName().equals(".")) || (filea.getName().equals("..")))
											continue;

										if ((filea.isDirectory()) && !JunkDatabase.isJunkWhitelisted(filea.getPath())) {
											// The listing decides whether the directory is queued
											// for a later level or recorded as an empty folder.
											// Any exception from it is caught by the try around
											// this entry.
											if (filea.list().length > 0) {
												queue.add(filea.getPath());
											} else {
												if ((filea.getPath().contains(externalStoragePath + "/Android/data")) 
														|| (filea.getPath().startsWith(externalStoragePath + "/Android/obb")))
													continue;
												setFolder.add(filea.getPath());
												value = new KeyedValue(5, filea.getPath());
												EventBus.getDefault().post(value);
											}
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					} catch (Exception e) {
						// A failure outside the per-entry try abandons the rest of this root, and
						// the walk continues with the next root.
						Logger.error(e.getMessage());
					}
				}

				SystemClock.sleep(500);
				// CommandEvent(4) is posted after the walk and before the grouped results, with a
				// half-second pause on each side.
				EventBus.getDefault().post(new CommandEvent(4));
				SystemClock.sleep(500);
				
				// Example: 2 APKs, 3 log files, 1 temp file and 4 empty folders store 10.
				PreferenceHelper.putValueIn("count_junk_file", countApk + setLogFile.size() + setTempFile.size() + setFolder.size(), context);
				
				long totalSize = 0;
				
				// Sizes are read again at this point, after the walk. A file deleted in the
				// meantime reports a length of 0.
				for (String file : setLogFile)
					totalSize += new File(file).length();
				if (setLogFile.size() > 0) {
					AppScanItem appItem = new AppScanItem(10, null, totalSize, 
							context.getString(R.string.log_file), 
							context.getString(R.string.log_file), 
							context.getString(R.string.log_file), null, null);
					appItem.category = 5;
					appItem.level = 2;
					// All log files become a single level-2 item of category 5 that carries every
					// collected path.
					appItem.junkPaths = setLogFile;
					value = new KeyedValue(16, appItem);
					EventBus.getDefault().post(value);
				}
				// totalSize is reset here so that the temp total does not include the log sizes.
				totalSize = 0;
				for (String file : setTempFile)
					totalSize += new File(file).length();
				
				if (setTempFile.size() > 0) {
					AppScanItem appItem = new AppScanItem(10, null, totalSize, 
							context.getString(R.string.temp_file), 
							context.getString(R.string.temp_file), 
							context.getString(R.string.temp_file), null, null);
					appItem.category = 6;
					appItem.level = 2;
					appItem.junkPaths = setTempFile;				
					value = new KeyedValue(16, appItem);
					EventBus.getDefault().post(value);
				}
				if (setFolder.size() > 0) {
					// Empty folders have no byte size, so each one is counted as 4096. For
					// example, three folders give 12288.
					AppScanItem appItem = new AppScanItem(10, null, 4096 * setFolder.size(), 
							context.getString(R.string.empty_folder), 
							context.getString(R.string.empty_folder), 
							context.getString(R.string.empty_folder), null, null);
					appItem.category = 2;
					appItem.level = 2;
					appItem.junkPaths = setFolder;
					value = new KeyedValue(16, appItem);
					EventBus.getDefault().post(value);
				}

				Logger.writeToFile("scanAllThumbnails start");
				// DCIM/.thumbnails is measured as a whole and reported as one item that holds the
				// directory path instead of a set of paths.
				File thumbnailDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/.thumbnails");
				if (thumbnailDir.exists()) {
					long thumbSize = StorageUtils.directorySize(thumbnailDir);
					// only report thumbnails above 5 MB
					if (thumbSize > 5242880L) {
						AppScanItem appItem = new AppScanItem(10, null, thumbSize, 
								context.getString(R.string.thumbnails), 
								context.getString(R.string.thumbnails), 
								context.getString(R.string.thumbnails), thumbnailDir.getPath(), null);
						appItem.category = 3;
						appItem.level = 2;
						value = new KeyedValue(16, appItem);
						EventBus.getDefault().post(value);
					}
				}
				Logger.writeToFile("scanAllThumbnails end");

				// gui thong bao cho viec app junjfile ket thuc quet
				SystemClock.sleep(500);
				// CommandEvent(1) marks the end of the junk scan. It is posted only when the walk
				// was not stopped early.
				EventBus.getDefault().post(new CommandEvent(1));
				junkDone = true;
				if (cacheDone == true && residualDone == true) CleanService.this.stopSelf();
			}
		}).start();
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				// danh sach residual data
				// khi 1 phan mem unistall thi thu muc data khong duoc xoa
				Context context = getApplicationContext();
				// When adsEnabled is set, no residual search runs and no CommandEvent(3) is
				// posted, but the done flag is still set below.
				if (ApplicationEx.getInstance().adsEnabled) {
					PackageUtils.postCleanEvents();	
				} else {
					KeyedValue value = new KeyedValue(5, context.getString(R.string.title_junk_residual));
					EventBus.getDefault().post(value);
					JunkDatabase.getInstance(context);
					// Each TaggedItem supplies the package name in tag, the data path in subtitle
					// and the display name in title.
					for (TaggedItem item : JunkDatabase.getResidualList()) {
						// kiem tra xem co trong whitelist khong
						String packageName = item.tag;
						if (JunkDatabase.isPkgWhitelisted(packageName)) // neu co trong whitelist bo qua
							continue;
						
						String residualPath = item.subtitle;

						// Neu khong ton tai app va thu muc luu du lieu van ton tai
						if ((new File(residualPath).exists()) && !com.jalrolix.cleaner.utils.PackageUtils.isPackageInstalled(context, packageName)) {
							long totalSize = StorageUtils.directorySize(new File(item.subtitle));
							AppScanItem appItem = new AppScanItem(0, null, totalSize, packageName, 
									item.title, item.title, item.subtitle, null);
							appItem.type = 5;
							// Each leftover folder is posted as a separate type 5 item under
							// KeyedValue code 8.
							value = new KeyedValue(8, appItem);
							EventBus.getDefault().post(value);
						}
					}
	
					// There is a two-second pause before CommandEvent(3) signals that the residual
					// scan has finished.
					SystemClock.sleep(2000);
					EventBus.getDefault().post(new CommandEvent(3));
				}

				residualDone = true;
				if (cacheDone == true && junkDone == true) CleanService.this.stopSelf();
			}
		}).start();
		
		// With START_NOT_STICKY, if the process is killed, the system does not recreate the
		// service until another start command arrives.
		return START_NOT_STICKY;
	}
}
