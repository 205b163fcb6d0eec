/*
 * Returns one device ID per process, cached in a volatile field and persisted as "name, separator,
 * value" lines in a file under external storage. On the first call it reads that file under a
 * class lock; if no line for the given field yields a value, it asks Machine for the device's ID
 * and appends a new line. The cache ignores fieldName after the first success, so every later call
 * returns the value found for the first field asked.
 */
package com.telmeno.core.base.utils.device;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class AndroidIdUtils {
    /**
     * Used with String.split, so it is read as a regular expression.
     */
    private static final String fieldSeparator = unnamed.StringDecoder.decode("");

    private static String androidIdFilePath;

    private static volatile String androidId;

    public static String getAndroidId(Context context, String fieldName){
        if(androidIdFilePath == null){
            androidIdFilePath = Environment.getExternalStorageDirectory().toString() + unnamed.StringDecoder.decode("") + unnamed.StringDecoder.decode("") + unnamed.StringDecoder.decode("");
        }
        if(androidId == null) {
            synchronized (AndroidIdUtils.class) {
                // Double-checked locking: the volatile read outside the lock avoids synchronising
                // once the ID is set, and the second check stops two threads from both reading and
                // appending.
                if (androidId == null) {
                    File configFile = new File(androidIdFilePath);
                    if (!configFile.exists()) {
                        configFile.getParentFile().mkdirs();
                        try {
                            // A failed create is ignored; the reader below then throws, that is
                            // swallowed too, and the ID comes from the device instead.
                            configFile.createNewFile();
                        } catch (IOException e) {
                        }
                    }
                    try (BufferedReader br =  new BufferedReader(new FileReader(configFile))){
                        String st;
                        while ((st = br.readLine()) != null) {
                            // startsWith matches prefixes, so the field "id" also matches a line
                            // starting "idx". Every matching line is scanned and the last one with
                            // a value wins; for example, "id<sep>123<sep>x" sets the ID to "123".
                            if(st.startsWith(fieldName)){
                                String[] vs = st.split(fieldSeparator);
                                if(vs.length >= 2){
                                    androidId = vs[1];
                                }
                            }
                        }
                        
                    } catch (Exception e) {
                    }
                    if(TextUtils.isEmpty(androidId)){
                        androidId = Machine.getDeviceAndroidId(context);
                                
                        try(
                                BufferedWriter bf = new BufferedWriter(new FileWriter(configFile, true))
                        ) {
                            // The newline goes first so the appended entry starts on its own line
                            // even when the file lacks a trailing newline.
                            bf.newLine();
                            bf.write(fieldName + fieldSeparator + androidId);
                            bf.flush();
                        }catch (Exception e){
                            
                        }
                    }
                }
            }
        }

        return androidId;

    }
}
