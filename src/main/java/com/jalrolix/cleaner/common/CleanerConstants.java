/*
 * Holds process-wide static data for the cleaner: a mutable flag, two sets of package names, a set
 * of directory paths and a two-dimensional table of integer triples. Each set is an anonymous
 * HashSet subclass filled in its own instance initializer, so the contents are built once, when
 * the class is first initialized, and shared by every caller in the process. The fields are final
 * references, but the sets and the array they point to stay mutable, so any code that changes them
 * changes them for all readers. Nothing here is persisted, and every value starts over in a new
 * process.
 */
package com.jalrolix.cleaner.common;

import android.os.Environment;

import java.util.HashSet;

/**
 * Common constants.
 */
public final class CleanerConstants {

    /**
     * Process-wide switch that starts as false. Because it is public, static and non-final, any
     * class can flip it, and the change is seen by all readers in the same process but is lost
     * when the process ends. It is not volatile, so a write on one thread has no visibility
     * guarantee for reads on another.
     */
    public static boolean enabled=false;

    /**
     * Empty at start because its initializer block adds nothing, so entries appear only if other
     * code adds them at runtime. The raw HashSet type accepts any object, so adding a non-String
     * compiles, and a contains check with a package name would simply never match it.
     */
    public static final HashSet ignoredPackages = new HashSet() {{
    }};

    /**
     * Fixed set of exact package names, filled once during class initialization. Lookups through
     * contains use String equals, so a match must be exact and case-sensitive:
     * "com.android.camera" does not match "com.android.camera2" or any sub-package. Because the
     * type is raw, the compiler does not check that added elements are strings.
     */
    public static final HashSet systemPackages = new HashSet() {{
        // The list reads in ascending character order, which only helps in finding entries, since
        // HashSet keeps no order. Adding a name that is already present leaves the set unchanged,
        // so a repeated line would have no effect.
        add("com.android.CSDFunctionG");
        add("com.android.apps.tag");
        add("com.android.backupconfirm");
        add("com.android.bluetooth");
        add("com.android.browser");
        add("com.android.calculator2");
        add("com.android.calendar");
        add("com.android.camera");
        // This is a separate entry because set membership never matches by prefix, so each variant
        // name must be listed on its own.
        add("com.android.camera2");
        add("com.android.certinstaller");
        add("com.android.chrome");
        add("com.android.contacts");
        add("com.android.defcontainer");
        add("com.android.deskclock");
        add("com.android.dialer");
        add("com.android.documentsui");
        add("com.android.email");
        add("com.android.externalstorage");
        add("com.android.galaxy4");
        add("com.android.gallery3d");
        add("com.android.hwcamerahelp");
        add("com.android.incallui");
        add("com.android.inputmethod.latin");
        add("com.android.keyguard");
        add("com.android.location.fused");
        add("com.android.magicsmoke");
        add("com.android.mirror");
        add("com.android.mms");
        add("com.android.music");
        add("com.android.musicfx");
        add("com.android.nfc");
        add("com.android.onetimeinitializer");
        add("com.android.packageinstaller");
        add("com.android.pacprocessor");
        add("com.android.phone");
        add("com.android.printspooler");
        add("com.android.providers.applications");
        add("com.android.providers.calendar");
        add("com.android.providers.contacts");
        add("com.android.providers.downloads");
        add("com.android.providers.downloads.ui");
        add("com.android.providers.drm");
        add("com.android.providers.media");
        add("com.android.providers.partnerbookmarks");
        add("com.android.providers.settings");
        add("com.android.providers.telephony");
        add("com.android.providers.userdictionary");
        add("com.android.proxyhandler");
        add("com.android.quicksearchbox");
        add("com.android.sec.wfds.printplugin");
        add("com.android.settings");
        add("com.android.sharedstoragebackup");
        add("com.android.shell");
        add("com.android.smspush");
        add("com.android.systemui");
        add("com.android.vending");
        add("com.android.vending.updater");
        add("com.android.voicedialer");
        add("com.android.vpndialogs");
        add("com.android.wallpaper.holospiral");
        add("com.android.wallpapercropper");
        // From here the names lie outside the com.android namespace. They are matched exactly like
        // the others, and the set gives no prefix any special handling.
        add("com.baidu.map.location");
        add("com.baidu.netdisk_ss");
        add("com.baidu.searchbox_samsung");
        add("com.cyanogenmod.lockclock");
        add("com.cyanogenmod.wallpapers");
        add("com.dsi.ant.plugins.antplus");
        add("com.dsi.ant.service.socket");
        add("com.google.android.apps.plus");
        add("com.google.android.backuptransport");
        add("com.google.android.calendar");
        add("com.google.android.configupdater");
        add("com.google.android.deskclock");
        add("com.google.android.feedback");
        add("com.google.android.gallery3d");
        add("com.google.android.gms");
        add("com.google.android.gsf");
        add("com.google.android.gsf.login");
        add("com.google.android.inputmethod.pinyin");
        add("com.google.android.location");
        add("com.google.android.onetimeinitializer");
        add("com.google.android.partnersetup");
        add("com.google.android.res.regulate.ca");
        add("com.google.android.setupwizard");
        add("com.google.android.talk");
        add("com.google.android.tts");
        // The bare "com.htc" matches only a package with exactly that name. It does not cover the
        // com.htc.* entries below, which match only through their own lines.
        add("com.htc");
        add("com.htc.CustomizationSetup");
        add("com.htc.HTCSpeaker");
        add("com.htc.WifiRouter");
        add("com.htc.accessory");
        add("com.htc.album");
        add("com.htc.albummapview");
        add("com.htc.android.htcloglevel");
        add("com.htc.android.inputset.tppystldb");
        add("com.htc.android.inputset.tpzycjldb");
        add("com.htc.android.locationpicker");
        add("com.htc.android.qxdm2sd");
        add("com.htc.android.voicedictation");
        add("com.htc.android.worldclock");
        add("com.htc.aurora");
        add("com.htc.autobot");
        add("com.htc.backuprestore.sd");
        add("com.htc.bluetooth.le.profiles");
        add("com.htc.browsermodule.res");
        add("com.htc.china.videos");
        add("com.htc.cirmodule");
        add("com.htc.cloudstorage.drive");
        add("com.htc.cn.virtual");
        add("com.htc.contacts");
        add("com.htc.cs");
        add("com.htc.cs.pushclient");
        add("com.htc.demoflopackageinstaller");
        add("com.htc.dnatransfer");
        add("com.htc.drawingboard");
        add("com.htc.feed.local");
        add("com.htc.feed.socialfeedprovider");
        add("com.htc.feedback");
        add("com.htc.fmservice");
        add("com.htc.framework");
        add("com.htc.googledrive.glrplugin");
        add("com.htc.hfm");
        add("com.htc.htccnfilemanager");
        add("com.htc.htccompressviewer");
        add("com.htc.htccontacts.frisbee");
        add("com.htc.htccupd");
        add("com.htc.htcdialer");
        add("com.htc.htcdlnamiddlelayer");
        add("com.htc.htcpowermanager");
        add("com.htc.launcher.dummy");
        add("com.htc.launcher.fakescreen");
        add("com.htc.liveretouch");
        add("com.htc.lmw");
        add("com.htc.mms.backupagent");
        add("com.htc.musicvis");
        add("com.htc.opensense");
        add("com.htc.opensense.social");
        add("com.htc.photoenhancer");
        add("com.htc.plugin.news");
        add("com.htc.plugin.prismsearch");
        add("com.htc.provider.CustomizationSettings");
        add("com.htc.provider.settings");
        add("com.htc.providers.htcmessage");
        add("com.htc.providers.mediacollection");
        add("com.htc.providers.uploads");
        add("com.htc.reportagent");
        add("com.htc.resetnotify");
        add("com.htc.sdm");
        add("com.htc.shoebox.engine.relevance");
        add("com.htc.socialnetwork.googleplus");
        add("com.htc.socialnetwork.instagram");
        add("com.htc.socialnetwork.res");
        add("com.htc.socialnetwork.rss");
        add("com.htc.socialnetwork.wechatplugin");
        add("com.htc.soundprofile");
        add("com.htc.task.gtask");
        add("com.htc.taskmanager");
        add("com.htc.usage");
        add("com.htc.video");
        add("com.htc.videowidget.res");
        add("com.htc.weather.res");
        add("com.htc.wifidisplay");
        add("com.htc.zeroediting");
        add("com.huawei.android.globaldolbyeffect");
        add("com.huawei.android.gpms");
        add("com.huawei.android.hwlockscreen");
        add("com.huawei.android.pushagent");
        add("com.huawei.message");
        add("com.huawei.omacp");
        add("com.lbe.security.miui");
        add("com.lbe.security.su");
        add("com.letv.video.player");
        add("com.lge.clock");
        add("com.lge.sizechangable.weather");
        add("com.mediatek.omacp");
        add("com.milink.service");
        add("com.miui.weather2");
        add("com.miui.yellowpage");
        add("com.qualcomm.privinit");
        add("com.realvnc.mirrorlinksample");
        add("com.samsung.android.app.episodes");
        add("com.samsung.android.app.pinboard");
        add("com.samsung.android.app.storyalbumwidget");
        add("com.samsung.android.provider.smartclip");
        add("com.samsung.android.sdk.professionalaudio.utility.jammonitor");
        add("com.samsung.android.sdk.spenv10");
        add("com.samsung.groupcast");
        add("com.samsung.memo.link.wechat");
        add("com.samsung.topicwall");
        add("com.sec.android.app.clockpackage");
        add("com.sec.android.app.gamehub");
        add("com.sec.android.app.interactivekeyguardtutorial");
        add("com.sec.android.app.keyguard");
        add("com.sec.android.app.minimode.res");
        add("com.sec.android.app.myfiles");
        add("com.sec.android.app.samsungapps");
        add("com.sec.android.app.shealth");
        add("com.sec.android.app.sns3");
        add("com.sec.android.app.wallpaperchooser");
        add("com.sec.android.daemonapp");
        add("com.sec.android.daemonapp.ap.accuweather");
        add("com.sec.android.daemonapp.ap.sinastock.stockclock");
        add("com.sec.android.daemonapp.ap.yahoostock.stockclock");
        add("com.sec.android.favoriteappwidget");
        add("com.sec.android.gallery3d");
        add("com.sec.android.mmapp");
        add("com.sec.android.motions.settings.panningtutorial");
        add("com.sec.android.pagebuddynotisvc");
        add("com.sec.android.provider.badge");
        add("com.sec.android.provider.logsprovider");
        add("com.sec.android.providers.downloads");
        add("com.sec.android.providers.tasks");
        add("com.sec.android.sCloudBackupApp");
        add("com.sec.android.sCloudSyncSNote3");
        add("com.sec.android.scloud.quota");
        add("com.sec.android.service.cm");
        add("com.sec.android.service.health.sensor");
        add("com.sec.android.widgetapp.alarmclock");
        add("com.sec.android.widgetapp.alarmwidget");
        add("com.sec.android.widgetapp.analogclocksimple");
        add("com.sec.android.widgetapp.analogclockunique");
        add("com.sec.android.widgetapp.ap.hero.accuweather");
        add("com.sec.android.widgetapp.ap.hero.sinaweather");
        add("com.sec.android.widgetapp.ap.sinastock.stockclock");
        add("com.sec.android.widgetapp.ap.yahoostock.stockclock");
        add("com.sec.android.widgetapp.clockweather.clockwidget");
        add("com.sec.android.widgetapp.digitalclock");
        add("com.sec.android.widgetapp.digitalclock2x1");
        add("com.sec.android.widgetapp.dualclock");
        add("com.sec.android.widgetapp.dualclockanalog");
        add("com.sec.android.widgetapp.dualclockdigital");
        add("com.sec.android.widgetapp.dualclockdigital4x2");
        add("com.sec.android.widgetapp.stockclock");
        add("com.sec.android.widgetapp.weatherclock");
        add("com.sec.chaton");
        add("com.sec.msc.learninghub");
        add("com.sec.msc.nts.android.proxy");
        add("com.sec.pcw");
        add("com.sec.pcw.device");
        add("com.sec.phone");
        add("com.sec.providers.settingsearch");
        add("com.sec.spp.push");
        add("com.sonyericsson.advancedwidget.clock");
        add("com.sonyericsson.digitalclockwidget");
        // Entries outside the com.* namespace follow. They are plain strings like every other
        // entry and are looked up the same way.
        add("eu.chainfire.supersu");
        add("htc.RebootWarning");
        add("org.cyanogenmod.launcher.home");
        add("org.cyanogenmod.wallpapers.photophase");
        add("org.simalliance.openmobileapi.service");
        add("venom.systemui.theme.BubbleBattery");
        add("venom.systemui.theme.GuageBattery");
        add("venom.systemui.theme.HoneyComb");
        // New names belong inside this initializer block. Anything added from elsewhere after
        // class initialization is also seen by all readers, because the set is shared and mutable.
        add("venom.systemui.theme.blue.circle.battery");
    }};

    /**
     * Holds the path of the shared public Downloads directory, resolved once at class
     * initialization. If the storage location changes later, this set still holds the old path.
     */
    public static final HashSet downloadDirs = new HashSet() {{
        // Any exception while resolving the directory is swallowed and leaves the set empty.
        // Without this, the exception would escape the static initializer, raise
        // ExceptionInInitializerError, and make every later use of this class fail with
        // NoClassDefFoundError.
        try {
            // getPath turns the returned File into a string. When no exception occurs the set
            // holds exactly one element, and since lookups use equals, a caller's path must match
            // it character for character.
            add(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath());
        } catch (Exception e) {
        }
    }};

    // Color Table
    public static final int[][] gradientColors = new int[][]{{60, 130, 220
    },{59, 130, 218},{60, 130, 217},{57, 132, 211},{58, 131, 213},{56, 132, 209
    },{58, 131, 215},{54, 133, 203},{55, 133, 207},{53, 134, 201},{55, 133, 205
    },{52, 135, 196},{52, 134, 198},{50, 135, 192},{51, 135, 194},{49, 136, 187
    },{49, 136, 189},{47, 137, 183},{48, 137, 185},{46, 138, 181},{44, 139, 175
    },{44, 139, 176},{45, 138, 177},{43, 140, 170},{43, 139, 172},{42, 140, 168
    },{41, 140, 166},{40, 141, 163},{40, 141, 161},{38, 142, 157},{39, 142, 159
    },{37, 143, 153},{37, 143, 155},{35, 144, 149},{36, 143, 151},{34, 145, 144
    },{34, 144, 146},{33, 145, 142},{32, 145, 140},{31, 146, 137},{31, 146, 135
    },{30, 147, 133},{29, 147, 131},{28, 148, 129},{28, 148, 127},{27, 148, 125
    },{25, 149, 120},{25, 149, 120},{25, 150, 118},{24, 150, 116},{23, 150, 114
    },{22, 151, 111},{22, 151, 109},{21, 152, 107},{20, 152, 105},{19, 153, 103
    },{19, 153, 101},{18, 153, 99},{17, 154, 97},{16, 154, 94},{16, 155, 92
    },{15, 155, 90},{63, 153, 84},{56, 153, 85},{51, 153, 85},{45, 154, 86
    },{39, 154, 87},{80, 152, 82},{92, 152, 80},{98, 151, 79},{103, 151, 79
    },{74, 152, 82},{115, 151, 77},{121, 150, 76},{127, 150, 76},{133, 150, 75
    },{139, 150, 74},{150, 149, 73},{157, 149, 72},{162, 149, 71},{168, 148, 70
    },{174, 148, 70},{186, 148, 68},{192, 147, 67},{197, 147, 67},{204, 147, 66
    },{209, 147, 65},{221, 146, 64},{227, 146, 63},{233, 146, 62},{239, 145, 61
    },{244, 145, 61},{250, 145, 60},{249, 143, 60},{247, 139, 61},{248, 141, 61
    },{246, 136, 61},{250, 145, 60},{244, 132, 62},{242, 128, 62},{243, 130, 62
    },{241, 126, 62},{245, 134, 61},{236, 115, 64},{234, 111, 64},{240, 124, 63
    },{238, 119, 63},{237, 117, 63},{231, 105, 65},{230, 102, 65},{229, 100, 65
    },{228, 98, 66},{233, 109, 64},{221, 83, 67},{222, 85, 67},{226, 94, 66
    },{225, 92, 66},{224, 90, 67},{219, 79, 68},{218, 77, 68},{217, 75, 68
    },{216, 73, 69},{213, 67, 69},{210, 60, 70}};

}
