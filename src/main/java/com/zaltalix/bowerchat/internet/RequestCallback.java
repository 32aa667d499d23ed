/*
 * Receives the outcome of a request: a wrapped response when it completes, or a bare error signal.
 */
package com.zaltalix.bowerchat.internet;

public interface RequestCallback {
	
	public void onReqestComplete(AHttpResponse aHttpRes);
	
	public  void onReqestError();

}
