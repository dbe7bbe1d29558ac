/* Stand-in for Tencent XG push (not served by any registry). */
package com.tencent.android.tpush;

public class XGPushClickedResult {
    private final long actionType;
    private final String activityName;

    public XGPushClickedResult(long actionType, String activityName) {
        this.actionType = actionType;
        this.activityName = activityName;
    }

    public long getActionType() {
        return actionType;
    }

    public String getActivityName() {
        return activityName;
    }
}
