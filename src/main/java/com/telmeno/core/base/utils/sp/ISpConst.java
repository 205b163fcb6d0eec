/*
 * Groups shared-preference file names and key names as nested constants: one group for web values
 * and one for common app values such as the first launch time.
 */
package com.telmeno.core.base.utils.sp;

import unnamed.StringDecoder;

public interface ISpConst {
    interface Web{
        String NAME =StringDecoder.decode("");
        interface KEY {
            String WEB_KEY_VALUE = StringDecoder.decode("");
        }
    }


    interface Other {
        String NAME_COMMON = StringDecoder.decode("");
        interface KEY {

            String KEY_APP_FIRST_LAUNCH_TIME = StringDecoder.decode("");
        }
    }
}
