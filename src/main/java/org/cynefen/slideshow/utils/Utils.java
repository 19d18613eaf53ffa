/*
 * Declares an empty final class with no members.
 */
package org.cynefen.slideshow.utils;

public final class Utils {
}
