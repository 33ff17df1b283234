/*
 * Two-way callback: onSuccess gets a return code and a JSON object, onFailure gets nothing.
 */
package com.lanmera.https.base;

import org.json.JSONObject;

public interface IProtoRequestListener {
	void onSuccess(int retcode, JSONObject functionRes);
	void onFailure();
}
