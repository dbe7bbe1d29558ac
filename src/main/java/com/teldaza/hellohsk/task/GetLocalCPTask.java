/*
 * Saves pending completion records from Constants.COMPLETE_PROGRESS to the database for the
 * current user, then fills the caller's Lesson objects in place. For the course named by the
 * parameter's courseId, or for every course when it is empty, each lesson gets its stored total
 * from the database and its free flag from the matching lesson attribute. On the UI thread the
 * same course list goes to the context, which must implement SyncProgress, through showCP with a
 * null progress list.
 */
package com.teldaza.hellohsk.task;

import android.content.Context;
import android.os.AsyncTask;

import com.teldaza.hellohsk.db.CompleteProgressDBHelper;
import com.teldaza.hellohsk.pojo.CompleteProgress;
import com.teldaza.hellohsk.pojo.Course;
import com.teldaza.hellohsk.pojo.Lesson;
import com.teldaza.hellohsk.pojo.LessonAttribute;
import com.teldaza.hellohsk.service.SyncProgress;
import com.teldaza.hellohsk.utils.Constants;
import com.teldaza.hellohsk.utils.StringUtil;
import com.teldaza.hellohsk.utils.Utils;

import java.util.List;

public class GetLocalCPTask extends AsyncTask<CompleteProgress, Integer, Long> {

	private Context mContext;
	private List<LessonAttribute> lessonAttrs;
	private List<Course> courses;
	/**
	 * Chooses the second argument of showCP: 0 passes true, any other value false.
	 */
	private int flag;
	private String courseId;
	
	/**
	 * The course and attribute lists are kept as given; doInBackground changes the Lesson objects
	 * inside them.
	 */
	public GetLocalCPTask(Context ctx,int _flag,List<Course> data,
			List<LessonAttribute> lesAttrs){
		mContext = ctx;
		flag = _flag;
		courses = data;
		lessonAttrs = lesAttrs;
	}
	
	@Override
	protected Long doInBackground(CompleteProgress... params) {
		CompleteProgressDBHelper dbHelper = new CompleteProgressDBHelper(mContext);
		String uid = Utils.getUid(mContext);
		if(!Constants.COMPLETE_PROGRESS.isEmpty()
				&& dbHelper.merge(Constants.COMPLETE_PROGRESS,uid)){
			Constants.COMPLETE_PROGRESS.clear();
		}
		CompleteProgress param = params[0];
		// The parameter supplies orgId and courseId; its uid is overwritten with the current
		// user's.
		param.uid = uid;
		dbHelper.open();
		// Kept in a field so onPostExecute can pass the same course id to showCP.
		courseId = param.courseId;
		if(!StringUtil.isEmpty(courseId)){
			CompleteProgress cps;
			for (Course course : courses) {
				if(course.getOid().equals(courseId)){
					List<Lesson> lessons = course.getLessons();
					// A null lesson id asks queryListTotal for the rows of every lesson in this
					// course.
					cps = new CompleteProgress(param.orgId, course.getOid(), null);
					cps.uid = uid;
					List<CompleteProgress> cpList = dbHelper.queryListTotal(cps);
					
					int size,length,lttrsLength;
					LessonAttribute la;
					if(cpList != null && cpList.size() > 0){
						Lesson lesson;
						CompleteProgress cp;
						size = lessons.size();
						length = cpList.size();
						lttrsLength = lessonAttrs.size();
						for (int i = 0; i < size; i++) {
							lesson = lessons.get(i);
							String lessonId = lesson.getOid();
							for (int j = 0; j < length; j++) {
								cp = cpList.get(j);
								// The first row whose lessonId matches sets the total; lessons
								// without a row keep their current total.
								if(lessonId.equals(cp.lessonId)){
									lesson.setTotal(cp.total);
									break;
								}
							}
							for (int k = 0; k < lttrsLength; k++) {
								la = lessonAttrs.get(k);
								if(lessonId.equals(la.getLid())){
									lesson.setFree(la.getFree());
									break;
								}
							}
						}
					}else{
						Lesson lesson;
						size = lessons.size();
						lttrsLength = lessonAttrs.size();
						for (int i = 0; i < size; i++) {
							lesson = lessons.get(i);
							String lessonId = lesson.getOid();
							for (int k = 0; k < lttrsLength; k++) {
								la = lessonAttrs.get(k);
								if(lessonId.equals(la.getLid())){
									lesson.setFree(la.getFree());
									break;
								}
							}
						}
					}
					// Stops at the first course whose oid matches courseId.
					break;
				}
			}
		}else{
			// An empty courseId fills every course the same way.
			for (Course course : courses) {
				List<Lesson> lessons = course.getLessons();
				CompleteProgress cps = new CompleteProgress(param.orgId, course.getOid(), null);
				cps.uid = uid;
				List<CompleteProgress> cpList = dbHelper.queryListTotal(cps);
				int size,length,lttrsLength;
				LessonAttribute la;
				if(cpList != null && cpList.size() > 0){
					Lesson lesson;
					CompleteProgress cp;
					size = lessons.size();
					length = cpList.size();
					lttrsLength = lessonAttrs.size();
					for (int i = 0; i < size; i++) {
						lesson = lessons.get(i);
						String lessonId = lesson.getOid();
						for (int j = 0; j < length; j++) {
							cp = cpList.get(j);
							if(lessonId.equals(cp.lessonId)){
								lesson.setTotal(cp.total);
								break;
							}
						}
						for (int k = 0; k < lttrsLength; k++) {
							la = lessonAttrs.get(k);
							if(lessonId.equals(la.getLid())){
								lesson.setFree(la.getFree());
								break;
							}
						}
					}
				}else{
					Lesson lesson;
					size = lessons.size();
					lttrsLength = lessonAttrs.size();
					for (int i = 0; i < size; i++) {
						lesson = lessons.get(i);
						String lessonId = lesson.getOid();
						for (int k = 0; k < lttrsLength; k++) {
							la = lessonAttrs.get(k);
							if(lessonId.equals(la.getLid())){
								lesson.setFree(la.getFree());
								break;
							}
						}
					}
				}
			}
		}
		dbHelper.close();
		return 1l;
	}

	@Override
	protected void onPostExecute(Long result) {		
		// Pending practice records are cleared before the list is shown; showCP gets true as its
		// second argument only when flag is 0.
		Constants.PRACTICE_RECORDS.clear();
		if(flag == 0){
			((SyncProgress)mContext).showCP(null,true,courseId,courses,0);
		}else{
			((SyncProgress)mContext).showCP(null,false,courseId,courses,0);
		}
	}
	
	
	
}
