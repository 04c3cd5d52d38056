/*
 * Tests JunkDatabase's static whitelist and residual helpers against the database that getInstance
 * sets up, after the singleton and connection are cleared. Junk and package whitelist entries are
 * added, found and deleted by path or package name; residual rows are read back as TaggedItems
 * with name as title and path as subtitle.
 */
package com.jalrolix.cleaner.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;


import com.jalrolix.cleaner.model2.TaggedItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class JunkDatabaseTest {

    @Before
    public void freshDatabase() {
        // Each test has its own data folder: drop the connection an earlier test opened.
        ReflectionHelpers.setStaticField(JunkDatabase.class, "instance", null);
        ReflectionHelpers.setStaticField(JunkDatabase.class, "database", null);
    }

    @Test
    public void whitelistsAreStoredLookedUpAndDeletedInTheShippedDatabase() {
        // Called for its setup; the returned instance is not kept.
        JunkDatabase.getInstance(RuntimeEnvironment.getApplication());

        assertFalse(JunkDatabase.isJunkWhitelisted("/sdcard/a.log"));
        JunkDatabase.insertJunkWhitelist("a.log", "/sdcard/a.log", true);
        assertTrue(JunkDatabase.isJunkWhitelisted("/sdcard/a.log"));
        // The delete reports one row, the single entry stored for that path, and the lookup then
        // fails.
        assertEquals(1, JunkDatabase.deleteJunkWhitelist("/sdcard/a.log"));
        assertFalse(JunkDatabase.isJunkWhitelisted("/sdcard/a.log"));

        JunkDatabase.insertPkgWhitelist("com.example.game");
        assertTrue(JunkDatabase.isPkgWhitelisted("com.example.game"));
        // The ignore screens list the user's own rows with user = '1'.
        Cursor own = JunkDatabase.database.query("pkg_whitelist", null, "user=?", new String[]{"1"},
                null, null, null);
        // insertPkgWhitelist stores the entry as the user's, so exactly one row matches.
        assertEquals(1, own.getCount());
        own.close();
        assertEquals(1, JunkDatabase.deletePkgWhitelist("com.example.game"));
        assertFalse(JunkDatabase.isPkgWhitelisted("com.example.game"));
    }

    @Test
    public void residualIsFoundByPackage() {
        JunkDatabase.getInstance(RuntimeEnvironment.getApplication());
        // Opens the static connection so the raw insert below can use the database field.
        JunkDatabase.openDatabase();
        ContentValues row = new ContentValues();
        row.put("name", "Game");
        row.put("pkg", "com.example.game");
        row.put("path", "/sdcard/game");
        JunkDatabase.database.insert("residual", null, row);

        // The row is found by its pkg column.
        TaggedItem item = JunkDatabase.getResidual("com.example.game");
        assertEquals("Game", item.title);
        assertEquals("/sdcard/game", item.subtitle);
        // A package without a row gives null, not an empty item.
        assertNull(JunkDatabase.getResidual("com.example.other"));
        // The row inserted above is the whole residual list.
        assertEquals(1, JunkDatabase.getResidualList().size());
    }
}
