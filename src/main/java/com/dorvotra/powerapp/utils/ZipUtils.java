/*
 * Extracts every entry of a zip archive into the directory that holds the archive, keeping each
 * entry's relative path.
 */
package com.dorvotra.powerapp.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipUtils {
    /**
     * 解压到zip文件所在目录，失败时抛出异常
     */
    public static void decompress(String zipPath) throws IOException {
        File dir = new File(zipPath).getParentFile();
        try (ZipFile zip = new ZipFile(zipPath)) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                // Entry names resolve against the archive's directory, so a/b.txt lands in
                // <dir>/a/b.txt.
                File out = new File(dir, entry.getName());
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // Parent directories are created here, because an archive need not list directory
                // entries before the files inside them.
                out.getParentFile().mkdirs();
                // FileOutputStream truncates, so an existing file with the same name is
                // overwritten.
                try (InputStream in = zip.getInputStream(entry); OutputStream os = new FileOutputStream(out)) {
                    byte[] buf = new byte[8192];
                    int len;
                    while ((len = in.read(buf)) > 0) {
                        os.write(buf, 0, len);
                    }
                }
            }
        }
    }
}
