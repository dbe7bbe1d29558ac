/* Stand-in for the Adjust analytics SDK (not served by any registry). */
package com.adjust.sdk;

public class AdjustEvent {
    public AdjustEvent(String eventToken) {
    }
}
