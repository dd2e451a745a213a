/*
 * Defines the request contract: request starts the call, and the listener receives either
 * onSuccess with the requestor itself or onFailed with an error code.
 */
package com.zendalin;

/**
 * A request to the content server; its outcome reaches the listener on the main thread.
 */
public abstract class AbstractRequestor implements IRequestErrorCode {

	public interface OnRequestListener {
		public void onSuccess(AbstractRequestor requestor);

		/**
		 * @param errorCode one of {@link IRequestErrorCode}
		 */
		public void onFailed(AbstractRequestor requestor, int errorCode);
	}

	public interface OnCacheLoadListener {
		public void onCacheLoaded(AbstractRequestor requestor);
	}

	public abstract void request(OnRequestListener listener);
}
