/*
 * Copies one named file out of a zip archive on disk into a target directory. extractEntry walks
 * the entries in order and hands the stream, positioned at the match, to writeStream, which copies
 * bytes until that entry ends. The archive stream is closed on every path.
 */
package com.midabex.newhomebuh.data.repository;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipExtractor {

    // Extracts the first file entry named entryName into extractDir, keeping only its last path segment
    public static void extractEntry (String zipPath,
                                     String entryName,
                                     String extractDir) throws IOException {
        ZipInputStream zipStream = new ZipInputStream(new FileInputStream(zipPath));
        try {
            ZipEntry entry;
            String fileName;
            while ((entry = zipStream.getNextEntry()) != null) {
                fileName = entry.getName();
                // The match is exact on the full entry path, and directory entries are skipped.
                if (!entry.isDirectory() && entryName.equals(entry.getName())) {
                    // Drops leading folders: with "/" as File.separator, entry "a/b/data.db" is
                    // written as extractDir/data.db.
                    int slashIdx = fileName.lastIndexOf(File.separator);
                    if (slashIdx > -1) {
                        fileName = fileName.substring(slashIdx + 1, fileName.length());
                    }
                    String fullFileName = extractDir + File.separator + fileName;
                    writeStream(zipStream, fullFileName);
                    // Only the first match is extracted. If nothing matches, the method returns
                    // without writing anything.
                    break;
                } else {
                    zipStream.closeEntry();
                }
            }
        } finally {
            zipStream.close();
        }
    }

    private static void writeStream(ZipInputStream zipStream, String filePath) throws IOException {
        byte[] buffer = new byte[4096];
        int len;
        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(filePath));
        try {
            // read returns -1 at the end of the current entry, so only this entry's bytes are
            // copied. Any existing file at filePath is overwritten.
            while ((len = zipStream.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
        } finally {
            bos.close();
        }
    }
}
