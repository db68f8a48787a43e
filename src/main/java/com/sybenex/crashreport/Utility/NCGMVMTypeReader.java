/*
 * Asks the crash reporter for a VM name at growing gaps between attempts, stores the first
 * non-empty name through SetVMName and then stops.
 */
package com.sybenex.crashreport.Utility;

import com.sybenex.crashreport.NCCrashReporter;

public class NCGMVMTypeReader implements Runnable{
	private long timeLimit;
	private long interval;
	private long incIntervalRate;
	private NCCrashReporter crashReporter;
	
	public NCGMVMTypeReader(long timeLimit, long interval, long incIntervalRate, NCCrashReporter crashReporter)
	{
		this.timeLimit = timeLimit;
		this.interval = interval;
		this.incIntervalRate = incIntervalRate;
		this.crashReporter = crashReporter;
		
	}
	
	@Override
	public void run() {
		long LastFrameToTime = 0;
		long TimeDelta = interval+1;
		long CurrentTime = 0;
		long Time = 0;

		// CurrentTime counts scheduled intervals, not wall time: each attempt adds the current
		// interval and then multiplies the interval by incIntervalRate. With timeLimit 7000,
		// interval 1000 and rate 2, attempts come at about 0, 2 and 6 seconds while CurrentTime
		// goes 1000, 3000, 7000, which ends the loop.
		while(CurrentTime < timeLimit)
		{
			if(TimeDelta > interval)
			{
				CurrentTime+=interval;
				interval = interval*incIntervalRate;
			
				LastFrameToTime = System.currentTimeMillis();
				
				String VMName = crashReporter.FindVMNameString();
				if(VMName != null)
				{
					if(VMName.length() != 0)
					{
						crashReporter.SetVMName(VMName);
						break;
					}
				}
				
			}
			
			try 
			{
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			Time = System.currentTimeMillis() - LastFrameToTime;
			TimeDelta = Time;
		}
	}

}
