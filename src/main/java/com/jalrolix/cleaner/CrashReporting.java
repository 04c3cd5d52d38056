/*
 * Declares an empty final class with no members.
 */
package com.jalrolix.cleaner;

public final class CrashReporting {}
