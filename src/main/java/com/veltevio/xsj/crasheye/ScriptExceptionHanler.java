/*
 * Sends script error reports through a new NetSender, throttled by a shared map from the MD5 of
 * title plus stacktrace to the time that digest was last reported. logScriptException is
 * synchronized, so only one caller reads and prunes the map at a time.
 */
package com.veltevio.xsj.crasheye;

import android.text.TextUtils;

import com.veltevio.xsj.crasheye.util.Utils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ScriptExceptionHanler {

	/**
	 * Values are times from Utils.getTimeForLong, compared against the 600000 threshold.
	 */
	private static HashMap<String, Long> exceptions = new HashMap<String, Long>();

	public static synchronized void logScriptException(String errorTitle, String stacktrace, String language) {
		if (!isSendReport(errorTitle + stacktrace)) {
			return;
		}
		ActionScriptError error = new ActionScriptError(errorTitle, stacktrace, language, 1, null);
		NetSender sender = new NetSender();
		error.send(sender, true);
	}

	// Reports the same exception at most once every ten minutes
	private static boolean isSendReport(String exMessage) {
		if (TextUtils.isEmpty(exMessage)) {
			return false;
		}
		String md5ExMessage;
		try {
			md5ExMessage = Utils.MD5(exMessage);
		} catch (Exception e) {
			// A hashing failure drops the report instead of sending it unthrottled.
			return false;
		}
		// Expired entries for other digests are removed while scanning, but a match returns at
		// once, so later entries wait for another call.
		for (Iterator<Map.Entry<String, Long>> iterator = exceptions.entrySet().iterator(); iterator.hasNext();) {
			Map.Entry<String, Long> entry = iterator.next();
			if (entry.getKey().equals(md5ExMessage)) {
				if (Utils.getTimeForLong() - entry.getValue() >= 600000L) {
					entry.setValue(Utils.getTimeForLong());
					return true;
				} else {
					return false;
				}
			} else if (Utils.getTimeForLong() - entry.getValue() >= 600000L) {
				iterator.remove();
			}
		}
		exceptions.put(md5ExMessage, Utils.getTimeForLong());
		return true;
	}
}
