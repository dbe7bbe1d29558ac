package com.teldaza.hellohsk.service;

import com.teldaza.hellohsk.pojo.CompleteProgress;
import com.teldaza.hellohsk.pojo.Course;

import java.util.List;

/**
 * 
 * For activities that can sync complete progress(list of lesson)
 * @ClassName: SyncProgress 
 */
public interface SyncProgress {
	public void showCP(List<CompleteProgress> cps, boolean isLocal, String courseId, List<Course> courses,int from);
}
