/*
 * Handles uncaught exceptions by recording the crash with its chain of causes. It then closes
 * every open transaction as failed, linked to the crash's error hash. Next it notifies an optional
 * callback. Last, it hands the exception to the handler it wraps, so crash data is saved before
 * that handler runs.
 */
package com.veltevio.xsj.crasheye.exception;

import com.veltevio.xsj.crasheye.ActionError;
import com.veltevio.xsj.crasheye.ActionTransactionStop;
import com.veltevio.xsj.crasheye.AsyncDataSaver;
import com.veltevio.xsj.crasheye.Crasheye;
import com.veltevio.xsj.crasheye.EnumActionType;
import com.veltevio.xsj.crasheye.EnumExceptionType;
import com.veltevio.xsj.crasheye.Properties;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Iterator;
import java.util.Map;

public class ExceptionHandler implements Thread.UncaughtExceptionHandler {

	/**
	 * The handler that was in place before; every crash is forwarded to it once recording is done.
	 */
	private Thread.UncaughtExceptionHandler defaultExceptionHandler;

	public ExceptionHandler(Thread.UncaughtExceptionHandler uncaughtExceptionHandler) {
		defaultExceptionHandler = uncaughtExceptionHandler;
	}

	@Override
	public void uncaughtException(Thread t, Throwable e) {


		final Writer result = new StringWriter();
		final PrintWriter printWriter = new PrintWriter(result);
		Throwable th = e;

		// Each throwable in the cause chain is printed in turn into one string, outermost first.
		while (th != null) {

			th.printStackTrace(printWriter);
			th = th.getCause();

		}

		ActionError crashData = new ActionError(EnumActionType.error,result.toString(), EnumExceptionType.UNHANDLED, null);

		// Entries with a non-null value get a failure record, and every entry is removed either
		// way, so the map is empty once the loop ends.
		Iterator it = Properties.transactionsDatabase.entrySet().iterator();
		while (it.hasNext()) {

			Map.Entry pair = (Map.Entry) it.next();
			if (pair.getValue() != null) {

				// The key prefix is stripped to recover the transaction name, for example
				// "TStart:name:login" becomes "login".
				ActionTransactionStop transactionStop = ActionTransactionStop.createTransactionFail(pair.getKey().toString().replace("TStart:name:", ""), crashData.getErrorHash(), null);
				transactionStop.save(new AsyncDataSaver());
			}

			it.remove();
		}

		crashData.save(null);

		if (Crasheye.crasheyeCallback != null) {
			// The callback receives the original throwable wrapped in a new Exception.
			Crasheye.crasheyeCallback.lastBreath(new Exception(e));
		}
		defaultExceptionHandler.uncaughtException(t, e);

	}

}
