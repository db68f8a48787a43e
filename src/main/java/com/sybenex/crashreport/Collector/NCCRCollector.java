/*
 * Builds JSON crash reports and run reports for an Android app and writes them as UTF-8 files,
 * keeping report inputs in fields that the setters fill and that SharedPreferences persist between
 * launches. Initialize sets the app id and dump directory and creates the DeviceCollector and the
 * crash and stack lists, so it must run before SetCrashData, SetStackData or CollectCrashInfo.
 * LoadSharedPreferences restores the device id, OS info and version strings, and
 * SaveSharedPreferences refreshes them from the running system. CollectCrashInfo chains the
 * private section builders (app, session, os, system, crash); each returns null on failure, and
 * any null aborts the whole report. The device id is static, so every instance shares it.
 */
package com.sybenex.crashreport.Collector;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.sybenex.crashreport.NCCRLogManager;
import com.sybenex.crashreport.Utility.NccrUtil;
import com.sybenex.crashreport.Utility.TimeStampUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Queue;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonIOException;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

public class NCCRCollector {
	
	/**
	 * Kind of crash payload, with a numeric code for each kind; count is a real member with code
	 * 4, so Convert(4) yields count and _collectCrashInfo handles it in its final else branch.
	 */
	public enum CRASHDATA_TYPE
	{
		DUMP(0),
		STACKTRACE(1),
		SAMPLED(2),
		OUTOFMEMORY(3),
		count(4);
		
		private final int value; 
		private CRASHDATA_TYPE(int value) { this.value = value; }

		/**
		 * Linear scan over values(): Convert(1) returns STACKTRACE, while an unmatched code such
		 * as 7 returns null, which callers must check before use.
		 */
		public static CRASHDATA_TYPE Convert(int value) 
		{
	        for (CRASHDATA_TYPE type : CRASHDATA_TYPE.values()) {
	            if (type.getValue() == value) {
	                return type;
	            }
	        }
	        return null;
	    }
		
		public int getValue() { return value; }
	} 
	
	/**
	 * Static, so it is shared across instances; empty until LoadSharedPreferences either reads
	 * "nccrPref_did" or generates a new id, and it is only stored by SaveSharedPreferences.
	 */
	private static String deviceID = "";
	
	/**
	 * Only STACKTRACE reports use this flag; every other crash type writes isHandled as false.
	 */
	private boolean isHandeld = false;
	/**
	 * If still empty when a session section is built, it is set to the current time, so the first
	 * report fixes the start time for every later report from this instance.
	 */
	private String appStartTime = "";
	private String appCrashTime = "";
	private String nccrAppID = "";
	private String dumpPath = "";
	/**
	 * Created in Initialize; SetCrashData and SetStackData clear them before adding, so each holds
	 * at most one entry.
	 */
	private List<String> crashData;
	private List<String> stackData;
	/**
	 * Gson serializes these queues as JSON arrays; they are stored by reference, so later changes
	 * by the caller show up in the next report.
	 */
	private Queue<Object> breadCrumbs;
	private Queue<Object> networkRequests;
	
	private Context appContext;
	private String vmTypeName = "";
	private DeviceCollector deviceCollector;
	
	/**
	 * Number of logcat lines to attach; zero or a negative value skips the whole logcat step,
	 * including removal of a stale logcat file.
	 */
	private int MaxLogMessageCount = 5;
	private String logcatFileName = "";
	/**
	 * Version precedence used everywhere: the *Update values (from UpdateAppVersion or stored
	 * prefs) win over the *Excute values (the package's own version saved by
	 * SaveSharedPreferences), which win over a live PackageManager lookup.
	 */
	private String appVersionUpdate = "";
	private String appBuildNumberUpdate = "";
	
	private String appVersionExcute = "";
	private String appBuildNumberExcute = "";
	
	private String osVersion = "";
	private String osLocale = "";
	

	// debug
	private String debuggingData;

	private String extraData = null;
	
	public NCCRCollector(Context context) {
		appContext = context;
	}

	/**
	 * The build number always pairs with the chosen version source: with appVersionUpdate "2.1"
	 * and an empty appBuildNumberUpdate, the result is version "2.1" and build "(undefined)" even
	 * when appBuildNumberExcute is set, whereas GetAppBuildNumber picks each field independently.
	 */
	private JsonObject _collectAppInfo() throws Exception
	{
		try
		{
			JsonObject info = new JsonObject();
			String appVersion = "";
			String appBuildNumber = "(undefined)";
			
			if(appVersionUpdate != null && appVersionUpdate.length() > 0)
			{
				appVersion = appVersionUpdate;
				if(appBuildNumberUpdate != null && appBuildNumberUpdate.length() > 0)
				{
					appBuildNumber = appBuildNumberUpdate;
				}
			}
			else if(appVersionExcute != null && appVersionExcute.length() > 0)
			{
				appVersion = appVersionExcute;
				if(appBuildNumberExcute != null && appBuildNumberExcute.length() > 0)
				{
					appBuildNumber = appBuildNumberExcute;
				}
			}
			else
			{
				// Neither stored source is set, so both fields come from the installed package;
				// either can be "" and the build number can be null.
				appVersion = GetExcuteFileVersion();
				appBuildNumber = GetExcuteFileVersionCode();
			}
			
			info.addProperty("appId", nccrAppID);
			
			info.addProperty("version", appVersion);
			info.addProperty("build", appBuildNumber);
			info.addProperty("nccrVersion", "1.0.24");

			// extraData must be JSON text; malformed input makes parseString throw
			// JsonSyntaxException, so this method returns null and the whole report is abandoned.
			if(extraData != null) {
				JsonElement element = JsonParser.parseString(extraData);
				info.add("extra", element);
			}

			return info;
		}
		catch(JsonSyntaxException e)
		{
			NCCRLogManager.e("JsonSyntaxException : JSON 데이터 입력에 실패하였습니다.");
			e.printStackTrace();
		}
		catch(JsonParseException e)
		{
			NCCRLogManager.e("JsonParseException : JSON 데이터 입력에 실패하였습니다.");
			e.printStackTrace();
		}
		catch (Exception e)
		{
			NCCRLogManager.e("_collectAppInfo : 처리하지 않은 예외가 발생하였습니다");
			e.printStackTrace();
		}
		return null;
	}	
	
	/**
	 * Fills the crash section by type: DUMP uses appCrashTime and crashData as "miniDump";
	 * STACKTRACE uses the current time, stackData and isHandeld; OUTOFMEMORY uses stackData with
	 * crashTime "-"; SAMPLED sends a one-element list holding an empty string; count gets no data
	 * field.
	 */
	private JsonObject _collectCrashInfo(CRASHDATA_TYPE type) throws Exception
	{
		try
		{
			JsonObject crash = new JsonObject();
			crash.addProperty("lastActivity", "");
			
			if(type == CRASHDATA_TYPE.DUMP)
			{
				crash.addProperty("isHandled", false);
				crash.addProperty("crashTime", appCrashTime);
				crash.addProperty("dataType", "miniDump");
				Gson gson = new Gson();
				JsonElement str = gson.toJsonTree(crashData);
				crash.add("data", str);
			}
			else if(type == CRASHDATA_TYPE.STACKTRACE)
			{
				crash.addProperty("isHandled", isHandeld);
				crash.addProperty("crashTime", TimeStampUtil.getISO8601StringForCurrentDate());
				crash.addProperty("dataType", "stacktrace");
				Gson gson = new Gson();
				JsonElement str = gson.toJsonTree(stackData);
				crash.add("data", str);
			}
			else if(type == CRASHDATA_TYPE.OUTOFMEMORY)
			{
				crash.addProperty("isHandled", false);
				crash.addProperty("crashTime", "-");
				crash.addProperty("dataType", "stacktrace");
				Gson gson = new Gson();
				JsonElement str = gson.toJsonTree(stackData);
				crash.add("data", str);
			}
			else if(type == CRASHDATA_TYPE.SAMPLED)
			{
				crash.addProperty("isHandled", false);
				crash.addProperty("crashTime", TimeStampUtil.getISO8601StringForCurrentDate());
				crash.addProperty("dataType", "(sampled)");
				List<String> list = new ArrayList<String>();
				list.add("");
				Gson gson = new Gson();
				JsonElement str = gson.toJsonTree(list);
				
				crash.add("data", str);
			}
			else
			{
				crash.addProperty("isHandled", false);
				crash.addProperty("crashTime", TimeStampUtil.getISO8601StringForCurrentDate());
				crash.addProperty("dataType", "(sampled)");
			}
			
			// Breadcrumbs are left out only for OUTOFMEMORY; a null breadCrumbs queue becomes JSON
			// null because Gson maps null to JsonNull.
			if(type != CRASHDATA_TYPE.OUTOFMEMORY)
			{
				Gson gson = new Gson();
				JsonElement str = gson.toJsonTree(breadCrumbs);
				crash.add("breadcrumbs", str);
			}
			
			// The key appears only when at least one request is queued, so an empty queue and a
			// null one look the same in the report.
			if (networkRequests != null && networkRequests.size() != 0) {
				Gson gson = new Gson();
				JsonElement str = gson.toJsonTree(networkRequests);
				crash.add("network_requests", str);
			}

			// DUMP and OUTOFMEMORY read the logcat lines saved earlier at dumpPath/logcatFileName;
			// STACKTRACE runs logcat live with "-t N" (last N lines), "-v time" and "*:v" (all
			// tags at verbose); SAMPLED and count attach nothing.
			if(MaxLogMessageCount > 0)
			{
				LogCatCollector logcatCollector = new LogCatCollector();
				if(type == CRASHDATA_TYPE.DUMP)
				{
					String logcat = logcatCollector.collectLogCatFromFile(dumpPath + "/" + logcatFileName, MaxLogMessageCount);					
					crash.addProperty("log", logcat);
				}
				else if(type == CRASHDATA_TYPE.STACKTRACE)
				{	
					String logcat = logcatCollector.collectLogCat(new String[] {"-t", Integer.toString(MaxLogMessageCount), "-v", "time", "*:v"}, null);
					crash.addProperty("log", logcat);
				}
				else if(type == CRASHDATA_TYPE.OUTOFMEMORY)
				{
					String logcat = logcatCollector.collectLogCatFromFile(dumpPath + "/" + logcatFileName, MaxLogMessageCount);
					crash.addProperty("log", logcat);
				}
				else
				{	
					// A sampled report carries no log, so any saved logcat file is deleted here to
					// keep it from lingering in the dump directory.
					File logcatFile = new File(dumpPath + "/" + logcatFileName);
					if(logcatFile.isFile()) {
						logcatFile.delete();
					}
				}
			}
			
			 
			return crash;
		}
		catch(JsonSyntaxException e)
		{
			NCCRLogManager.e("JsonSyntaxException : _collectCrashInfo JSON 데이터 입력에 실패하였습니다.");
			e.printStackTrace();
		}
		catch(JsonParseException e)
		{
			NCCRLogManager.e("JsonParseException : _collectCrashInfo JSON 데이터 입력에 실패하였습니다.");
			e.printStackTrace();
		}
		catch (Exception e)
		{
			NCCRLogManager.e("_collectCrashInfo : 처리하지 않은 예외가 발생하였습니다");
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * userId and loginType are always written as empty strings; sessionId is passed through
	 * unchanged, and a null id becomes a JSON null.
	 */
	private JsonObject _collectSessionInfo(String sessionId) throws Exception
	{
		try
		{
			JsonObject session = new JsonObject();
			session.addProperty("userId", "");
			session.addProperty("loginType", "");
			session.addProperty("deviceId", deviceID);
			
			if(appStartTime == null || appStartTime.length() == 0)
			{
				appStartTime = TimeStampUtil.getISO8601StringForCurrentDate();
			}	
			session.addProperty("appStartTime", appStartTime);
			session.addProperty("nccrExecutionId", sessionId);
			return session;
		}
		catch(JsonSyntaxException e)
		{
			NCCRLogManager.e("JsonSyntaxException : _collectSessionInfo JSON 데이터 입력에 실패하였습니다.");
			e.printStackTrace();
		}
		catch(JsonParseException e)
		{
			NCCRLogManager.e("JsonParseException : _collectSessionInfo JSON 데이터 입력에 실패하였습니다.");
			e.printStackTrace();
		}
		catch (Exception e)
		{
			NCCRLogManager.e("_collectSessionInfo : 처리하지 않은 예외가 발생하였습니다");
			e.printStackTrace();
		}
		NCCRLogManager.e("_collectSessionInfo null");
		return null;
	}	
	
	/**
	 * osVersion and osLocale stay empty unless SaveSharedPreferences ran or LoadSharedPreferences
	 * found stored values; the kernel version comes from the JVM's os.version property.
	 */
	JsonObject _collectDeviceInfo_OS() throws Exception
	{
		try
		{
			JsonObject os = new JsonObject();
			os.addProperty("vmType", vmTypeName);
			os.addProperty("name", "Android");
			os.addProperty("version", osVersion);
			
			os.addProperty("locale", osLocale);
			os.addProperty("kernelVersion", System.getProperty("os.version"));
			return os;
		}
		catch(JsonSyntaxException e)
		{
			NCCRLogManager.e("JsonSyntaxException : _collectDeviceInfo_OS JSON 데이터 입력에 실패하였습니다.");
			e.printStackTrace();
		}
		catch(JsonParseException e)
		{
			NCCRLogManager.e("JsonParseException : _collectDeviceInfo_OS JSON 데이터 입력에 실패하였습니다.");
			e.printStackTrace();
		}
		catch (Exception e)
		{
			NCCRLogManager.e("_collectDeviceInfo_OS : 처리하지 않은 예외가 발생하였습니다");
			e.printStackTrace();
		}
		return null;
	}
			
	/**
	 * Sections are added in a fixed order, and the first one that comes back null ends the call
	 * with null. If Initialize was never called, deviceCollector is null; the resulting
	 * NullPointerException is caught by the generic handler, and the method returns null. The
	 * crash section is built last, so a STACKTRACE crashTime is taken after device info is
	 * gathered.
	 */
	public JsonObject CollectCrashInfo(CRASHDATA_TYPE type, boolean screenShotFlag, String sessionId)
	{
		try
		{
			JsonObject root = new JsonObject();
			
			JsonObject app = _collectAppInfo();
			if(app == null)
			{
				NCCRLogManager.e("Failed to Collect CrashInfo : _collectAppInfo");
				return null;
			}			
			root.add("app", app);
			
			JsonObject session =_collectSessionInfo(sessionId);
			if(session == null)
			{
				NCCRLogManager.e("Failed to Collect CrashInfo : _collectSessionInfo");
				return null;
			}
			root.add("session", session);
			
			JsonObject os =_collectDeviceInfo_OS();
			if(os == null)
			{
				NCCRLogManager.e("Failed to Collect CrashInfo : _collectDeviceInfo_OS");
				return null;
			}
			root.add("os", os);

			root.addProperty("device",  Build.MODEL);
		
			JsonObject system = deviceCollector.GetDeviceInfo(type, screenShotFlag);
			if(system == null)
			{
				NCCRLogManager.e("Failed to Collect CrashInfo : _collectDeviceInfo");
				return null;
			}
			root.add("system", system);
			
			JsonObject crash =_collectCrashInfo(type);
			if(crash == null)
			{
				NCCRLogManager.e("Failed to Collect CrashInfo : _collectCrashInfo");
				return null;
			}
			root.add("crash", crash);

			// Only added when SetDebuggingData supplied a non-null string.
			if(debuggingData != null) {
				root.addProperty("debuggingData", debuggingData);
			}

			return root;
		} catch(JsonSyntaxException e)
		{
			NCCRLogManager.e("JsonSyntaxException : JSON 데이터 입력에 실패하였습니다.");
			e.printStackTrace();
		} catch(JsonParseException e)
		{
			NCCRLogManager.e("JsonParseException : JSON 데이터 입력에 실패하였습니다.");
			e.printStackTrace();
		} 
		catch (Exception e)
		{
			NCCRLogManager.e("CollectCrashInfo : 처리하지 않은 예외가 발생하였습니다");
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns false both when the report cannot be built and when writing fails. FileOutputStream
	 * creates or truncates the target, and the finally block closes the writer even if Gson throws
	 * while writing.
	 */
	public Boolean CollectCrashInfoToFile(
		CRASHDATA_TYPE type, 
		String fullFilename, 
		boolean screenShotFlag, 
		String sessionId)
	{
		try
		{

			JsonObject json = CollectCrashInfo(type, screenShotFlag, sessionId);
			if(json == null)
			{
				return false;
			}		
			 
			Writer writer = new OutputStreamWriter(new FileOutputStream(fullFilename), "utf-8");
			try
			{
				Gson gson = new Gson();
				gson.toJson(json, writer);
			}
			finally
			{
				writer.close();
			}
			
			return true;
		}
		catch (IOException e)
		{
			NCCRLogManager.e("앱 Crash 정보 파일 생성에 실패하였습니다.");
			e.printStackTrace();
		} catch (JsonIOException e)
		{
			NCCRLogManager.e("JsonIOException : CollectCrashInfoToFile : 처리하지 않은 예외가 발생하였습니다");
			e.printStackTrace();
		} 
		catch (Exception e)
		{
			NCCRLogManager.e("CollectCrashInfoToFile : 처리하지 않은 예외가 발생하였습니다");
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Same first sections as a crash report, plus the device model, but without the system and
	 * crash sections; because it never touches deviceCollector, it works before Initialize.
	 */
	public JsonObject CollectRunInfo(String sessionId)
	{		
		try
		{
			JsonObject root = new JsonObject();
			
			JsonObject app = _collectAppInfo();
			if(app == null)
			{
				NCCRLogManager.e("Failed to Collect RunInfo : _collectAppInfo");
				return null;
			}			
			root.add("app", app);
			
			JsonObject session =_collectSessionInfo(sessionId);
			if(session == null)
			{
				NCCRLogManager.e("Failed to Collect RunInfo : _collectSessionInfo");
				return null;
			}
			root.add("session", session);
			
			JsonObject os =_collectDeviceInfo_OS();
			if(os == null)
			{
				NCCRLogManager.e("Failed to Collect RunInfo : _collectDeviceInfo_OS");
				return null;
			}
			root.add("os", os);

			root.addProperty("device",  Build.MODEL);
			
			return root;
		} catch(JsonSyntaxException e)
		{
			NCCRLogManager.e("JsonSyntaxException : JSON 데이터 입력에 실패하였습니다.");
			e.printStackTrace();
		}
		catch(JsonParseException e)
		{
			NCCRLogManager.e("JsonParseException : JSON 데이터 입력에 실패하였습니다.");
			e.printStackTrace();
		}
		catch (Exception e)
		{
			NCCRLogManager.e("CollectRunInfo : 처리하지 않은 예외가 발생하였습니다");
			e.printStackTrace();
		}
		return null;
	}	
	
	/**
	 * The JSON is written as one compact line through a buffered UTF-8 writer; the flush makes
	 * sure the text is out before close, and close runs even if the write throws.
	 */
	public boolean CollectRunInfoToFile(String fullFilename, String sessionId)
	{
		try
		{
			JsonElement json = CollectRunInfo(sessionId);
			if(json == null)
			{
				return false;
			}		
			
			BufferedWriter setSaveFile = new BufferedWriter(new OutputStreamWriter(new FileOutputStream( fullFilename ), "utf-8"));
			try
			{
				setSaveFile.write(json.toString());
				setSaveFile.flush();
			}
			finally
			{
				setSaveFile.close();
			}

			return true;
		}
		catch (IOException e)
		{
			NCCRLogManager.e("앱 실행정보 파일 생성에 실패하였습니다.");
			e.printStackTrace();
		} 
		catch (Exception e)
		{
			NCCRLogManager.e("CollectRunInfoToFile : 처리하지 않은 예외가 발생하였습니다");
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Each field falls back on its own, so a set appBuildNumberUpdate is returned even when
	 * appVersionUpdate is empty; the last fallback can return null or "".
	 */
	public String GetAppBuildNumber()
	{
		if(appBuildNumberUpdate != null && appBuildNumberUpdate.length() > 0)
		{
			return appBuildNumberUpdate;
		}
		else if(appBuildNumberExcute != null && appBuildNumberExcute.length() > 0)
		{
			return appBuildNumberExcute;
		}
		else
		{
			return GetExcuteFileVersionCode();
		}
	}
	
	public String GetAppVersion()
	{
		if(appVersionUpdate != null && appVersionUpdate.length() > 0)
		{
			return appVersionUpdate;
		}
		else if(appVersionExcute != null && appVersionExcute.length() > 0)
		{
			return appVersionExcute;
		}
		else
		{
			return GetExcuteFileVersion();
		}
	}
	
	/**
	 * Returns null before Initialize, so callers must handle a missing list.
	 */
	public List<String> GetCarriers()
	{
		if(this.deviceCollector == null)
		{
			return null;
		}
		return deviceCollector.GetCarriers();
	}
	
	/**
	 * Reads versionName of the running package; any lookup failure, such as a missing package, is
	 * caught and yields "".
	 */
	public String GetExcuteFileVersion()
	{
		try
		{
			String packageName = "";
			if(appContext != null)
			{
				packageName = appContext.getPackageName();
				if(packageName != null)
				{
					PackageManager packageManager = appContext.getPackageManager();
					if(packageManager != null)
					{
						PackageInfo info = packageManager.getPackageInfo(packageName, 0);
						if(info != null)
						{				
							return info.versionName;
						}
					}
				}
			} 
			return "";
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return "";
	}
	
	public String GetExcuteFileVersionCode()
	{
		try
		{
			String packageName = "";
			if(appContext != null)
			{
				packageName = appContext.getPackageName();
				if(packageName != null)
				{
					PackageManager packageManager = appContext.getPackageManager();
					if(packageManager != null)
					{
						
						PackageInfo info = packageManager.getPackageInfo(packageName, 0);
						if(info != null)
						{							
							// From API 28 (P), getLongVersionCode is used because it can exceed
							// int range; below that, the int versionCode is used, so versionCode
							// 42 gives "42" either way.
							return (Build.VERSION.SDK_INT < Build.VERSION_CODES.P)?Integer.toString(info.versionCode):Long.toString(info.getLongVersionCode());
						}
						return "";
					}
				}
				// no package name or package manager: version code is unknown
				return null;
			} 
			return "";
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return "";
	}

	/**
	 * Returns "" until LoadSharedPreferences has run in this process.
	 */
	public static String GetDeviceID()
	{
		return deviceID;
	}
	
	/**
	 * Calling this again replaces the lists and the DeviceCollector, dropping crash and stack data
	 * set earlier.
	 */
	public void Initialize(String appID, String path)
	{
		nccrAppID = appID;
		dumpPath = path;

		deviceCollector = new DeviceCollector(appContext);
			
		crashData = new ArrayList<String>();		
		stackData = new ArrayList<String>();		
	}
	
	/**
	 * appContext is dereferenced without a null check, so an instance built with a null context
	 * throws here; returns true only for an active network that reports itself connected.
	 */
	public boolean IsNetworkAvalable()
	{
		ConnectivityManager connectivityManager = null;	        
		connectivityManager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			
		if(connectivityManager != null)
		{
			NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
			
			if (networkInfo != null && networkInfo.isConnected()) {
				return true;
			}
		}
		return false;
	}
		
	public boolean isWifiConnected()
	{
		if(this.deviceCollector == null)
		{
			return false;
		}
		return this.deviceCollector.isWifiConnected();
	}

	/**
	 * The app id and OS fields are only replaced by non-empty stored values. The four version
	 * fields are overwritten on every call, and become "" when absent. A freshly generated device
	 * id is kept only in memory until SaveSharedPreferences stores it, so each load without a save
	 * yields a new id.
	 */
	public boolean LoadSharedPreferences()
	{
		try
		{
			if(appContext == null)
			{
				return false;
			}
			SharedPreferences prefs = appContext.getSharedPreferences("nccrPref", Context.MODE_PRIVATE);

			if(prefs == null)
			{
				return false;
			}
			SharedPreferences.Editor editor = prefs.edit();
			String strTemp = prefs.getString("nccrPref_appID", "");
			if(strTemp != null && strTemp.length() > 0)
			{
				nccrAppID = strTemp;
			}
			
			strTemp = prefs.getString("nccrPref_did", "");
			if(strTemp != null && strTemp.length() > 0)
			{
				deviceID = strTemp;
			}
			else
			{
				// The stored id is missing, so a new id is made from a UUID with its hyphens
				// removed.
				deviceID = NccrUtil.GetUUID().replace("-", "");	        
			}

			strTemp = prefs.getString("nccrPref_osVersion", "");
			if(strTemp != null && strTemp.length() > 0)
			{
				osVersion = strTemp;
			}
			strTemp = prefs.getString("nccrPref_osLacale", "");
			if(strTemp != null && strTemp.length() > 0)
			{
				osLocale = strTemp;
			}
			appVersionUpdate = prefs.getString("nccrPref_appVersion_update", "");
			appBuildNumberUpdate = prefs.getString("nccrPref_appBuildNumber_update", "");

			appVersionExcute = prefs.getString("nccrPref_appVersion_Excute", "");
			appBuildNumberExcute = prefs.getString("nccrPref_appBuildNumber_Excute", "");
					
			editor.commit();
	
			return true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return false;
	}
	
	/**
	 * Refreshes osVersion, osLocale and the *Excute values from the running system before storing
	 * them, so the next load sees current values. The *Update keys are written only when
	 * non-empty, so an empty in-memory value never erases a stored one. Requires a non-null
	 * appContext; otherwise the exception is caught and false is returned.
	 */
	public boolean SaveSharedPreferences()
	{
		try
		{
			SharedPreferences prefs = appContext.getSharedPreferences("nccrPref", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("nccrPref_appID", nccrAppID);
			editor.putString("nccrPref_did", deviceID);
			
			osVersion = Build.VERSION.RELEASE;		
			editor.putString("nccrPref_osVersion", osVersion);

			// Locale.toString() gives forms such as "en_US".
			osLocale = Locale.getDefault().toString();
			editor.putString("nccrPref_osLacale", osLocale);
			
			if(appVersionUpdate != null && appVersionUpdate.length() > 0)
			{
				editor.putString("nccrPref_appVersion_update", appVersionUpdate);				
			}
			
			if(appBuildNumberUpdate != null && appBuildNumberUpdate.length() > 0)
			{
				editor.putString("nccrPref_appBuildNumber_update", appBuildNumberUpdate);				
			}
			
			appVersionExcute = GetExcuteFileVersion();
			if(appVersionExcute != null && appVersionExcute.length() > 0)
			{
				editor.putString("nccrPref_appVersion_Excute", appVersionExcute);				
			}
			
			// May be null when the package name or PackageManager is missing; the check below
			// covers null and empty alike.
			appBuildNumberExcute = GetExcuteFileVersionCode();
			if(appBuildNumberExcute != null && appBuildNumberExcute.length() > 0)
			{
				editor.putString("nccrPref_appBuildNumber_Excute", appBuildNumberExcute);			
			}			

			editor.commit();
			return true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return false;
	}

	public void SetAppCrashTime(String time) 
	{
		appCrashTime = time;
	}
	
	public void SetAppStartTime(String time) 
	{
		appStartTime = time;
	}
	
	/**
	 * Stores the queue itself, not a copy; a null queue is accepted and is written as JSON null in
	 * breadcrumbs.
	 */
	public void SetBreadCrumbs(Queue<Object> data)
	{
		if(data != null) {
			int size = data.size();
		}
		
		breadCrumbs = data;
	}
	

	/**
	 * Throws NullPointerException before Initialize, because crashData is only created there.
	 */
	public void SetCrashData(String data)
	{
		crashData.clear();
		crashData.add(data);
	}

	
	public void SetDebuggingData(String data)
	{
		debuggingData = data;
	}

	public void SetExtraData(String data)
	{
		extraData = data;
	}

	public void SetHandledException(boolean data)
	{
		isHandeld = data;
	}

	/**
	 * A value of zero or less turns off log collection in crash reports.
	 */
	public void SetLogcatCountMax(int max)
	{
		MaxLogMessageCount = max;
	}

	public void SetLogcatFileName(String name)
	{
		logcatFileName = name;
	}
	
	/**
	 * A null argument is ignored, so the previously set queue stays in effect.
	 */
	public void SetNetworkRequests(Queue<Object> data) 
	{
		if(data == null)
		{
			NCCRLogManager.v("SetNetworkRequests : data is null ");
			return;
		}

		networkRequests = data;
	}

	/**
	 * Like SetCrashData, this needs Initialize to have run first; only the latest string is kept.
	 */
	public void SetStackData(String data) 
	{
		stackData.clear();
		stackData.add(data);
	}

	public void SetVMTypeName(String vmTypeName) {
		this.vmTypeName = vmTypeName;
	}
				
	/**
	 * Persists first, then updates memory, so on a storage failure both the in-memory and stored
	 * values stay as before. An empty or null buildNumber is accepted; putString with null removes
	 * the key, and reports then show build "(undefined)".
	 */
	public boolean UpdateAppVersion(String version, String buildNumber)
	{
		if(version == null || version.length() == 0)
		{
			NCCRLogManager.e("UpdateAppVersion failed - version is empty");
			return false;
		}
		try
		{
			SharedPreferences prefs = appContext.getSharedPreferences("nccrPref", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("nccrPref_appVersion_update", version);
			editor.putString("nccrPref_appBuildNumber_update", buildNumber);
			editor.commit();		
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
		
		appVersionUpdate  = version;
		appBuildNumberUpdate = buildNumber;
		
		return true;
	}

}
