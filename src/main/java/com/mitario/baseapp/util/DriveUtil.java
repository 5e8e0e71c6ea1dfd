/*
 * Declares an empty class with no fields or methods.
 */
package com.mitario.baseapp.util;

public class DriveUtil {
}
