/*
 * Holds remote settings as nullable boxed fields; only the three action fields start with a value,
 * -1, instead of null.
 */
package com.veltevio.xsj.crasheye;

class RemoteSettingsData {

	protected Integer sessionTime;

	protected Integer eventLevel;

	protected String hashCode;

	protected Boolean netMonitoring;

	protected Integer logLevel;

	protected String devSettings;

	protected Integer actionSpan = -1;
	protected Integer actionCounts = -1;
	protected Integer actionHost = -1;
}
