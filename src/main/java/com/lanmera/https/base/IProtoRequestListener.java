package com.lanmera.https.base;

import org.json.JSONObject;

public interface IProtoRequestListener {
	void onSuccess(int msgType, JSONObject data);
	void onFailure();
}
