/*
 * Applies and reports CPU affinity for individual threads through native calls, as a lazily
 * created singleton. applyAffinity accepts only three DataType keys and parses the thread id.
 * setAffinityByTid then picks the light-thread core list, the normal core list, or all cores from
 * the strategy config and calls the native setter. It notifies the MessageDispatcher of the key
 * and thread id whether or not the config exists. reportAffinity reads the thread's current
 * affinity mask natively and forwards it, with tid and key as strings, to DeviceInfo.
 */
package com.belmeno.mgpa.gradish;

import com.belmeno.mgpa.MGPANative;

import java.util.HashMap;
import java.util.Map;

public final class ThreadAffinityManager
{
    private static final String TAG = Constants.TAG;

    /**
     * volatile is needed for the double-checked locking in getInstance, so no thread sees a partly
     * constructed instance.
     */
    private static volatile ThreadAffinityManager instance = null;

    private ThreadAffinityManager()
    {
    }

    public static ThreadAffinityManager getInstance()
    {
        if (instance == null)
        {
            synchronized (ThreadAffinityManager.class)
            {
                if (instance == null)
                    instance = new ThreadAffinityManager();
            }
        }
        return instance;
    }

    public void applyAffinity(int key, String tid)
    {
        // Other keys are ignored. A non-numeric tid throws NumberFormatException, which this class
        // does not catch.
        if (key == DataType.LIGHT_THREAD_TID.getValue() || key == DataType.THREAD_TID.getValue() || key == DataType.RESET_THREAD_TID.getValue())
            setAffinityByTid(key, Integer.parseInt(tid));
    }

    public void applyAffinities(HashMap<String, String> affinities)
    {
        for (Map.Entry<String, String> entry : affinities.entrySet())
        {
            // Map keys must be decimal integers. A parse failure stops the loop with earlier
            // entries already applied.
            applyAffinity(Integer.parseInt(entry.getKey()), entry.getValue());
        }
    }

    private void setAffinityByTid(int key, int threadId)
    {
        // Without a threadAffinity config no native call is made, but the notification below still
        // goes out.
        if (ConfigManager.getInstance().strategyConfig.threadAffinity != null)
        {
            if (key == DataType.LIGHT_THREAD_TID.getValue())
            {
                setAffinity(threadId, ConfigManager.getInstance().strategyConfig.threadAffinity.lightThreadCores, ConfigManager.getInstance().strategyConfig.threadAffinity.coreCount);
            }
            else if (key == DataType.THREAD_TID.getValue())
            {
                setAffinity(threadId, ConfigManager.getInstance().strategyConfig.threadAffinity.threadCores, ConfigManager.getInstance().strategyConfig.threadAffinity.coreCount);
            }
            else if (key == DataType.RESET_THREAD_TID.getValue())
            {
                resetAffinity(threadId, ConfigManager.getInstance().strategyConfig.threadAffinity.coreCount);
            }
        }

        MessageDispatcher.getInstance().notifyThreadAffinity(key, threadId);
    }

    public void reportAffinity(int key, int tid)
    {
        // coreCount falls back to 10 when there is no threadAffinity config.
        long affinity = getAffinity(tid, ConfigManager.getInstance().strategyConfig.threadAffinity != null ? ConfigManager.getInstance().strategyConfig.threadAffinity.coreCount : 10);

        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("affinity", String.valueOf(affinity));
        hashMap.put("tid", String.valueOf(tid));
        hashMap.put("key", String.valueOf(key));

        DeviceInfo.reportThreadAffinity(hashMap);
    }

    // 将线程绑定到全部核心
    private boolean resetAffinity(int threadId, int coreSize)
    {
        // For example, coreCount 4 builds {0,1,2,3}. A coreCount of 0 builds an empty array.
        int[] affinity = new int[coreSize];
        for (int i = 0; i < coreSize; ++i)
        {
            affinity[i] = i;
        }

        return setAffinity(threadId, affinity, coreSize);
    }

    private long getAffinity(int pid, int cpuNums)
    {
        return MGPANative.getThreadAffinity(pid, cpuNums);
    }

    private boolean setAffinity(int threadId, int[] threadAffinity, int length)
    {
        boolean ret = MGPANative.setThreadAffinity(threadId, threadAffinity, length);
        return ret;
    }

}
