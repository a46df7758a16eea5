/*
 * Streams a file's bytes through a Base64 encoder into another file without line breaks, so the
 * whole file is never held in memory. The nested finally blocks close the encoder before the input
 * stream.
 */
package com.zaltevio.face.videorecordersdk.utilities;

import android.util.Base64;
import android.util.Base64OutputStream;

import com.zaltevio.camerasdk.adpater.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Base64EncodeUtilies {
    public static void encodeFile2File(File sourceFile, File outputFile) throws
            IOException {
        InputStream inputStream = new FileInputStream(sourceFile);
        try {
            Base64OutputStream outputStream = new Base64OutputStream(
                    new FileOutputStream(outputFile), Base64.NO_WRAP);
            try {
                IOUtils.copy(inputStream, outputStream);
            } finally {
                // Closing the encoder, not just flushing it, writes out the last partial group of
                // bytes with its padding.
                outputStream.close();
            }
        } finally {
            inputStream.close();
        }
    }
}
