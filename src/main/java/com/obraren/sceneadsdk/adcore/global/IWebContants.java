/*
 * Groups a URL constant under a nested interface, decoded once when the interface is initialized.
 */
package com.obraren.sceneadsdk.adcore.global;

import strings.codec.runtime.StringDecoder;

public interface IWebContants {

    interface URL{

        String SIGN_FULI = StringDecoder.decode("");

    }

}
