/*
 * Declares an empty class with no fields or methods of its own.
 */
package com.lanrelix.myeasydiary.model;

public class PlaceholderEntry {
}
