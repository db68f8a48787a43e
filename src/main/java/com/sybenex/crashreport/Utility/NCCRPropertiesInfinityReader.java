/*
 * Polls the collect server without end for this app's properties and hands each parsed JSON object
 * to the crash reporter's UpdateServerProperties. The request path is collectServerUrl followed by
 * /cr/v1.0/, the app ID and :1/properties. A null response, a parse error or JSON that is not an
 * object is skipped until the next pass.
 */
package com.sybenex.crashreport.Utility;

import com.sybenex.crashreport.NCCrashReporter;

import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

public class NCCRPropertiesInfinityReader implements Runnable{
	
	private String collectServerUrl;
	private String appID;
	private NCCrashReporter crashReporter;
	
	public NCCRPropertiesInfinityReader(NCCrashReporter crashReporter, String collectServerUrl, String appID)
	{
		this.crashReporter = crashReporter;
		this.collectServerUrl = collectServerUrl;
		this.appID = appID;
	}
	
	@Override
	public void run() {
		while(true)
		{
	        try
	        {
		    	String response = HttpClientUtil.getInputStream(collectServerUrl + "/cr/v1.0/" + appID + ":1/properties");
			    if(response != null)
		    	{
					JsonElement result = JsonParser.parseString(response);
					
					if(result != null)
						crashReporter.UpdateServerProperties(result.getAsJsonObject());
					
				}
			} catch (JsonParseException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
	        
	        // poll again after 30 minutes, also after a failed attempt
	        try {
				Thread.sleep(1800000);
			} catch (InterruptedException e) {
				// An interruption is only printed and the loop goes on, so interrupting this
				// thread does not stop it.
				e.printStackTrace();
			}
		}
	}
}
