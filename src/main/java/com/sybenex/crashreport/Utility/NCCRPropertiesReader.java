/*
 * Fetches this app's properties once from the /cr/v1.0/<appID>:1/properties path on the collect
 * server and passes the parsed JSON object to UpdateServerProperties. A null response does
 * nothing; malformed JSON, JSON that is not an object and any other exception are printed and
 * dropped.
 */
package com.sybenex.crashreport.Utility;

import com.sybenex.crashreport.NCCrashReporter;

import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

public class NCCRPropertiesReader implements Runnable{
	
	private String collectServerUrl;
	private String appID;
	private NCCrashReporter crashReporter;
	
	public NCCRPropertiesReader(String collectServerUrl, String appID, NCCrashReporter crashReporter)
	{
		this.collectServerUrl = collectServerUrl;
		this.appID = appID;
		this.crashReporter = crashReporter;
	}
	
	@Override
	public void run() {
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
	}

}
