/* Stand-in for Tencent XG push (not served by any registry). */
package com.tencent.android.tpush;

public class XGPushTextMessage {
}
