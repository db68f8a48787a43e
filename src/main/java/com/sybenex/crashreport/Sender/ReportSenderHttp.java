/*
 * Uploads one report file to an HTTP endpoint on a background thread, gzip-compressing it first
 * unless its path already ends in ".gz". Send wraps the arguments in an instance and starts a new
 * thread on it. run opens a POST connection, streams the compressed bytes and then sorts the reply
 * by response code. A 2xx or 400 reply marks the file as sent, and only a sent file is cleaned up
 * when deleteAfterSend is set; any other code or an exception leaves both files on disk.
 */
package com.sybenex.crashreport.Sender;

import com.sybenex.crashreport.NCCRLogManager;
import com.sybenex.crashreport.Utility.DumpFileUtil;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class ReportSenderHttp implements Runnable {
	String targetUri;
	String filePath;
	boolean deleteAfterSend;
	
	public ReportSenderHttp( String uri, String path, boolean delete ) {
		this.targetUri = uri;
		this.filePath = path;
		this.deleteAfterSend = delete;
	}

	/**
	 * Returns at once; the upload and cleanup happen on the new thread, so the caller gets no
	 * result and no error.
	 */
	public static void Send( String uri, String path, boolean delete ) {
		ReportSenderHttp sender = new ReportSenderHttp( uri, path, delete );
		Thread thread = new Thread( sender );
		thread.start();
	}
	
	@Override
	public void run() {
		File file = new File( this.filePath );
		
		// Default name for the compressed copy, e.g. "a.runrp" becomes "a.runrp.gz"; it is
		// replaced by the path itself when that already ends in ".gz".
		String gzPath = this.filePath + ".gz";
		DataOutputStream dos = null;
		FileInputStream fileInputStream = null;
		BufferedReader br = null;
		boolean sent = false;
		
		try {
			URL url = new URL(targetUri);
			HttpURLConnection urlConnection = (HttpURLConnection)url.openConnection();
			urlConnection.setDoInput(true);
			urlConnection.setDoOutput(true);
			urlConnection.setUseCaches(false);
			urlConnection.setRequestMethod("POST");
			urlConnection.setRequestProperty("Content-Encoding", "gzip");
			urlConnection.setRequestProperty("Connection", "Keep-Alive");
			urlConnection.setRequestProperty("Content-Type", "application/json");
			// The 500 ms limit covers only connecting; no read timeout is set here.
			urlConnection.setConnectTimeout(500);
			
			dos = new DataOutputStream(urlConnection.getOutputStream());
			
			// A path ending in ".gz" is treated as already compressed and sent as
			// is.
			if ( this.filePath.endsWith(".gz") ) {
				gzPath = this.filePath;
			}
			else {
				DumpFileUtil.compressGzipFile( this.filePath, gzPath );
			}
			
			fileInputStream = new FileInputStream(gzPath);
			
			// Copies in chunks of at most 1024 bytes, sized by available(), until read returns 0
			// or -1; a 2500-byte file goes as 1024, 1024 and then 452 bytes.
			int bufferSize = Math.min(fileInputStream.available(), 1024);
			byte[] buffer = new byte[bufferSize];
			int bytesRead = fileInputStream.read(buffer, 0, bufferSize);
			
			while(bytesRead > 0) {
				dos.write(buffer, 0, bufferSize);
				bufferSize = Math.min(fileInputStream.available(), 1024);
				buffer = new byte[bufferSize];
				bytesRead = fileInputStream.read(buffer, 0, bufferSize);
			}
			
			dos.flush();
			
			// getResponseCode finishes the request and blocks until the server replies.
			int responseCode = urlConnection.getResponseCode();
			
			// A 2xx response reads the normal stream and anything else reads the error stream, if any. The
			// reader is only closed, never read.
			if (200 <= responseCode && responseCode <= 299) {
				br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
			} else if (urlConnection.getErrorStream() != null) {
				br = new BufferedReader(new InputStreamReader(urlConnection.getErrorStream()));
			}
			
			// 400 에러는 재전송하지 않음
			if ( responseCode == 400 )
			{				
				// A 400 removes the source file even when deleteAfterSend is false; setting sent
				// then also lets the finally block remove the .gz copy when the flag is set.
				if( file.exists() ) {
					file.delete();
				}
				sent = true;
			}
			else if( responseCode < 200 || responseCode > 299 ) {
				// sent stays false, so the finally block keeps the source and .gz files.
				NCCRLogManager.e("Error send crash report!!! ResponseCode : " + responseCode + ", file : " + file.getName() );
			}
			else {
				sent = true;
				NCCRLogManager.v("Send Report File success : " + file.getName());
			}
		} catch (Exception e) {
			// Connection, compression and stream failures all end here with sent still false.
			NCCRLogManager.e("[ ReportSender_File ] 서버 전송 실패 !!! : " + file.getName());
			e.printStackTrace();
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					
				}
			}
			
			if (dos != null) {
				try {
					dos.close();
				} catch (IOException e) {
					
				}
			}
			
			if(fileInputStream != null) {
				try {
					fileInputStream.close();
				} catch (IOException e) {
					
				}
			}

			// Runs in finally, so with deleteAfterSend the source and .gz files are removed only
			// after a 2xx or 400 reply.
			if( this.deleteAfterSend && sent ) {
				if( file.exists() ) {
					try {
						file.delete();
					} catch(Exception e) {
						e.printStackTrace();
					}
				}
				
				File gzFile = new File(gzPath);
				if( gzFile.exists() ) {
					try {
						gzFile.delete();
					} catch(Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
}
