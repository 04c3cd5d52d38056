/*
 * Declares a final class with no fields, methods or explicit constructor.
 */
package com.jalrolix.cleaner.model;

public final class EmptyHolder {
}
