/*
 * Callback that receives topic-group progress keyed by integer for display.
 */
package com.teldaza.hellohsk.service;

import com.teldaza.hellohsk.pojo.TopicGroup;

import java.util.Map;

public interface GroupProgressService {

    public void showGrouProgress(Map<Integer, TopicGroup> progressList);
}
