/*
 * Shows the course list with per-course progress, a continue-study button and a row of daily
 * tasks, and routes taps to the lessons, purchase and message screens. Loading runs on the shared
 * thread pool, plain threads and an AsyncTask, and each result returns to the UI thread through
 * mHandler as a message code from 0 to 3. onCreateView inflates once, then loads the last study
 * record and the course list; onResume refreshes the unread-message count and the daily tasks.
 * Tapping a task claims it through doEveryDayTask, and the reply animates the income and removes
 * that row. A local broadcast reloads the study record (flag 0) or recomputes course progress (any
 * other flag).
 */
package com.teldaza.hellohsk.fragment;

import android.app.Activity;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teldaza.hellohsk.R;
import com.teldaza.hellohsk.activity.LessonsActivity;
import com.teldaza.hellohsk.activity.MessageListActivity;
import com.teldaza.hellohsk.activity.frame.MyApplication;
import com.teldaza.hellohsk.activity.membership.BuyCombosActivity;
import com.teldaza.hellohsk.adapter.CourseSelectArrayAdapter;
import com.teldaza.hellohsk.custom.FancyTextView;
import com.teldaza.hellohsk.custom.HsDialog;
import com.teldaza.hellohsk.db.CompleteProgressDBHelper;
import com.teldaza.hellohsk.db.MessageListDbHelper;
import com.teldaza.hellohsk.db.UserLaterRecord;
import com.teldaza.hellohsk.pojo.Course;
import com.teldaza.hellohsk.pojo.GetBalanceBean;
import com.teldaza.hellohsk.pojo.MessageCountBean;
import com.teldaza.hellohsk.pojo.MessageList;
import com.teldaza.hellohsk.pojo.Organization;
import com.teldaza.hellohsk.pojo.TaskPo;
import com.teldaza.hellohsk.pojo.TaskPoBean;
import com.teldaza.hellohsk.pojo.UserStudyRecord;
import com.teldaza.hellohsk.service.NetWorkService;
import com.teldaza.hellohsk.utils.ConfigUtil;
import com.teldaza.hellohsk.utils.Constants;
import com.teldaza.hellohsk.utils.HttpUtils;
import com.teldaza.hellohsk.utils.SharedPreferenceUtils;
import com.teldaza.hellohsk.utils.ThreadPoolUtil;
import com.teldaza.hellohsk.utils.UIUtils;
import com.teldaza.hellohsk.utils.UserInfoUtil;
import com.teldaza.hellohsk.utils.Utils;
import com.teldaza.hellohsk.utils.XmlDataReader;
import com.squareup.okhttp.Call;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("HandlerLeak")
public class CourseSelectFragment extends Fragment implements View.OnClickListener {

	/**
	 * Intent extra key for LessonsActivity; list taps put the item's oid under it, while the
	 * continue button puts the organization ID.
	 */
	public static final String ORG_ID = "OrgId";
	private ArrayAdapter<Organization> mCourseAdapter;
	private CompleteProgressDBHelper mDbHelper;
	private String uid;
	private FancyTextView continueBtn;
	private TextView focuseBtn;
	private ListView coursesListView;
	/**
	 * Backing list of mCourseAdapter; it is refilled in place with clear and addAll so the adapter
	 * keeps the same instance.
	 */
	private List<Organization> organizations;
	private HsDialog mDialog;
	private LinearLayout mTaskLin;
	/**
	 * Daily tasks from the last successful EveryDayTask; addTaskView adds one row per entry in
	 * list order, so a row's child index equals its list index.
	 */
	private List<TaskPo> taskPos;
	/**
	 * Written by a task row's click, then read by the doEveryDayTask worker and by the code-3
	 * handler branch to pick the task to claim and remove.
	 */
	private int currentTaskClickIndex = 0;
	/**
	 * Income label of the clicked task row; it is set on click and cleared after the income
	 * animation.
	 */
	private TextView mAnimTxt;
	private TextView newMsgCountTv;
	/**
	 * Last study record, or null when none exists; null shows the start-study text and makes the
	 * continue button open the first course.
	 */
	private UserStudyRecord mStudyRecord;
	private String[] orgIdS;
	/**
	 * Read in initView before getData runs; a value above 2 selects the fixed course-type path in
	 * getData.
	 */
	private int level = 0;
	/**
	 * Root view kept across onCreateView calls so the fragment inflates and loads only once.
	 */
	private View view;
	/**
	 * The latest EveryDayTask; it is cancelled if still running before a new one starts or a task
	 * is claimed.
	 */
	private EveryDayTask task;
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		@SuppressLint("CommitPrefEdits")
		public void handleMessage(Message message) {
			switch (message.what) {
			case 0:
				// Code 0 comes from getUserLaterRecord; the button stays unclickable until this
				// runs.
				if (continueBtn != null) {
					continueBtn.setClickable(true);
					if (mStudyRecord == null) {
						continueBtn.setText(R.string.word_p_start_study);
					} else {
						continueBtn.setText(R.string.word_p_keep_study);
					}
				}
				break;
			case 1:
				// Code 1 comes from getData once tempOrganization is filled.
				initData();

				break;
			case 2:
				// Code 2 comes from setBroadcastProgress, which changes the Organization objects
				// in place, so a redraw is enough.
				if (mCourseAdapter != null) {

					mCourseAdapter.notifyDataSetChanged();
				}
				break;
			case 3:

				// Code 3 comes from doEveryDayTask; a null bean means no result was parsed.
				GetBalanceBean balanceBean = (GetBalanceBean) message.obj;
				if (balanceBean != null && balanceBean.isSuccess()) {
					// Guards against the index falling outside taskPos, for example after a new
					// task list was shown with fewer entries.
					if (mTaskLin != null
							&& taskPos.size() > currentTaskClickIndex) {
						if (mDialog != null) {
							mDialog.dismiss();
						}
						long income = taskPos.get(currentTaskClickIndex)
								.getIncome();
						if (mAnimTxt != null) {
							mAnimTxt.setText("+" + income);
							mAnimTxt.setVisibility(View.VISIBLE);
							mAnimTxt.startAnimation(AnimationUtils
									.loadAnimation(getActivity(),
											R.anim.add_balance_anim));
							// Remove the finished task once the income animation has played
							mHandler.postDelayed(new Runnable() {

								@Override
								public void run() {
									// Runs 500 ms after the animation starts. Example: with three
									// tasks and index 1 tapped, taskPos drops to two entries and
									// addTaskView rebuilds rows 0 and 1 with fresh index tags.
									mAnimTxt = null;
									taskPos.remove(currentTaskClickIndex);
									View view = mTaskLin
											.getChildAt(currentTaskClickIndex);
									if (view != null) {
										mTaskLin.removeView(view);
									}
									addTaskView(taskPos);
								}
							}, 500);
						} else {
							// When there is no label to animate, the claimed task is removed at
							// once instead of after the delay.
							taskPos.remove(currentTaskClickIndex);
							View view = mTaskLin
									.getChildAt(currentTaskClickIndex);
							if (view != null) {
								mTaskLin.removeView(view);
							}
							addTaskView(taskPos);
						}
					}
					UIUtils.showToast(getActivity(), balanceBean.getMessage(),
							Toast.LENGTH_SHORT);
				} else {
					if (mDialog != null) {
						mDialog.dismiss();
					}
					// With a null bean the toast shows the network-unavailable text; otherwise it
					// shows the server's message.
					String toastMsg = getString(R.string.error_network_unavailable);
					if (balanceBean != null) {
						toastMsg = balanceBean.getMessage();
					}
					UIUtils.showToast(getActivity(), toastMsg, Toast.LENGTH_SHORT);
				}
				break;
			}
		}
	};
	/**
	 * Registered in initView and unregistered in onDestroy; a missing flag extra reads as 0 and
	 * reloads the study record.
	 */
	private BroadcastReceiver mSearchStudyRecord = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.hs.courseselectfragment_studyrecord".equals(action)) {
				int flag = intent.getIntExtra("flag", 0);
				if (flag == 0) {
					getUserLaterRecord();
				} else {
					// Any nonzero flag recomputes progress for the courses already listed instead
					// of rebuilding the list.
					setBroadcastProgress();
				}
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Reuse the cached view, detaching it from its previous parent
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_course_select, container,
					false);
			// initView has to run first because it creates the adapter, mDbHelper and uid, which
			// getData's worker uses.
			initView(view);
			initListener(view);
			getUserLaterRecord();
			getData();
		} else {
			// A reused view may still be attached to its old container; detaching it lets the new
			// container take it.
			if (view.getParent() != null) {
				((ViewGroup) view.getParent()).removeView(view);
			}
		}
		return view;
	}

	private void initView(View view) {
		// The level chosen here decides which path getData takes to build the course list.
		level = ConfigUtil.getLevel(getActivity());
		mDbHelper = new CompleteProgressDBHelper(getActivity());
		uid = Utils.getUid(getActivity());
		continueBtn = (FancyTextView) view
				.findViewById(R.id.course_select_continue_btn);
		// Stays disabled until mHandler code 0 reports that the study record was loaded.
		continueBtn.setClickable(false);
		focuseBtn = (TextView) view.findViewById(R.id.focuse_btn);
		coursesListView = (ListView) view.findViewById(R.id.task_lv_items);
		mTaskLin = (LinearLayout) view.findViewById(R.id.task_lin_items);
		mTaskLin.setVisibility(View.GONE);
		((TextView) view.findViewById(R.id.topbar_center_txt))
				.setText(R.string.app_main_title);

		newMsgCountTv = (TextView) view.findViewById(R.id.topbar_flag);
		// The focus request is made on this view when the fragment is created.
		focuseBtn.setFocusable(true);
		focuseBtn.setFocusableInTouchMode(true);
		focuseBtn.requestFocus();

		organizations = new ArrayList<Organization>();
		mCourseAdapter = new CourseSelectArrayAdapter(getActivity(),
				R.layout.item_courseselect_course, organizations);

		coursesListView.setAdapter(mCourseAdapter);
		// This registration is paired with the unregister call in onDestroy.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
				mSearchStudyRecord,
				new IntentFilter("com.hs.courseselectfragment_studyrecord"));
	}

	private void initListener(View view) {
		continueBtn.setOnClickListener(this);
		view.findViewById(R.id.topbar_right_btn).setOnClickListener(this);
		view.findViewById(R.id.topbar_left_btn).setOnClickListener(this);

	}

	/**
	 * Queries the last study record on a pool thread and reports back through code 0; the
	 * broadcast receiver calls it again.
	 */
	public void getUserLaterRecord() {
		ThreadPoolUtil.getInstance().execute(new Runnable() {

			@Override
			public void run() {
				// If the fragment was detached before the job ran, nothing is posted and the
				// button stays unclickable.
				if (getActivity() != null) {
					UserLaterRecord userLaterRecordDb = new UserLaterRecord(
							getActivity());
					mStudyRecord = userLaterRecordDb
							.queryUserLaterRecord(Utils.getUid(getActivity()));
					mHandler.sendEmptyMessage(0);
				}
			}
		});
	}

	private void getData() {
		// The progress dialog stays open until initData dismisses it after the list is filled.
		mDialog = new HsDialog(getActivity(), R.style.pop_dialog, "", false,
				false);
		mDialog.show();
		// The activity is captured on the UI thread so the worker can read resources and the
		// database through it.
		final Activity activity = getActivity();
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Built on the worker and handed to initData through this field, which initData
				// then sets to null.
				tempOrganization = new ArrayList<Organization>();
				// Builds one organization per entry of course_type, paired by index with the IDs
				// from ConfigUtil.getOrgsId and typed by that index.
				if (level > 2) {
					orgIdS = ConfigUtil.getOrgsId(activity);
					String[] coursesType = activity.getResources().getStringArray(
							R.array.course_type);
					int count = 0;
					for (String courseType : coursesType) {
						String orgId = orgIdS[count];
						Organization organization = new Organization();
						organization.setName(courseType);
						organization.setSecondName(courseType);
						organization.setOrganzationID(orgId);
						organization.setType(count);
						int allCount = 0;
						// Indices 0, 1 and 2 take their totals from lnum, rnum and wnum; any later
						// index keeps a total of 0.
						if (count == 0) {
							allCount = Integer.valueOf(activity.getString(R.string.lnum));
						} else if (count == 1) {
							allCount = Integer.valueOf(activity.getString(R.string.rnum));
						} else if (count == 2) {
							allCount = Integer.valueOf(activity.getString(R.string.wnum));
						}
						organization.setProgress(mDbHelper
								.queryProgressByCourse(uid, orgId, allCount));
						tempOrganization.add(organization);
						count++;
					}
				} else {
					// Otherwise the courses come from XmlDataReader, and each is typed by its
					// name.
					String orgId = "NEED_ALL_COURSES";
					List<Course> courses = XmlDataReader.getCourses(
							activity, orgId);
					if (courses != null && courses.size() > 0) {
						for (Course course : courses) {
							String orgID = course.getOrganizationID();
							Organization organization = new Organization();
							String courseName = course.getName();
							organization.setName(courseName);
							organization.setSecondName(Utils.getSecondLang(
									activity, course));
							organization.setOrganzationID(orgID);
							organization.setOid(course.getOid());
							int allCount;
							// Two literal names give type 0 with lnum and type 1 with rnum; every
							// other name gives type 2 with wnum.
							if ("听力".equals(courseName)) {
								allCount = Integer.valueOf(activity.getString(R.string.lnum));
								organization.setType(0);
							} else if ("阅读".equals(courseName)) {
								allCount = Integer.valueOf(activity.getString(R.string.rnum));
								organization.setType(1);
							} else {
								allCount = Integer.valueOf(activity.getString(R.string.wnum));
								organization.setType(2);
							}
							organization.setProgress(mDbHelper
									.queryProgressByCourse(uid, orgID,
											allCount));
							tempOrganization.add(organization);
						}
					}
				}
				// Posted even when no courses were found, so initData still dismisses the dialog.
				mHandler.sendEmptyMessage(1);
			}
		}).start();
	}

	/**
	 * 将临时数据tempOrganization加入到整体的数据集合organizations中
	 */
	private ArrayList<Organization> tempOrganization;

	private void initData() {
		// After a list is consumed the field is null, so a repeated code 1 does nothing.
		if (tempOrganization != null) {
			// Reads the oid, course name and type that CourseSelectArrayAdapter stores as tags on
			// each row's item_name view.
			coursesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					TextView tvFirst = (TextView) view
							.findViewById(R.id.item_name);
					String oid = tvFirst.getTag(R.id.tag_one).toString();
					String name = tvFirst.getTag(R.id.tag_course_name)
							.toString();
					int type = (Integer) tvFirst.getTag(R.id.tag_course_folder);
					// Type 0, 1 or 2 selects listening, reading or writing as the global
					// slide-menu entry before LessonsActivity starts.
					switch (type) {
					case 0:
						Constants.CUR_SLIDE_MENU_ID = R.id.slide_menu_listening;
						break;
					case 1:
						Constants.CUR_SLIDE_MENU_ID = R.id.slide_menu_reading;
						break;
					case 2:
						Constants.CUR_SLIDE_MENU_ID = R.id.slide_menu_writing;
						break;

					default:
						break;
					}

					Intent intent = new Intent(getActivity(),
							LessonsActivity.class);
					intent.putExtra(ORG_ID, oid);
					intent.putExtra("name", name);
					startActivity(intent);
				}
			});
			// Copies into the shared list on the UI thread, then drops the temporary list.
			organizations.clear();
			organizations.addAll(tempOrganization);
			mCourseAdapter.notifyDataSetChanged();
			tempOrganization.clear();
			tempOrganization = null;
			if (mDialog != null) {
				mDialog.dismiss();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Shows the cached unread count right away; EveryDayTask replaces it once the server
		// replies.
		int count = SharedPreferenceUtils.getInstance(getActivity())
				.getSharedKeyInt("msg_count");
		if (count > 0) {
			newMsgCountTv.setVisibility(View.VISIBLE);
			newMsgCountTv.setText(count + "");
		} else {
			newMsgCountTv.setVisibility(View.GONE);
		}
		getEveryDayTask();
	}

	public void setNewMsgCount(int newMsgCount, int newReplyCount) {
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void getEveryDayTask() {
		// cancel(true) makes EveryDayTask's onCancelled abort its HTTP calls, and its
		// onPostExecute is then skipped.
		if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
			task.cancel(true);
		}
		task = new EveryDayTask();
		// Pre-Honeycomb devices fall back to the plain execute method.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			task.execute();
		}

	}

	private void setBroadcastProgress() {
		// Recomputes progress on a plain thread, using the same type-to-total mapping as getData.
		final Activity activity = getActivity();
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Iterates a copy of the list taken on the worker and changes each shared
				// Organization in place, then posts code 2.
				for (Organization organization : new ArrayList<Organization>(organizations)) {
					int allCount = 0;
					int type = organization.getType();
					if (type == 0) {
						allCount = Integer.valueOf(activity.getString(R.string.lnum));
					} else if (type == 1) {
						allCount = Integer.valueOf(activity.getString(R.string.rnum));
					} else if (type == 2) {
						allCount = Integer.valueOf(activity.getString(R.string.wnum));
					}
					organization.setProgress(mDbHelper.queryProgressByCourse(
							uid, organization.getOrganzationID(), allCount));
				}
				mHandler.sendEmptyMessage(2);
			}
		}).start();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The dialog is dismissed here so it does not outlive the fragment.
		if (mDialog != null) {
			mDialog.dismiss();
		}
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(
				mSearchStudyRecord);

	}

	@Override
	public void onClick(View v) {

		// Three buttons are routed here: continue study, the top-right purchase button and the
		// top-left message button.
		int viewId = v.getId();
		if (viewId == R.id.course_select_continue_btn) {
			if (organizations != null && organizations.size() > 0) {
				// With no record, the first listed course opens with CONTINUE_FLAG 2.
				if (mStudyRecord == null) {
					Organization organization = organizations.get(0);
					String orgId = organization.getOrganzationID();
					int type = organization.getType();
					if (type == 0) {
						Constants.CUR_SLIDE_MENU_ID = R.id.slide_menu_listening;
					} else if (type == 1) {
						Constants.CUR_SLIDE_MENU_ID = R.id.slide_menu_reading;
					} else {
						Constants.CUR_SLIDE_MENU_ID = R.id.slide_menu_writing;
					}
					Intent intent = new Intent(getActivity(),
							LessonsActivity.class);
					intent.putExtra(ORG_ID, orgId);
					intent.putExtra("CONTINUE_FLAG", 2);
					startActivity(intent);
				} else {
					// With a record, the course whose ID matches the record opens with
					// CONTINUE_FLAG 1 and the record passed as a serializable extra; if no course
					// matches, nothing opens.
					String orgId = mStudyRecord.getOrgId();
					for (Organization organization : organizations) {
						if (orgId.equals(organization.getOrganzationID())) {
							int type = organization.getType();
							if (type == 0) {
								Constants.CUR_SLIDE_MENU_ID = R.id.slide_menu_listening;
							} else if (type == 1) {
								Constants.CUR_SLIDE_MENU_ID = R.id.slide_menu_reading;
							} else {
								Constants.CUR_SLIDE_MENU_ID = R.id.slide_menu_writing;
							}
							Intent intent = new Intent(getActivity(),
									LessonsActivity.class);
							Bundle bundle = new Bundle();
							intent.putExtra(ORG_ID, orgId);
							intent.putExtra("CONTINUE_FLAG", 1);
							bundle.putSerializable("course_record", mStudyRecord);
							intent.putExtras(bundle);
							startActivity(intent);
							break;
						}
					}
				}
			}

		} else if (viewId == R.id.topbar_right_btn) {
			// The purchase screen opens only when Utils reports a working network; otherwise a
			// toast is shown.
			if (Utils.isNetworkValid(getActivity())) {
				Intent shopCartIntent = new Intent(getActivity(),
						BuyCombosActivity.class);
				startActivity(shopCartIntent);
			} else {
				UIUtils.showToast(getActivity(),
						getString(R.string.error_network_unavailable), Toast.LENGTH_SHORT);
			}

		} else if (viewId == R.id.topbar_left_btn) {
			Intent intent = new Intent(getActivity(), MessageListActivity.class);
			startActivity(intent);
		}
	}

	@SuppressLint("InflateParams")
	private void addTaskView(List<TaskPo> taskPos) {
		if (getActivity() != null) {
			// Clearing all rows first keeps each row's tag equal to its current list index.
			mTaskLin.removeAllViews();
			mTaskLin.setVisibility(View.VISIBLE);

			final LayoutInflater inflater = (LayoutInflater) getActivity()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			int size = taskPos.size();
			for (int i = 0; i < size; i++) {
				View view = inflater
						.inflate(R.layout.item_courseselect_task, null);
				TextView title = (TextView) view
						.findViewById(R.id.task_title_tv);
				TextView description = (TextView) view
						.findViewById(R.id.task_description_tv);

				final TextView animTxt = (TextView) view
						.findViewById(R.id.task_income_anim);

				RelativeLayout lin = (RelativeLayout) view
						.findViewById(R.id.task_lin);
				lin.setTag(R.id.courses_task_id, i);
				TaskPo taskPo = taskPos.get(i);
				title.setText(taskPo.getTitle());
				TextView incomeTxt = (TextView) view
						.findViewById(R.id.task_income);
				incomeTxt.setText(taskPo.getIncome() + "");
				description.setText(taskPo.getDescription());

				lin.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// A dialog that is already showing is reused, so taps during a pending
						// claim do not stack dialogs.
						if (mDialog == null || !mDialog.isShowing()) {
							mDialog = new HsDialog(getActivity(),
									R.style.pop_dialog, "", false, false);
							mDialog.show();
						}
						// The index is read from the tag, not captured, so it stays right after
						// rows are rebuilt.
						currentTaskClickIndex = (Integer) v
								.getTag(R.id.courses_task_id);
						mAnimTxt = animTxt;
						doEveryDayTask();
					}
				});
				mTaskLin.addView(view);
			}
		}

	}

	/**
	 * Sends the claim request for the task at currentTaskClickIndex on a pool thread and posts the
	 * result as code 3.
	 */
	private void doEveryDayTask() {
		// Cancelling a running load stops its onPostExecute from replacing taskPos while a claim
		// uses the index.
		if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
			task.cancel(true);
		}
		ThreadPoolUtil.getInstance().execute(new Runnable() {

			@Override
			public void run() {
				NetWorkService netWorkService = new NetWorkService();
				String email = MyApplication.getInstance().getEmail();
				String runningLang = MyApplication.getInstance().getLanguage();
				// The language code zh is sent as zh-hans for this request only; EveryDayTask
				// sends the language unchanged.
				if ("zh".equals(runningLang)) {
					runningLang = "zh-hans";
				}
				Call call = netWorkService.getCallToDoEveryDayTask(email,
						runningLang, MyApplication.getInstance().getProductId(), taskPos.get(currentTaskClickIndex).getTaskID());
				GetBalanceBean balanceBean = HttpUtils.getResult(GetBalanceBean.class,
						call);
				// On success the returned balance is stored as the user's gold count before the UI
				// is told.
				if (balanceBean != null && balanceBean.isSuccess()) {
					UserInfoUtil.getInstance(getActivity()).setGoldNum(
							Long.valueOf(balanceBean.getBalance()));
				}
				// The message is posted even when the bean is null, so the handler can dismiss the
				// dialog and show an error.
				Message message = new Message();
				message.obj = balanceBean;
				message.what = 3;
				mHandler.sendMessage(message);
			}
		});
	}

	/**
	 * Loads the daily tasks and the unread-message count off the UI thread, then updates the badge
	 * and task rows in onPostExecute.
	 */
	private class EveryDayTask extends AsyncTask<Void, Void, String> {
		private Call call;
		private TaskPoBean taskProBean;
		private Call msgCall;
		private MessageCountBean msgCountBean;

		@Override
		protected String doInBackground(Void... params) {
			if (getActivity() != null) {
				// isAdded and isCancelled are checked between each blocking step, so a detach or
				// cancel stops further database and network work.
				if (!isAdded() || isCancelled()) {
					return null;
				}
				MessageListDbHelper mHelper = new MessageListDbHelper(
						getActivity());
				List<MessageList> msgLists = mHelper
						.queryUpdateMsgListByUid(uid);
				if (!isAdded() || isCancelled()) {
					return null;
				}

				NetWorkService netWorkService = new NetWorkService();
				String userID = Utils.getUid(getActivity());
				String email = MyApplication.getInstance().getEmail();
				String runningLang = MyApplication.getInstance().getLanguage();
				String productId = MyApplication.getInstance().getProductId();
				if (isCancelled()) {
					return null;
				}
				call = netWorkService.getCallToEveryDayTask(email, runningLang,
						productId);
				if (isCancelled()) {
					return null;
				}
				taskProBean = HttpUtils.getResult(TaskPoBean.class, call);
				if (!isAdded() || isCancelled()) {
					return null;
				}
				// Sends the locally updated message lists to the server with the fixed argument
				// "2"; the reply carries the unread count.
				msgCall = netWorkService.getCallToUpdateMessageCount(msgLists,
						productId, email, runningLang, userID, "2");
				if (isCancelled()) {
					return null;
				}
				msgCountBean = HttpUtils.getResult(MessageCountBean.class,
						msgCall);

			}
			// Also returned when the activity was already gone; the beans are then null and
			// onPostExecute changes nothing.
			return "SUCCESS";
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// The calls are kept in fields so a cancel can abort requests that are still in
			// flight.
			if (call != null) {
				call.cancel();
			}
			if (msgCall != null) {
				msgCall.cancel();
			}
		}

		@Override
		protected void onPostExecute(String result) {
			if (result == null || !isAdded() || isCancelled()) {
				return;
			}
			if (msgCountBean != null && msgCountBean.isSuccess()) {
				int count = msgCountBean.getQuantity();
				// A count of -1 leaves both the cached count and the badge unchanged.
				if (-1 != count) {
					SharedPreferenceUtils.getInstance(getActivity())
							.setSharedKey("msg_count", count);
					if (count > 0) {
						newMsgCountTv.setVisibility(View.VISIBLE);
						newMsgCountTv.setText(count + "");
					} else {
						newMsgCountTv.setVisibility(View.GONE);
					}
				}
			}
			if (isCancelled() || !isAdded()) {
				return;
			}
			// A failed or empty task reply leaves the current rows as they are.
			if (taskProBean != null && taskProBean.isSuccess()) {
				taskPos = taskProBean.getRecords();
				if (taskPos != null && taskPos.size() > 0) {
					addTaskView(taskPos);

				}

			}

		}
	}

}
