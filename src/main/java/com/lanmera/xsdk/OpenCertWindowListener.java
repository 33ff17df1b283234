/*
 * Callback interface receiving an OpenCertWindowMessage when the certification window step ends.
 */
package com.lanmera.xsdk;

public interface OpenCertWindowListener {
    void onOpenCertWindowFinish(OpenCertWindowMessage openCertWindowMessage);
}
