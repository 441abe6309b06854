/*
 * Abstract callbacks a subclass implements: each SyncEntity's start, its finish with a success
 * flag, and its progress as current of length, plus an overall finish.
 */
package com.alsatix.salestool.service;

public abstract class SyncServiceResponseHandler {

	public abstract void onStartOperation(SyncEntity syncEntity);

	public abstract void onFinishOperation(SyncEntity syncEntity,
			Boolean success);

	public abstract void onProgress(SyncEntity syncEntity, int current,
			int length);

	public abstract void onFinish();

}
