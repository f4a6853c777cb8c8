/*
 * Makes sure a set of decrypted data files sits in the app cache directory, then passes their
 * location to native code. initHandFile decides whether to copy. copyAssets walks the hand_file
 * asset folder recursively and writes each file through an AES decrypting stream. initAESCipher
 * builds that cipher from the class's key and IV constants.
 */
package com.valdelix.macrochip.sj.gps.pro.utils;

import android.content.Context;

import com.valdelix.macrochip.sdk.JNIManage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class HandRecUtils {
    /**
     * Its bytes are used directly as the AES key, so its length sets the key size.
     */
    private static final String PASSWORD_STRING = "AES_KEY_16_BYTES";
    /**
     * Its bytes form the CBC initialisation vector, which AES requires to be exactly one 16-byte
     * block.
     */
    private static final String VIPARA = "0102030405060708"; // 16 bytes

    private static final String OUT_DIR = "hand_res";

    public static void initHandFile(Context context){
        File rootDir = new File(context.getCacheDir(), OUT_DIR);
        // Files are copied when the folder is missing, empty, or lacks any name listed in the
        // asset folder; otherwise the existing copies are kept and nothing is decrypted.
        if (rootDir.exists()) {
            File[] files = rootDir.listFiles();
            if (files == null || files.length == 0) {
                copyAssets(context, "hand_file", rootDir.getPath());
            }else{
                try {
                    String[] list = context.getResources().getAssets().list("hand_file");
                    for (String file_str : list) {
                        File file = new File(rootDir, file_str);
                        if (!file.exists()) {
                            // A single missing name triggers a copy of the whole asset folder,
                            // which replaces every file, so the loop stops there.
                            copyAssets(context, "hand_file", rootDir.getPath());
                            break;
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }else{
            copyAssets(context, "hand_file", rootDir.getPath());
        }
        // The path is passed even if copying failed, since copy errors are only printed.
        JNIManage.initHandFilePath(rootDir.getAbsolutePath());
    }

    private static void copyAssets(Context context, String assetDir, String destDir) {
        String[] files;
        try {
            files = context.getResources().getAssets().list(assetDir);
        } catch (IOException e1) {
            // If the asset folder cannot be listed, nothing is copied and no error reaches the
            // caller.
            return;
        }

        File mWorkingPath = new File(destDir);
        if (!mWorkingPath.exists()) {
            mWorkingPath.mkdirs();
        }

        for (String file : files) {
            try {
                // Names with a dot are treated as files; names without one are treated as
                // sub-folders and copied recursively into a matching sub-directory.
                if (file.contains(".")) {
                    File outFile = new File(mWorkingPath, file);
                    // Any existing output is deleted first, so a fresh decryption replaces it.
                    if (outFile.exists())
                        outFile.delete();
                    InputStream in = null;
                    if (assetDir.length() != 0)
                        in = context.getAssets().open(assetDir + "/" + file);
                    else
                        in = context.getAssets().open(file);

                    OutputStream out = null;
                    try {
                        // Each file gets its own cipher, initialised with the same key and IV;
                        // initAESCipher returns null if setup throws.
                        Cipher cipher = initAESCipher(PASSWORD_STRING, Cipher.DECRYPT_MODE);
                        out = new FileOutputStream(outFile);
                        CipherOutputStream cipherOutputStream = new CipherOutputStream(out, cipher);

                        // Transfer bytes from in to out
                        byte[] buf = new byte[1024];
                        int len;
                        while ((len = in.read(buf)) > 0) {
                            cipherOutputStream.write(buf, 0, len);
                        }

                        cipherOutputStream.flush();
                        // Closing the cipher stream finishes the last block and strips the PKCS5
                        // padding, so the end of the file is written only after this call.
                        cipherOutputStream.close();
                    } finally {
                        try {
                            // The nested finally closes the output stream even if closing the
                            // input throws.
                            in.close();
                        } finally {
                            if (out != null)
                                out.close();
                        }
                    }
                } else {
                    if (assetDir.length() == 0)
                        copyAssets(context, file, new File(destDir, file).getPath());
                    else
                        copyAssets(context, assetDir + "/" + file, new File(destDir, file).getPath());
                }
            } catch (FileNotFoundException fnfe1) {
                fnfe1.printStackTrace();
            } catch (IOException ioException) {
                ioException.printStackTrace();
            }
        }
    }
    /**
     * Builds an AES/CBC/PKCS5Padding cipher in the given mode from the key string's bytes and the
     * VIPARA bytes; any setup exception is printed and null is returned.
     */
    private static Cipher initAESCipher(String key, int cipherMode) {
        Cipher cipher = null;
        try {
            IvParameterSpec ivSpec = new IvParameterSpec(VIPARA.getBytes());
            SecretKeySpec secretKeySpec = new SecretKeySpec(key.getBytes(), "AES");

            cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(cipherMode, secretKeySpec, ivSpec);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        }
        return cipher;
    }
}
