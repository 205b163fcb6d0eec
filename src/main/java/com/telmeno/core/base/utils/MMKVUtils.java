/*
 * Opens MMKV stores whose IDs carry a per-process prefix: a process whose name contains a decoded
 * marker gets a prefix derived from its name, while other processes use the bare ID.
 */
package com.telmeno.core.base.utils;

import com.blankj.utilcode.util.ProcessUtils;
import com.tencent.mmkv.MMKV;

public class MMKVUtils {
    /**
     * Null means not yet resolved; the empty value means no prefix. It is computed once and
     * reused.
     */
    private static String processPrefix;
    private static void resolveProcessPrefix(){
        if(processPrefix != null){
            return;
        }

        String processName = ProcessUtils.getCurrentProcessName();
        if(!processName.contains(unnamed.StringDecoder.decode(""))){
            processPrefix = "";
            return;
        }

        // replaceAll treats its first argument as a regular expression.
        processPrefix = processName.replaceAll(unnamed.StringDecoder.decode(""), unnamed.StringDecoder.decode("")) + unnamed.StringDecoder.decode("");
    }

    public static MMKV mmkvWithID(String mmapID){
        resolveProcessPrefix();
        return MMKV.mmkvWithID(processPrefix + mmapID);
    }
}
