/*
 * Wraps one Apache DefaultHttpClient, built once with 50-second connect and read timeouts, and
 * uses it to send GET requests and URL-encoded POST forms, returning each response body as a
 * string. Every call goes through that same client, so cookies it stores carry across requests
 * until clearCookies empties them. sendGet keeps its request, response and result in instance
 * fields. It reports failure by returning null. postData lets exceptions reach the caller.
 */
package com.zaltalix.bowerchat.internet;

import com.zaltalix.bowerchat.helper.AppLog;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class HttpRequest {

	private static final String TAG = HttpRequest.class.getSimpleName();

	HttpResponse response = null;
	HttpPost httpPost = null;
	HttpGet httpGet = null;
	DefaultHttpClient httpClient;
	HttpContext localContext;
	private String ret;
	Iterator iterator;
	Map.Entry mapEntry;

	public HttpRequest() {
		HttpParams myParams = new BasicHttpParams();
		// Both values are milliseconds: 50000 gives 50 seconds to connect and 50 seconds of
		// waiting for data on the socket.
		HttpConnectionParams.setConnectionTimeout(myParams, 50000);
		HttpConnectionParams.setSoTimeout(myParams, 50000);
		httpClient = new DefaultHttpClient(myParams);
		localContext = new BasicHttpContext();		
	}

	public void clearCookies() {
		httpClient.getCookieStore().clear();
	}

	/**
	 * Failures are logged rather than thrown. If execute fails, response stays null, getEntity
	 * then throws inside the second try, that exception is caught, and null is returned.
	 */
	public String sendGet(String url) {
		AppLog.Log(TAG, "sendGet", "****get url called:" + url);
		httpGet = new HttpGet(url);
		response = null;
		ret = null;
		try {
			response = httpClient.execute(httpGet);
		} catch (Exception e) {			
			e.printStackTrace();
		}
		try {
			ret = EntityUtils.toString(response.getEntity());
		} catch (IOException e) {
			AppLog.Log(TAG, "sendGet", e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
		}
		AppLog.Log(TAG, "sendGet", "****response from url:" + url + ">>>" + ret);
		return ret;
	}

	/**
	 * Sends the pairs as a UTF-8 form body. BasicResponseHandler returns the body as a string and
	 * throws for status codes of 300 or above. That exception, like any other failure here, goes
	 * to the caller.
	 */
	public String postData(String url, List<NameValuePair> nameValuePairs) throws Exception {
		
		AppLog.Log(TAG, "postData", "****post url called:" + url + ">>>withparams:"+nameValuePairs.toString());
        ResponseHandler<String> res = new BasicResponseHandler();
      
    			HttpPost postMethod = new HttpPost(url); 
    	        postMethod.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

    	        String response = httpClient.execute(postMethod,res);	
    	        
    	        AppLog.Log(TAG, "postData", "****response from url:" + url + ">>>"+response);
    	        return response;
		
	}


}
