package com.evvenix.support.component.volley;

import com.evvenix.support.component.volley.callback.ResponseCallback;

/**
 * @package com.evvenix.support.component.volley
 * @description 封装了请求成功与失败的信息
 */
public class VolleyResponse<T> {
	/**
	 * Set by code outside this class; a fresh response always starts as not intermediate.
	 */
	public boolean intermediate = false;
	/**
	 * Callback interface for delivering parsed responses.
	 */
	public interface ResponseListener<T> {
		void onStart();
		/**
		 * Called when a response is received.
		 */
		void onResponse(T response);
	}

	/**
	 * Callback interface for delivering error responses.
	 */
	public interface ErrorListener {
		/**
		 * Called when an error has occurred.
		 */
		void onErrorResponse(VolleyError error);
	}

	/**
	 * Returns a successful response containing the parsed result.
	 */
	public static <T> VolleyResponse<T> success(T result,ResponseCallback responseListener) {
		// The callback travels with the result so delivery can hand the parsed value to it.
		return new VolleyResponse<T>(result,responseListener);
	}

	/**
	 * Returns a failed response containing the given error.
	 */
	public static <T> VolleyResponse<T> failure(VolleyError error) {
		// A failure carries no result and no callback, only the error.
		return new VolleyResponse<T>(error);
	}

	/** Parsed response, or null in the case of error. */
	public final T result;
	/** Callback of response delivery. */
	public final ResponseCallback listener;
	/** Detailed error information, or null on success. */
	public final VolleyError error;

	/** Returns whether this response is considered successful. */
	public boolean isSuccess() {
		// Success is judged only by the absence of an error, so a success holding a null result
		// still counts as successful.
		return error == null;
	}

	private VolleyResponse(T result,ResponseCallback responseListener) {
		this.result = result;
		this.listener=responseListener;
		this.error = null;
	}

	/**
	 * Passing a null error here would make the response report success.
	 */
	private VolleyResponse(VolleyError error) {
		this.result = null;
		this.listener=null;
		this.error = error;
	}
}
