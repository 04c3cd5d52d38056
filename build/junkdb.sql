-- Schema of src/main/assets/junkdb, the junk database that JunkDatabase copies on first use.
-- It ships with no rows. Rebuild the asset after a change:
--   rm -f src/main/assets/junkdb && python3 -c "import sqlite3; sqlite3.connect('src/main/assets/junkdb').executescript(open('build/junkdb.sql').read())"
-- residual: the folder (absolute path) that a package leaves behind when it is uninstalled.
CREATE TABLE residual (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, pkg TEXT, path TEXT);
-- pkg_whitelist and junk_whitelist: what the scans leave out; user = 1 for the user's own entries.
CREATE TABLE pkg_whitelist (_id INTEGER PRIMARY KEY AUTOINCREMENT, pkg TEXT, user INTEGER);
CREATE TABLE junk_whitelist (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, path TEXT UNIQUE, user INTEGER);
-- The version of JunkDatabase's helper, so that it neither upgrades nor downgrades the copy.
PRAGMA user_version = 2;
