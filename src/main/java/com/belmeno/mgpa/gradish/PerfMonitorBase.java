package com.belmeno.mgpa.gradish;

public class PerfMonitorBase {
    private static final String TAG = Constants.TAG;
    /**
     * Throws NullPointerException unless a subclass overrides it.
     */
    public void onStringEvent(int eventID, String value){
        throw null;
    }

    public void onSampleEvent(int eventID, float[] samples){
        throw null;
    }

    protected float average(float []values){
        float sum = 0;
        for(float value : values)
            sum += value;
        // An empty array gives 0/0, which is NaN.
        return sum / values.length;
    }

    protected void updateState(String state){
        long curTime = System.currentTimeMillis();
        // "-1" means no state yet, so only the time is recorded. A different state is reported
        // with the new value first, then the old one.
        if (ChannelFlags.currentState.compareTo("-1") == 0) {
            ChannelFlags.updateStateTime(curTime);
        } else {
            if (ChannelFlags.currentState.compareTo(state) == 0) {
                //Don't update  if are in the same state.

                //Update stored state only if the state have be change during last round
            } else {
                DeviceInfo.onStateChanged(state, ChannelFlags.currentState);
                ChannelFlags.updateStateTime(curTime);
            }
        }
    }
}
