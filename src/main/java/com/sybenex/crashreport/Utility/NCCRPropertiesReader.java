package com.sybenex.crashreport.Utility;

import com.sybenex.crashreport.NCCrashReporter;

import l3.j_2;
import l3.n_2;
import l3.o_2;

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
	    	// Same endpoint as NCCRPropertiesInfinityReader.
	    	String response = HttpClientUtil.getInputStream(collectServerUrl + "/cr/v1.0/" + appID + ":1/properties");
		    if(response != null)
	    	{
				j_2 result = o_2.c(response);
				
				if(result != null)
					crashReporter.UpdateServerProperties(result.e());
				
			}
		} catch (n_2 e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
