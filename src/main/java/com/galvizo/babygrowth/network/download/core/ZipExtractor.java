/*
 * Extracts a zip archive into a target directory, one entry at a time, refusing any entry whose
 * canonical path falls outside that directory. Once every entry is written, it calls the listener
 * and then deletes the archive. Any failure throws before the listener runs, and the stream is
 * closed either way.
 */
package com.galvizo.babygrowth.network.download.core;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Zip extractor. 主要的功能对Zip的文件进行解压
 */
public class ZipExtractor {

    public interface UnzipListener {

        /**
         * On finished.
         */
        public void onFinished();
    }

    /**
     * Unzip.
     *
     * @param file the file 需要解析的文件
     * @param dir  the dir 目标文件存储的路径
     * @throws Exception the exception
     */
    public static void unzip(File file, String dir, UnzipListener listener) throws Exception {
        //通过压缩文件读取信息
        ZipInputStream zipInputStream = new ZipInputStream(new FileInputStream(file));
        try {
            ZipEntry entry;
            while ((entry = zipInputStream.getNextEntry()) != null) {
                String zipEntryName = entry.getName();//获得信息对象，信息名称
                if (entry.isDirectory()) {//判断当前是目录还是文件
                    // Directory entry names end in a slash, which is dropped here: "img/" becomes
                    // "img".
                    String name = zipEntryName.substring(0, zipEntryName.length() - 1);
                    File destDir = resolveEntry(dir, name);
                    destDir.mkdirs();
                } else {
                    File outputFile = resolveEntry(dir, zipEntryName);
                    outputFile.createNewFile();
                    FileOutputStream fileOutputStream = new FileOutputStream(outputFile);
                    try {
                        int len;
                        byte[] buffer = new byte[1024];
                        while ((len = zipInputStream.read(buffer)) != -1) {
                            fileOutputStream.write(buffer, 0, len);
                            fileOutputStream.flush();
                        }
                    } finally {
                        fileOutputStream.close();
                    }
                }
            }
            // The listener runs before the archive is deleted, so it can still see the original
            // zip file.
            listener.onFinished();
            file.delete();
        } finally {
            zipInputStream.close();
        }
    }

    private static File resolveEntry(String dir, String name) throws IOException {
        // With dir "/data/out", the entry "../x" resolves to "/data/x". That does not start with
        // "/data/out/", so an IOException is thrown.
        File target = new File(dir + File.separator + name);
        File base = new File(dir).getCanonicalFile();
        File canonicalTarget = target.getCanonicalFile();
        String basePath = base.getPath();
        // The separator is appended so that a sibling such as "/data/outer" cannot pass the prefix
        // test for "/data/out".
        if (!basePath.endsWith(File.separator)) {
            basePath += File.separator;
        }
        if (!canonicalTarget.equals(base) && !canonicalTarget.getPath().startsWith(basePath)) {
            throw new IOException("Zip entry is outside of the target dir: " + name);
        }
        return target;
    }

}
