/*
 * Saves buffered practice answers locally, optionally exchanges practice records with the server,
 * and recomputes lesson completion counts. doInBackground works on the shared static maps
 * Constants.PRACTICE_RECORDS and Constants.COMPLETE_PROGRESS. With flag 1 and a lesson id it
 * merges the buffered answers into the database; with flag 0 and a valid network it uploads the
 * rows from queryForUpdate and merges the server's records back. In every run that is not
 * cancelled, it then refreshes each pending CompleteProgress.finished and merges that map.
 * onPostExecute clears COMPLETE_PROGRESS only after a result of 1 and, when asked, sends two local
 * broadcasts. Cancellation is checked between steps, so a cancelled run stops before its next
 * database or network step.
 */
package com.teldaza.hellohsk.task;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.teldaza.hellohsk.activity.frame.MyApplication;
import com.teldaza.hellohsk.db.CompleteProgressDBHelper;
import com.teldaza.hellohsk.db.PracticeRecordDBHelper;
import com.teldaza.hellohsk.pojo.CompleteProgress;
import com.teldaza.hellohsk.pojo.PracticeRecord;
import com.teldaza.hellohsk.utils.ConfigUtil;
import com.teldaza.hellohsk.utils.Constants;
import com.teldaza.hellohsk.utils.Utils;
import com.teldaza.hellohsk.utils.logger.Logger;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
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
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SynchPracticeRecordTask extends AsyncTask<Void, Integer, Long> {
	private static final String TAG = "SynchPracticeRecordTask";
	private Context mContext;
	/**
	 * Supplies the lesson, org and course ids for the merge, the request and the broadcasts; its
	 * uid is overwritten with the current user on the flag 0 path.
	 */
	private PracticeRecord param;
	/**
	 * Besides enabling the broadcasts, true keeps PRACTICE_RECORDS uncleared after a successful
	 * insert.
	 */
	private boolean sendBroadcast;
	private int flag; // 0：合并 ；1：插入

	public SynchPracticeRecordTask(Context context, PracticeRecord _param,
			boolean _sendBroadcast, int flag) {
		mContext = context;
		param = _param;
		sendBroadcast = _sendBroadcast;
		this.flag = flag;
	}

	@Override
	protected Long doInBackground(Void... pParams) {
		if (this.isCancelled()) {
			return null;
		} else {
			PracticeRecordDBHelper prHelper = new PracticeRecordDBHelper(
					mContext);
			String uid = Utils.getUid(mContext);
			// Logs the buffer size only when it is empty.
			if (Constants.PRACTICE_RECORDS.isEmpty()) {
				Logger.e("count", Constants.PRACTICE_RECORDS.size() + "");
			}
			// 做题的单条记录信息：
			// flag=1，将Map中保存的信息批量存入数据库（插入）
			if (1 == flag && !TextUtils.isEmpty(param.lessonId)) {
				if (!Constants.PRACTICE_RECORDS.isEmpty()) {
					if (prHelper.merge(Constants.PRACTICE_RECORDS, true, uid)) {
						// The buffer is cleared only when the merge reports success and no
						// broadcast is requested; otherwise its entries stay in the static map for
						// a later run.
						if (!sendBroadcast) {
							Constants.PRACTICE_RECORDS.clear();
						}
					}
				}
			}
			if (this.isCancelled()) {
				return null;
			}
			// Only flag 0 talks to the server; with flag 1 this whole block is skipped even when
			// the network is up.
			if (Utils.isNetworkValid(mContext)) {
				// flag==0：合并
				if (flag == 0) {
					param.uid = uid;
					List<PracticeRecord> needSynchRecords = prHelper
							.queryForUpdate(param);
					StringBuffer recordBuffer = new StringBuffer();
					// Each row becomes
					// ",org|course|lesson|oid|right|wrong|result|answer|timeStamp"; the leading
					// comma of the first row is stripped below, so one row yields
					// "org|...|timeStamp" with no comma.
					for (PracticeRecord pr : needSynchRecords) {
						recordBuffer.append(",").append(pr.orgId).append("|")
								.append(pr.courseId).append("|")
								.append(pr.lessonId).append("|")
								.append(pr.oid).append("|").append(pr.right)
								.append("|").append(pr.wrong).append("|")
								.append(pr.result).append("|")
								.append(pr.answer).append("|")
								.append(pr.timeStamp);
					}
					List<NameValuePair> postParams = new ArrayList<NameValuePair>();
					postParams.add(new BasicNameValuePair("apkey", ""));
					postParams.add(new BasicNameValuePair("email",
							MyApplication.getInstance().getEmail()));
					postParams.add(new BasicNameValuePair("organizationID",
							param.orgId));
					postParams.add(new BasicNameValuePair("courseID",
							param.courseId));
					if (!TextUtils.isEmpty(param.lessonId)) {
						postParams.add(new BasicNameValuePair("lessonID",
								param.lessonId));
					}
					postParams.add(new BasicNameValuePair("productID",
							ConfigUtil.getString(mContext, "PRODUCT_ID")));
					String recordString = "";
					if (recordBuffer.toString().length() == 0) {
						recordString = "";
					} else {
						recordString = recordBuffer.toString().substring(1);
					}
					postParams.add(new BasicNameValuePair("record",
							recordString));
					HttpEntity httpEntity;
					try {
						httpEntity = new UrlEncodedFormEntity(postParams,
								"utf-8");
						HttpPost httpPost = new HttpPost(
								"https://www.sync-service.example/app/api/practice/record");
						httpPost.setEntity(httpEntity);
						HttpClient httpClient = new DefaultHttpClient();
						HttpResponse httpResponse = httpClient
								.execute(httpPost);
						// A non-200 status is only logged; the run still goes on to the
						// COMPLETE_PROGRESS step and can return 1.
						if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
							JSONObject jsonObject;
							String result = EntityUtils.toString(
									httpResponse.getEntity(), "utf-8");
							Logger.e("syschPractice", result + "");
							if (!TextUtils.isEmpty(result)) {
								jsonObject = new JSONObject(result);
								if (jsonObject.getBoolean("Success")) {
									if (this.isCancelled()) {
										return null;
									}
									List<PracticeRecord> freshRecords = new ArrayList<PracticeRecord>();
									JSONArray recordArray = jsonObject
											.getJSONObject("Results")
											.getJSONArray("Records");
									String recordUID = jsonObject
											.getJSONObject("Results")
											.getString("Uid");
									if (recordArray != null
											&& recordArray.length() > 0) {
										// The server fields RightTimes and WrongTimes fill
										// rightTimes and wrongTimes, not the right and wrong
										// fields used in the upload string.
										for (int i = 0; i < recordArray
												.length(); i++) {
											PracticeRecord record = new PracticeRecord();
											JSONObject recordItem = recordArray
													.getJSONObject(i);
											record.orgId = recordItem
													.getString("OrganizationID");
											record.courseId = recordItem
													.getString("CourseID");
											record.lessonId = recordItem
													.getString("LessonID");
											record.oid = recordItem
													.getString("TopicID");
											record.rightTimes = recordItem
													.getInt("RightTimes");
											record.wrongTimes = recordItem
													.getInt("WrongTimes");
											record.result = recordItem
													.getInt("Result");
											record.answer = recordItem
													.getString("Answer");
											record.uid = recordUID;
											freshRecords.add(record);
										}
										if (this.isCancelled()) {
											return null;
										}
										// This merge passes false and no uid, unlike the true and
										// uid used for the local buffer above; each record carries
										// the Uid from the response instead.
										prHelper.merge(freshRecords, false);

									}

								} else {
									Logger.e(TAG,
											jsonObject.getString("Message"));
								}

							}
						} else {
							Logger.e(
									TAG,
									"同步答题记录时出现网络异常（httpResponse StatusCode——）"
											+ httpResponse.getStatusLine()
													.getStatusCode());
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
				}
			}
			if (isCancelled()) {
				return null;
			}
			// Runs after both merges, so each lesson's finished count reflects any records just
			// saved or received, filtered by the current uid.
			if (!Constants.COMPLETE_PROGRESS.isEmpty()) {
				Logger.e("Constants.COMPLETE_PROGRESS count",
						Constants.COMPLETE_PROGRESS.size() + "");
				for (Map.Entry<String, CompleteProgress> cp : Constants.COMPLETE_PROGRESS
						.entrySet()) {
					int finished = prHelper.getFinishedPracticeInOneLesson(
							cp.getValue().lessonId, uid);
					cp.getValue().finished = finished;
				}
				CompleteProgressDBHelper cpDbHelper = new CompleteProgressDBHelper(
						mContext);
				// A failed merge returns 0, so onPostExecute keeps COMPLETE_PROGRESS for the next
				// run.
				if (!cpDbHelper.merge(Constants.COMPLETE_PROGRESS, uid)) {
					return 0l;
				}
			}
			return 1l;
		}
	}

	@Override
	protected void onPostExecute(Long result) {
		super.onPostExecute(result);
		// A null result can come from the cancellation checks in doInBackground.
		if (null == result) {
			return;
		}
		// Only 1 clears the map; 0 from a failed progress merge leaves it for a later run.
		if (1 == result) {
			Constants.COMPLETE_PROGRESS.clear();
		}
		// The first broadcast refreshes study records for this lesson; the second reports
		// completion with the run's flag, the course id and type 0.
		if (sendBroadcast) {
			LocalBroadcastManager
					.getInstance(mContext)
					.sendBroadcast(
							new Intent(
									"com.hs.courseselectfragment_studyrecord")
									.putExtra("flag", 1).putExtra(
											"lessonId", param.lessonId));
			LocalBroadcastManager
					.getInstance(mContext)
					.sendBroadcast(
							new Intent(
									"ACTION_SYNC_PRACTICE_RECORD_COMPLETE")
									.putExtra("flag", flag).putExtra(
											"courseId", param.courseId)
									.putExtra("type", 0));
		}
	}
}
