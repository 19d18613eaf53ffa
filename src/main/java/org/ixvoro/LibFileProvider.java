/*
 * Subclasses the support FileProvider without adding or overriding any behavior.
 */
package org.ixvoro;

import android.support.v4.content.FileProvider;

public class LibFileProvider extends FileProvider {
}
