package com.sybenex.crashreport.Net;

import android.os.Build;

import com.sybenex.crashreport.Collector.NCCRCollector;
import com.sybenex.crashreport.Config;
import com.sybenex.crashreport.NCCRLogManager;
import com.sybenex.crashreport.NCCrashReporter;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ingroup NCCrashReport_Android_Net
 * Network monitoring for NCCrashReport, controlled by NCCrashReporter.
 * Installs NCCRSSLSocketFactory as the default HTTPS socket factory
 * to intercept and log HTTP traffic.
 */
public class NCCRNetworkMonitor 
{
	private boolean isWifiConnected = false;
	private List<String> carrierList;
	private String netMonitorFileName;
	private SSLSocketFactory orgFactory;
	private NCCRSSLSocketFactory factory;
	private ConcurrentLinkedQueue<NCCRSocketStatistics> socketStatQue;
	private NCCrashReporter crashReporter;
	
	private JSONObject objSystem = new JSONObject();
	
	private AutoSendNetMonitorData autoSendNetMonitorData = null;
	private Thread autoSendThread = null;
	
	private String versionName = "";
	private String versionCode = "";
	
	private List<NCCRSocketStatistics> collectedSocketStats = null;
	
    /**
     * Runs on the scheduler thread. It processes queued data at once, then sleeps for interval
     * milliseconds, and repeats until interrupted.
     */
    public class AutoSendNetMonitorData implements Runnable 
    {
		long interval;
		
	    public AutoSendNetMonitorData(long interval)
        {
			this.interval = interval;
        }
      
        @Override
        public void run() 
        {
            while(true)
            {
	          try
	          {
	        	  ProcessNetMonitorData();
	        	  Thread.sleep(interval); // milliseconds
	          } 
	          catch( InterruptedException e)
	          {
	        	  // Only an interrupt ends the loop. An interrupt that arrives while
	        	  // ProcessNetMonitorData runs only sets the flag, so the following sleep throws
	        	  // at once.
	        	  break;
	          }
            }
        }
    }
    
	public NCCRNetworkMonitor(NCCrashReporter crashReporter)
	{
		this.crashReporter = crashReporter;
	}
	
	/**
	 * Adds a copy of a network log entry to the queue.
	 * Entries without url, method or timestamps are ignored.
	 * Once 200 entries are queued, the collected data is processed.
	 * 
	 * @param socketStats
	 * @return false if the monitor is not initialized, the entry is null or copying fails
	 */
	public boolean AddNetworkLog(NCCRSocketStatistics socketStats)
	{
		// socketStatQue is created only in Initialize, so null here means the monitor is not
		// initialized.
		if ( socketStatQue == null )
			return false;
		
		if ( socketStats == null )
			return false;
		
		
		// Incomplete entries are dropped but still return true, so they don't count as a failure.
		// _collectRequest applies the same filter.
		if (    socketStats.url == null || 
				socketStats.url.length() == 0 ||
				socketStats.httpMethod == null ||
				socketStats.httpMethod.length() == 0 ||
				socketStats.requestStartTime == null ||
				socketStats.requestStartTime.length() == 0 ||
				socketStats.responseEndTime == null ||
				socketStats.responseEndTime.length() == 0  
		   )
			return true; 
		
		 
		// The fields are copied into a new object, so later changes to the caller's instance don't
		// alter the queued entry.
		NCCRSocketStatistics newSocketStat = new NCCRSocketStatistics();
		try
		{
			newSocketStat.url = socketStats.url;
			newSocketStat.httpMethod = socketStats.httpMethod;
			newSocketStat.httpStatusCode = socketStats.httpStatusCode;
			newSocketStat.responseContentType = socketStats.responseContentType;
			newSocketStat.requestStartTime = socketStats.requestStartTime;
			newSocketStat.responseEndTime = socketStats.responseEndTime;
			newSocketStat.dataOutBytes = socketStats.dataOutBytes;
			newSocketStat.dataInBytes = socketStats.dataInBytes;
			
			socketStatQue.add(newSocketStat);
			
			// The flush runs on the thread that adds the entry. The queue is cleared only when
			// SaveNetMonitorData gets past its checks, so while saving is refused every later add
			// retries the flush.
			if ( socketStatQue.size() >= 200 )
				ProcessNetMonitorData();
			
			return true;
			
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return false;
		
	}
	

	/**
	 * Initializes the network monitor, installs the monitoring SSL socket factory
	 * and starts the scheduler.
	 * 
	 * @param fileDir directory of the network monitoring report file
	 * @param versionName
	 * @param versionCode
	 * @param carrierList
	 * @param isWifiConnected
	 * @return true on success
	 */
	public boolean Initialize(String fileDir, String versionName, String versionCode, List<String> carrierList, boolean isWifiConnected)
	{
		if ( fileDir == null )
		{
			return false;
		}
		
		// A non-null factory means the monitor is already initialized. A second call fails and
		// leaves the installed default as it is.
		if ( factory != null )
		{
			return false;
		}
		
		try
		{
			// This wraps the platform default SSLSocketFactory rather than the current
			// HttpsURLConnection default, so a factory set there earlier is not wrapped.
			factory = new NCCRSSLSocketFactory((SSLSocketFactory) SSLSocketFactory.getDefault(), crashReporter);
			
			// The current HttpsURLConnection default is kept so Terminate and finalize can restore
			// it.
			orgFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
			if ( orgFactory == null )
				return false;
			
			HttpsURLConnection.setDefaultSSLSocketFactory(factory);
			socketStatQue = new ConcurrentLinkedQueue<NCCRSocketStatistics> ();
			
		} catch (Exception e) 
		{
			e.printStackTrace();
			return false;
		}

		this.versionName = versionName;
		this.versionCode = versionCode;
		// The file name is fixed, so each save replaces the previous report.
		this.netMonitorFileName = fileDir + "/NetMonitor.netrp";
		this.carrierList = carrierList;
		this.isWifiConnected = isWifiConnected;
		
		StartScheduler();
		
		return true;
	}
	
	
	/**
	 * Stops the periodic network monitor scheduler.
	 */
	public void Pause()
	{
		StopScheduler();
		// With factory cleared, SaveNetMonitorData refuses to save and Resume installs a new
		// wrapper. The old wrapper stays the HttpsURLConnection default until then.
		factory = null;
	}
	
	/**
	 * Saves the collected monitor data to a file and, if saved,
	 * sends the stored report files.
	 */
	public void ProcessNetMonitorData()
	{
		// Stored files are sent only when this call wrote a new report.
		if ( !SaveNetMonitorData() )
			return;
		
		crashReporter.SendStoredReportFiles();
	}
	
	/**
	 * Resumes the periodic network monitor scheduler,
	 * reinstalling the monitoring SSL socket factory if needed.
	 */
	public void Resume()
	{
		try 
		{
			if ( factory == null )
			{
				factory = new NCCRSSLSocketFactory((SSLSocketFactory) SSLSocketFactory.getDefault(), crashReporter);
				HttpsURLConnection.setDefaultSSLSocketFactory(factory);
			}
			
			StartScheduler();
			
		} catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Saves the log collected by the network monitor to a file,
	 * based on _collectRequest().
	 * 
	 * @return true if the file was written
	 */
	public boolean SaveNetMonitorData()
	{
		if ( factory == null )
		{
			return false;
		}
		
		
		if ( socketStatQue == null )
			return false;
		
		// A single queued entry produces no report. It waits for the next run.
		if ( socketStatQue.size()  < 2)
			return false;
		
		if (!crashReporter.IsEnableNetMonitor())
		{
			return false;
		}
		
		
		JSONArray arrRequests = _collectRequest();
		if ( arrRequests == null )
			return false;
		
		if ( arrRequests.length() == 0 )
			return false;
		
		// The collected entries are removed before the file is written, so a failed write does not
		// keep these entries for another try.
		if ( collectedSocketStats != null )
			socketStatQue.removeAll(collectedSocketStats);
		else
			socketStatQue.clear();
			
        // Collect the system information once and reuse it afterwards
        if ( objSystem == null || objSystem.length() == 0 )
        {
        	// The system object is built once and reused for every later report. Fields such as
        	// the Wi-Fi state therefore reflect the first save.
        	objSystem = _collectSystem();
        	
        	if ( objSystem == null )
        		return false;
        }
        	
        
        // Make JSON object for network monitor data
        JSONObject jsonObj = new JSONObject();
        
            // A JSONException here is only logged. The file is still written with whatever keys
            // were added.
            try {
                jsonObj.put("system", objSystem);
                
                jsonObj.put("network_requests", arrRequests);
            }
            catch (JSONException e) 
            {
                e.printStackTrace();
            }
        
           
        // Save a network monitor report file locally before send to the server 
        try
        {
            FileOutputStream outStream;
            OutputStreamWriter writerStream;
            BufferedWriter bufferedWriter;
            
            // FileOutputStream opened without append mode replaces the file's contents.
            outStream = new FileOutputStream(netMonitorFileName);
            try
            {
                writerStream = new OutputStreamWriter(outStream, "utf-8");
                bufferedWriter = new BufferedWriter(writerStream);
                bufferedWriter.write(jsonObj.toString());
                bufferedWriter.flush();
                bufferedWriter.close();
            }
            finally
            {
                outStream.close();
            }
        }
        catch(IOException e)
        {
        	NCCRLogManager.e("Network monitoring \ubcf4\uace0\uc11c \ud30c\uc77c \uc0dd\uc131\uc5d0 \uc2e4\ud328\ud558\uc600\uc2b5\ub2c8\ub2e4.");
            return false;
        }
        catch(Exception e)
        {
        	NCCRLogManager.e("SaveNetMonitorData : \ucc98\ub9ac\ud558\uc9c0 \uc54a\uc740 \uc608\uc678\uac00 \ubc1c\uc0dd\ud558\uc600\uc2b5\ub2c8\ub2e4");
        	return false;
        }
            
		
		
		return true;
	}
	


	/**
	 * Starts the thread that periodically processes the network monitor data.
	 */
	public void StartScheduler()
	{
		if ( autoSendNetMonitorData != null )
		{
			autoSendNetMonitorData = null;
		}
		
		if ( autoSendThread != null )
		{
			autoSendThread = null;
		}
		
		// The new thread processes queued data immediately, then waits
		// Config.NCCFG_SEND_NETWORKMONITOR_INTERVAL milliseconds between runs.
		autoSendNetMonitorData = new AutoSendNetMonitorData(Config.NCCFG_SEND_NETWORKMONITOR_INTERVAL);
		autoSendThread = new Thread(autoSendNetMonitorData);
		autoSendThread.start();
	}
	
	/**
	 * Stops the scheduler thread.
	 */
	public void StopScheduler()
	{
		if ( autoSendThread != null )
		{
			// Interrupt only signals the thread. It stops at its next sleep, which may come after
			// a ProcessNetMonitorData call finishes.
			autoSendThread.interrupt();
		}
		
		autoSendThread = null;
	}
	
	/**
	 * Terminates NCCRNetworkMonitor (restores the original SSL factory and stops the scheduler thread).
	 */
	public void Terminate()
	{
		NCCRLogManager.e("NCCRNetworkMonitor Terminate() !!!");
		
		// orgFactory stays null if Initialize did not reach that point. In that case the current
		// default is left in place.
		if ( orgFactory != null)
		{
			HttpsURLConnection.setDefaultSSLSocketFactory(orgFactory);
		}
		
		StopScheduler();
	}

	/**
	 * Restores the original SSL factory and stops the scheduler thread on finalization.
	 */
	@Override
	protected void finalize() throws Throwable 
	{
		if ( orgFactory != null)
		{
			HttpsURLConnection.setDefaultSSLSocketFactory(orgFactory);
		}
		
		StopScheduler();
	}

	
	/**
	 * Logged request data for the network monitoring report file.
	 * @return JSONArray of the network logs, or null if not initialized
	 */
	protected JSONArray _collectRequest()
	{
		if ( socketStatQue == null )
		{
			return null;
		}
		
		// The snapshot gives the loop a fixed set of entries while other threads keep adding to
		// the live queue.
		CopyOnWriteArrayList<NCCRSocketStatistics> copiedSocketStatQue = new CopyOnWriteArrayList<NCCRSocketStatistics>(socketStatQue);
		collectedSocketStats = copiedSocketStatQue;
		JSONArray jsonarrMonitorData = new JSONArray();
		
		for (NCCRSocketStatistics socketStats : copiedSocketStatQue) 
		{
			// GetNetworkStatQue exposes the live queue, so entries added there bypass
			// AddNetworkLog and are checked here instead.
			if (    socketStats.url == null || 
					socketStats.url.length() == 0 ||
					socketStats.httpMethod == null ||
					socketStats.httpMethod.length() == 0 ||
					socketStats.requestStartTime == null ||
					socketStats.requestStartTime.length() == 0 ||
					socketStats.responseEndTime == null ||
					socketStats.responseEndTime.length() == 0  
			   )
				continue; 
			
	            
			try 
			{
				JSONObject jsonSocketStats = new JSONObject();
				
			    jsonSocketStats.put("url", socketStats.url);
			    jsonSocketStats.put("httpMethod", socketStats.httpMethod);
			    jsonSocketStats.put("httpStatusCode", socketStats.httpStatusCode);
			    jsonSocketStats.put("requestStartTime", socketStats.requestStartTime);
			    jsonSocketStats.put("responseEndTime", socketStats.responseEndTime);
			    jsonSocketStats.put("responseContentType", socketStats.responseContentType);
			    jsonSocketStats.put("dataOutBytes", socketStats.dataOutBytes);
			    jsonSocketStats.put("dataInBytes", socketStats.dataInBytes);
			    
			    jsonarrMonitorData.put(jsonSocketStats);
				
			} 
			catch ( JSONException e) 
			{
				// Only the entry that failed is skipped. The rest are still reported.
				e.printStackTrace();
				continue;
			}
			
        }	
		
		return jsonarrMonitorData;		
	}
	
	/**
	 * System information for the network monitoring report file.
	 * @return system information JSONObject, or null on failure
	 */
	protected JSONObject _collectSystem() 
	{
		JSONObject jsonobjSystemInfo = new JSONObject();
        try 
        {
        	jsonobjSystemInfo.put("appId", Config.appID);
        	jsonobjSystemInfo.put("appVersion", this.versionName);
        	jsonobjSystemInfo.put("appBuild", this.versionCode);
        	jsonobjSystemInfo.put("deviceId", NCCRCollector.GetDeviceID());
        
        	jsonobjSystemInfo.put("osName", "android");
        	jsonobjSystemInfo.put("osVersion", Build.VERSION.RELEASE);
        	jsonobjSystemInfo.put("osLocale", Locale.getDefault().toString());
        	jsonobjSystemInfo.put("device", Build.MODEL);
        	jsonobjSystemInfo.put("vmType", this.crashReporter.GetVMName());
        	jsonobjSystemInfo.put("networkCarriers" , new JSONArray(carrierList));
        	jsonobjSystemInfo.put("isWifiEnabled", isWifiConnected);
            
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        
        return jsonobjSystemInfo; 
	}
	
	/**
	 * Thread-safe queue of the collected network logs.
	 * @return queue of NCCRSocketStatistics
	 */
	public ConcurrentLinkedQueue<NCCRSocketStatistics> GetNetworkStatQue()
	{
		return this.socketStatQue;
	}

}
