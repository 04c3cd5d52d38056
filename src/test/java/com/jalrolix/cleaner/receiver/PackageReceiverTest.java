package com.jalrolix.cleaner.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.bitel.escudo.cleaner.R;
import com.jalrolix.cleaner.database.JunkDatabase;
import com.jalrolix.cleaner.scan.StorageUtils;
import com.jalrolix.cleaner.ui.dialog.PackageRemoveDialog;
import com.jalrolix.cleaner.ui.dialog.RecycleDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class PackageReceiverTest {

    /** A residual row for pkg whose folder (with a 4096-byte file) is on storage, or not. */
    private static File residual(String pkg, boolean onStorage) throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        File folder = new File(StorageUtils.getStorageRoots(app).get(0), pkg);
        if (onStorage) {
            folder.mkdirs();
            FileOutputStream out = new FileOutputStream(new File(folder, "save.dat"));
            out.write(new byte[4096]);
            out.close();
        }
        JunkDatabase.getInstance(app);
        JunkDatabase.openDatabase();
        ContentValues row = new ContentValues();
        row.put("name", "Game " + pkg);
        row.put("pkg", pkg);
        row.put("path", folder.getPath());
        JunkDatabase.database.insert("residual", null, row);
        return folder;
    }

    /**
     * The system's broadcast for a removed package; returns what the receiver started within 5 s.
     * Robolectric registers manifest receivers with their actions only (the data scheme is
     * dropped), so Context.sendBroadcast never matches an intent with package data: the receiver
     * is resolved through the package manager from the manifest's full filter, as the system does,
     * and handed the broadcast.
     */
    private static Intent remove(String pkg, boolean replacing) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent removed = new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + pkg))
                .putExtra(Intent.EXTRA_REPLACING, replacing);
        for (ResolveInfo receiver : app.getPackageManager().queryBroadcastReceivers(removed, 0)) {
            ((BroadcastReceiver) Class.forName(receiver.activityInfo.name).newInstance()).onReceive(app, removed);
        }
        Intent started = null;
        for (int i = 0; i < 100 && started == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            started = shadowOf(app).getNextStartedActivity();
        }
        return started;
    }

    /** The junk database outlives the test: take out the rows this test put in. */
    @After
    public void dropResidualRows() {
        JunkDatabase.database.delete("residual", "pkg LIKE ?", new String[]{"com.example.j8%"});
    }

    @Test
    public void removedPackageOpensItsResidualDialogAndOkDeletesTheFolder() throws Exception {
        File folder = residual("com.example.j8game", true);
        Intent dialog = remove("com.example.j8game", false);
        ActivityController<PackageRemoveDialog> controller = Robolectric.buildActivity(PackageRemoveDialog.class, dialog).setup();
        PackageRemoveDialog activity = controller.get();
        assertEquals("Game com.example.j8game was uninstalled and left 8.00KB of files behind. Delete them?",
                ((TextView) activity.findViewById(R.id.content_text)).getText().toString());

        activity.findViewById(R.id.ok_button).performClick();
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(activity.isFinishing());
        assertTrue(ShadowDialog.getLatestDialog() instanceof RecycleDialog);
        assertFalse(folder.exists());
        controller.destroy();
    }

    @Test
    public void noDialogWithoutAResidualRowOrWithoutItsFolderOrForAnUpdate() throws Exception {
        residual("com.example.j8gone", false);
        assertNull(remove("com.example.j8gone", false));
        assertNull(remove("com.example.j8unknown", false));
        // An update removes the old version with EXTRA_REPLACING: the app and its folder stay.
        residual("com.example.j8updated", true);
        assertNull(remove("com.example.j8updated", true));
    }
}
