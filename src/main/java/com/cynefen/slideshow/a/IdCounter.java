/*
 * Holds one global mutable int in a public static field.
 */
package com.cynefen.slideshow.a;

public final class IdCounter {

    public static int value;
}
