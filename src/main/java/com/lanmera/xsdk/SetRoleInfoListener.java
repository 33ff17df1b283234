/*
 * Callback interface receiving the SetRoleInfoMessage with which setRoleInfo reports its result.
 */
package com.lanmera.xsdk;

public interface SetRoleInfoListener {
    void onSetRoleInfoCallback(SetRoleInfoMessage setRoleInfoMessage);
}
