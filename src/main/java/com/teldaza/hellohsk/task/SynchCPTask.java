/*
 * Uploads a learner's pending lesson-progress records to the progress service and folds the
 * server's reply back into the database and the in-memory course list. doInBackground builds a
 * record string from records with status 1, either passed in or queried from the database, and
 * posts it with account and product identifiers plus an MD5 key. On a successful JSON reply it
 * replaces mRecords with the server's records, merges them into the database and copies each
 * record's total onto matching Lesson objects. Unless the result is -1, onPostExecute then
 * broadcasts a refresh and asks the context to redraw progress. mRecords and courses are shared by
 * both phases, and a list passed in by the caller is cleared and refilled in place.
 */
package com.teldaza.hellohsk.task;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.teldaza.hellohsk.activity.frame.MyApplication;
import com.teldaza.hellohsk.db.CompleteProgressDBHelper;
import com.teldaza.hellohsk.pojo.CompleteProgress;
import com.teldaza.hellohsk.pojo.Course;
import com.teldaza.hellohsk.pojo.Lesson;
import com.teldaza.hellohsk.service.SyncProgress;
import com.teldaza.hellohsk.utils.ConfigUtil;
import com.teldaza.hellohsk.utils.MD5Utils;
import com.teldaza.hellohsk.utils.StringUtil;
import com.teldaza.hellohsk.utils.Utils;
import com.teldaza.hellohsk.utils.logger.Logger;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SynchCPTask extends AsyncTask<CompleteProgress, Integer, Long> {
	private static final String TAG = "synchCPTask";
	private Context mContext;
	private boolean needShow;
	/**
	 * Null means "load from the database" in doInBackground; afterwards it holds whatever the
	 * server returned, which onPostExecute checks for emptiness.
	 */
	private List<CompleteProgress> mRecords;
	/**
	 * Set from params[0] at the start of doInBackground; a non-empty value limits the lesson-total
	 * update to one course.
	 */
	private String courseId;
	private List<Course> courses;
	
	public SynchCPTask(Context context, boolean _show, List<CompleteProgress> _records,List<Course> courses) {
		mContext = context;
		needShow = _show;
		this.mRecords = _records;
		this.courses = courses;
	}

	@Override
	protected Long doInBackground(CompleteProgress... params) {
		CompleteProgressDBHelper dbHelper = new CompleteProgressDBHelper(mContext);
		CompleteProgress param = params[0];
		this.courseId = param.courseId;
		String uid = Utils.getUid(mContext);
		if(mRecords == null){
			param.status = 1;
			param.uid = uid;
			mRecords = dbHelper.queryList(param);
		}
		
		// Each status-1 record becomes ",org|course|lesson|intro|words|phrase|practice", with
		// negative words and phrase written as 0; for example words -1 and phrase 3 give
		// "...|0|3|...". Records with any other status are left out.
		StringBuffer recordBuffer = new StringBuffer();
		for(CompleteProgress pr:mRecords){
			if(pr.status == 1){
				recordBuffer.append(",").append(pr.orgId).append("|").append(pr.courseId).append("|")
				.append(pr.lessonId).append("|").append(pr.intro).append("|").append(pr.words<0 ? 0:pr.words).append("|")
				.append(pr.phrase<0?0:pr.phrase).append("|").append(pr.practice);
			}
		}
		List<NameValuePair> postParams = new ArrayList<NameValuePair>();
		postParams.add(new BasicNameValuePair("organizationID", param.orgId));
		postParams.add(new BasicNameValuePair("courseID", param.courseId));
		if(!TextUtils.isEmpty(param.lessonId)){
			postParams.add(new BasicNameValuePair("lessonID", param.lessonId));
		}
		String email = MyApplication.getInstance().getEmail();
		String productId = ConfigUtil.getString(mContext, "PRODUCT_ID");
		postParams.add(new BasicNameValuePair("email", email));
		postParams.add(new BasicNameValuePair("productID", productId));
		// The key is the MD5 of email, product id and a fixed suffix; if MD5 is unavailable, the
		// unhashed concatenation is sent instead.
		StringBuffer key = new StringBuffer(email);
		key.append(productId).append("YOUR_API_KEY_SALT");
		String apkey = key.toString();
		try {
			apkey = MD5Utils.getMD5(apkey);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		postParams.add(new BasicNameValuePair("apkey", apkey));
		String recordString = "";
		// substring(1) drops the leading comma; an empty buffer still sends the request with an
		// empty record value, so server records can come back.
		if(recordBuffer.toString().length() == 0){
			recordString = "";
		}else{
			recordString = recordBuffer.toString().substring(1);
		}
		postParams.add(new BasicNameValuePair("record", recordString));
		
		HttpEntity httpEntity;
		try {
			httpEntity = new UrlEncodedFormEntity(postParams, "utf-8");
			HttpPost httpPost = new HttpPost("https://www.sync-service.example/app/api/lesson/progress");
			httpPost.setEntity(httpEntity);
			HttpClient httpClient = new DefaultHttpClient();
			HttpParams hparams = httpClient.getParams();
			// Only the connect timeout is set; a connect failure is caught as an IOException and
			// the task ends with 1.
			HttpConnectionParams.setConnectionTimeout(hparams, 1000);
			HttpResponse httpResponse = httpClient.execute(httpPost);
			// Only a 408 status returns -1; any other non-200 status, and every caught exception,
			// reaches the final return of 1.
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				JSONObject jsonObject;
				String result = EntityUtils.toString(httpResponse.getEntity(),
						"utf-8");
				Logger.e("synchCpTask", result + "");
				if (!TextUtils.isEmpty(result)) {
					jsonObject = new JSONObject(result);
					// A false Success logs the server Message and returns -1, so onPostExecute
					// skips all UI work.
					if (jsonObject.getBoolean("Success")) {
						JSONObject results;
						JSONArray recordArray;
						String returnUid;
						results = jsonObject.getJSONObject("Results");
						recordArray = results.getJSONArray("Records");
						returnUid = jsonObject.getJSONObject("Results").getString("Uid");
						// An empty Records array leaves mRecords as the uploaded list and skips
						// the database merge.
						if(recordArray!=null && recordArray.length()>0){
							mRecords.clear();
							
							// Keyed by lessonId, so when two server records share a lesson the
							// later one wins in the map, while both stay in mRecords.
							Map<String,CompleteProgress> newRecordsMap = new HashMap<String, CompleteProgress>();
							for (int i = 0; i < recordArray.length(); i++) {
								CompleteProgress record = new CompleteProgress();
								JSONObject recordItem = recordArray.getJSONObject(i);
								record.orgId = recordItem.getString("OrganizationID");
								record.courseId = recordItem.getString("CourseID");
								record.lessonId = recordItem.getString("LessonID");
								record.intro = recordItem.getInt("Intro");
								record.words = recordItem.getInt("Words");
								record.phrase = recordItem.getInt("Phrase");
								record.practice = recordItem.getInt("Practice");
								record.total = recordItem.getInt("Total");
								// Server records get status 0, unlike the status 1 used above to
								// pick records for upload.
								record.status = 0;
								record.fromServer = true;
								record.uid = returnUid;
								newRecordsMap.put(record.lessonId, record);
								mRecords.add(record);
							}
							dbHelper.merge(newRecordsMap,returnUid);
							if(mRecords!= null && mRecords.size()>0){
								// The branch with a courseId updates one course; the else branch
								// updates lessons in every course.
								if(!StringUtil.isEmpty(courseId)){
									// only the first course matching courseId gets its lesson totals updated
									for(Course course:courses){
										if(course.getOid().equals(courseId)){
											List<Lesson> lessons = course.getLessons();
											CompleteProgress cps = new CompleteProgress(param.orgId,course.getOid(),null);
											cps.uid = uid;
											if(mRecords!= null && mRecords.size()>0){
												int size = lessons.size();
												int length = mRecords.size();
												for(int i =0 ; i<size;i++){
													Lesson lesson = lessons.get(i);
													String lessonId = lesson.getOid();
													for(int j=0;j<length;j++){
														CompleteProgress cp = mRecords.get(j);
														// No break here, so when several records share a
														// lesson id, the last one's total is kept; the
														// all-courses branch below breaks and keeps the
														// first.
														if(lessonId.equals(cp.lessonId)){
															lesson.setTotal(cp.total);
														}
													}
												}
											}
											break;
										}
									}
								}else{
									// Every lesson of every course is matched against all returned
									// records, costing lessons × records comparisons per course.
									for(Course course:courses){
										List<Lesson> lessons = course.getLessons();
										CompleteProgress cps = new CompleteProgress(param.orgId,course.getOid(),null);
										cps.uid = uid;
										if(mRecords!= null && mRecords.size()>0){
											int size = lessons.size();
											int length = mRecords.size();
											for(int i =0 ; i<size;i++){
												Lesson lesson = lessons.get(i);
												String lessonId = lesson.getOid();
												for(int j=0;j<length;j++){
													CompleteProgress cp = mRecords.get(j);
													if(lessonId.equals(cp.lessonId)){
														lesson.setTotal(cp.total);
														break;
													}
													
												}
											}
										}
									}
								}
							}
							newRecordsMap.clear();
						}
						
					} else {
						Logger.e(TAG, jsonObject.getString("Message"));
						return -1L;
					}

				}
			} else if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_REQUEST_TIMEOUT) {
				Logger.e(TAG, "同步答题记录时出现网络异常（httpResponse StatusCode——）"
						+ httpResponse.getStatusLine().getStatusCode());
				return -1L;
			}
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return 1L;
	}

	@Override
	protected void onPostExecute(Long result) {
		super.onPostExecute(result);
		// A -1 result means the server refused or timed out, so nothing is shown.
		if(result == -1){
			return;
		}
		if (needShow) {
			// The UI is updated only when requested and the server (or caller) left at least one
			// record; a context that does not implement SyncProgress lands in the catch and only
			// logs.
			if(mRecords!=null && mRecords.size()>0){
				try{
					// The study-record broadcast carries flag 1 and an empty lessonId, and it is
					// sent before showCP redraws with the updated courses.
					LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("com.hs.courseselectfragment_studyrecord")
					.putExtra("flag", 1).putExtra("lessonId", ""));
					((SyncProgress)mContext).showCP(null, false, null,courses,1);
				}catch(Exception e){
					e.printStackTrace();
					Logger.e(TAG, "show practice progress failed!");
				}
			}
		}
	}
}
