/*
 * Extracts every entry of a zip archive into a destination directory, copying each file through a
 * 4 KB buffer and creating directories as needed. Entries whose canonical path falls outside the
 * destination are skipped. An IOException is printed and ends extraction, and any files already
 * written stay on disk.
 */
package org.galmerix.lib.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class ZipExtractor {

    public static void unzip(String archiveFilePath, String destDirectoryPath) {
        // The entry name is appended to this string, so without the slash "out" plus "a.txt" would
        // become "outa.txt".
        if (!destDirectoryPath.endsWith("/")) {
            destDirectoryPath += "/";
        }

        final int ARCHIVE_BUFFER_SIZE = 4096;
        byte[] buf = new byte[ARCHIVE_BUFFER_SIZE];

        try (ZipInputStream zipInputStream = new ZipInputStream(new BufferedInputStream(new FileInputStream(archiveFilePath)))) {
            // getCanonicalPath drops the trailing slash, so a separator is added back. Without it,
            // a sibling such as "/data/out2" would pass a prefix test against "/data/out".
            String destCanonicalPath = new File(destDirectoryPath).getCanonicalPath() + File.separator;
            ZipEntry zipEntry;
            while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                File newFile = new File(destDirectoryPath + zipEntry.getName());

                // Skip entries that would end up outside the destination directory
                if (!newFile.getCanonicalPath().startsWith(destCanonicalPath)) {
                    zipInputStream.closeEntry();
                    continue;
                }

                if (!zipEntry.isDirectory()) {
                    File parentFile = newFile.getParentFile();
                    // Creates the parent folders, because an archive can list a file before, or
                    // without, the entries for its folders.
                    if (!parentFile.exists()) {
                        parentFile.mkdirs();
                    }
                    // Opening the stream truncates any existing file at this path.
                    FileOutputStream fos = new FileOutputStream(newFile);
                    int len;
                    // read returns -1 at the end of the current entry, so this loop copies only
                    // this entry's bytes.
                    while ((len = zipInputStream.read(buf)) > 0) {
                        fos.write(buf, 0, len);
                    }
                    fos.close();
                } else {
                    newFile.mkdirs();
                }
                zipInputStream.closeEntry();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
