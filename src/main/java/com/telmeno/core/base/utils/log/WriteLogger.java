/*
 * Appends text to a file in the app's external files area on a background I/O thread, looking up
 * the Application through ModuleService at write time. The file name is fixed per instance in the
 * constructor and defaults to a decoded name when none is given. A file past 256 MiB is deleted
 * before the next append, so it restarts small.
 */
package com.telmeno.core.base.utils.log;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.telmeno.core.base.services.IModuleSceneAdService;
import com.telmeno.core.base.services.ModuleService;
import com.telmeno.core.base.utils.FileUtil;

import java.io.File;

import unnamed.StringDecoder;

public class WriteLogger {
    private final String fileName;
    private static final String defaultString = StringDecoder.decode("");
    WriteLogger(@Nullable String fileName){
        // Null and empty names both take the default.
        if (TextUtils.isEmpty(fileName)) {
            this.fileName = StringDecoder.decode("");
        } else {
            this.fileName = fileName;
        }

    }

    public void writeContent(String message){
        // The write is queued on the IO pool and the method returns at once; the callbacks are
        // empty, so the caller is never told of failures.
        ThreadUtils.executeByIo(new ThreadUtils.Task<Object>() {
            @Override
            public Object doInBackground() throws Throwable {
                Context context = ModuleService.getService(IModuleSceneAdService.class).getApplication();
                // Without an Application there is nowhere to write, so the message is dropped.
                if (null == context) {
                    return null;
                }
                File fileDir = context.getExternalFilesDir(StringDecoder.decode(""));
                File file = new File(fileDir, fileName);
                long size = FileUtil.getFileSize(file);
                if (file.exists()) {
                    // 1024 * 1024 * 256 is 268,435,456 bytes. The size is measured before
                    // deletion, and the new message then starts a fresh file.
                    if (size > 1024 * 1024 * 256) {
                        FileUtil.deleteFile(file.getPath());
                    }
                }
                // true appends instead of overwriting; each message gets a trailing newline.
                FileIOUtils.writeFileFromString(file, message + '\n', true);

                return null;
            }

            @Override
            public void onSuccess(Object result) {

            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onFail(Throwable t) {

            }
        });
    }
}
