/*
 * Receives the response object after parsing or after a failed request.
 */
package com.garratia.ibu.transport;

public interface ResponseListener
{
	void onResponseHandle(ResponseBase res);
}
