/*
 * Shows the course and lesson list for one organisation id, lets the user open, download or clear
 * a lesson, and keeps paid-lesson unlocking and progress in step with the server. Start-up loads
 * lesson attributes from the local database, or from the network when none are stored. A
 * background thread then merges them with course XML and stored completion totals, and a Handler
 * message swaps the result into the adapter on the main thread. Tapping a lesson either offers the
 * combo purchase or makes sure its files exist under external storage, downloading and unzipping
 * data.zip when needed, before opening the detail screen. The fields cIndex, lIndex, folder and
 * destination are shared by the click handler, the download task and showDetail, so they must be
 * set before those run.
 */
package com.teldaza.hellohsk.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.teldaza.hellohsk.R;
import com.teldaza.hellohsk.activity.frame.BaseActionbarActivity;
import com.teldaza.hellohsk.activity.frame.MyApplication;
import com.teldaza.hellohsk.activity.membership.BuyCombosActivity;
import com.teldaza.hellohsk.adapter.LessonsAdapter;
import com.teldaza.hellohsk.custom.HsDialog;
import com.teldaza.hellohsk.db.CompleteProgressDBHelper;
import com.teldaza.hellohsk.db.LessonDBHelper;
import com.teldaza.hellohsk.db.TopicDBHelper;
import com.teldaza.hellohsk.interfaces.DealingAsynTaskResult;
import com.teldaza.hellohsk.pojo.CompleteProgress;
import com.teldaza.hellohsk.pojo.Course;
import com.teldaza.hellohsk.pojo.Lesson;
import com.teldaza.hellohsk.pojo.LessonAttribute;
import com.teldaza.hellohsk.pojo.LessonAttributeBean;
import com.teldaza.hellohsk.pojo.PracticeRecord;
import com.teldaza.hellohsk.pojo.UserInfo;
import com.teldaza.hellohsk.pojo.UserInfoBean;
import com.teldaza.hellohsk.pojo.UserStudyRecord;
import com.teldaza.hellohsk.service.NetWorkService;
import com.teldaza.hellohsk.service.SyncProgress;
import com.teldaza.hellohsk.task.GetLocalCPTask;
import com.teldaza.hellohsk.task.SynchCPTask;
import com.teldaza.hellohsk.task.SynchPracticeRecordTask;
import com.teldaza.hellohsk.task.SynchUnfinishedOrderTask;
import com.teldaza.hellohsk.utils.Constants;
import com.teldaza.hellohsk.utils.FileUtils;
import com.teldaza.hellohsk.utils.HttpUtils;
import com.teldaza.hellohsk.utils.SharedPreferenceUtils;
import com.teldaza.hellohsk.utils.StringUtil;
import com.teldaza.hellohsk.utils.ThreadPoolUtil;
import com.teldaza.hellohsk.utils.UIUtils;
import com.teldaza.hellohsk.utils.UserInfoUtil;
import com.teldaza.hellohsk.utils.Utils;
import com.teldaza.hellohsk.utils.XmlDataReader;
import com.teldaza.hellohsk.utils.logger.Logger;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Response;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;

/**
 * HandlerLeak covers the anonymous mHandler; NewApi covers the executeOnExecutor calls, each of
 * which sits behind an SDK version check.
 */
@SuppressLint({ "HandlerLeak", "NewApi" })
public class LessonsActivity extends BaseActionbarActivity implements SyncProgress, DealingAsynTaskResult {
    private final String TAG = "LessonsActivity";
    private ListView mLessonLV;
    private LinearLayout mMainLin, mLoadingLin;
    private LessonsAdapter mAdapter;
    // courses is the list the adapter shows and is changed only on the main thread; tempCourses is
    // filled by the background thread in getData and copied into courses when the handler receives
    // message 0.
    private List<Course> courses, tempCourses;
    // Per-lesson attributes for orgId, used to copy each lesson's free flag; getData reads it
    // without a null check, so it is only started once this list is known to be non-empty.
    private List<LessonAttribute> lessonAttrs;
    // folder is the relative path orgId/courseOid/lessonOid; destination is the absolute lesson
    // directory ending in a separator, under which data.zip is written and then extracted.
    private String orgId, destination, folder, uid, fileName = "data.zip";
    // Indices of the lesson last chosen by a click or by the continue logic; showDetail reads
    // both, so they must point at a valid course and lesson before it runs.
    private int cIndex = 0, lIndex = 0;
    private HsDialog mDialog;
    // Becomes true once the user may open non-free lessons; nothing in this class sets it back to
    // false.
    private boolean unlock = false;
    private GetLessonAttributeTask getLessonAttrTask;
    private AsyncDownloadTask downloadTask;
    private SynchPracticeRecordTask recordTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getIntent().getStringExtra("name"));
        setContentView(R.layout.activity_lessons);

        // initView must come first because it creates the adapter that the order check's callback
        // and the lesson load both write into.
        initView();
        checkUnfinishedOrder();
        getLessonData();
    }

    private void initView() {
        // orgId comes from the launching intent and prefixes every storage path, database query
        // and network request below.
        orgId = getIntent().getStringExtra("OrgId");
        uid = Utils.getUid(getBaseContext());

        mLessonLV = (ListView) findViewById(R.id.lessons_lv);
        mMainLin = (LinearLayout) findViewById(R.id.main);
        mLoadingLin = (LinearLayout) findViewById(R.id.lin_loading);

        courses = new ArrayList<Course>();
        // The adapter wraps the courses list itself, so clearing and refilling that list followed
        // by notifyDataSetChanged is how every refresh reaches the screen.
        mAdapter = new LessonsAdapter(getBaseContext(), R.layout.item_lessons, courses);
        mAdapter.setUnlock(unlock);
        mAdapter.setOnLessonAdapterItemClick(new LessonsAdapter.LessonsAdapterItem() {
            @Override
            public void onItemClick(final int courseIndex, final int lessonIndex, final View view) {
                Course course = courses.get(courseIndex);
                final Lesson lesson = course.getLessons().get(lessonIndex);
                // The chosen indices and relative folder go into fields because downloadAndShow,
                // the download task and showDetail read them later instead of taking parameters.
                cIndex = courseIndex;
                lIndex = lessonIndex;
                StringBuffer folderBuffer = new StringBuffer(orgId).append(File.separator).append(course.getOid())
                        .append(File.separator).append(lesson.getOid());
                folder = folderBuffer.toString();

                // A free value of 0 marks a paid lesson, opened only when unlock is true; for
                // example free=0 with unlock=false shows the purchase dialog, while free=1 goes
                // straight to downloadAndShow.
                if (lesson.getFree() == 0 && !unlock) {
                    buyVipDialog();
                } else {
                    downloadAndShow();
                }
            }

            @Override
            public void onItemLongClick(final int courseIndex, final int lessonIndex, final View view) {
                Course course = courses.get(courseIndex);
                final Lesson lesson = course.getLessons().get(lessonIndex);
                StringBuffer folder = new StringBuffer(orgId).append(File.separator).append(course.getOid())
                        .append(File.separator).append(lesson.getOid());
                // Builds the same absolute path as downloadAndShow, <external
                // storage>/hsChinese/hsk4/orgId/courseOid/lessonOid/, so only lessons already on
                // disk offer the clear dialog.
                final String folderPath = new StringBuffer(Environment.getExternalStorageDirectory().getAbsolutePath())
                        .append("/hsChinese/hsk4/").append(folder).append(File.separator).toString();

                File lessonFolder = new File(folderPath);
                if (lessonFolder.exists()) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(LessonsActivity.this);
                    dialog.setMessage(R.string.clear_buffer);
                    dialog.setPositiveButton(R.string.btn_confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            // The row's icons switch to the download state at once, before
                            // clearBuffer finishes its work in the background.
                            view.findViewById(R.id.lesson_progress_download).setVisibility(View.VISIBLE);
                            view.findViewById(R.id.lesson_progress_prec).setVisibility(View.GONE);
                            clearBuffer(lesson, folderPath, lessonIndex, courseIndex);
                        }
                    });
                    dialog.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            dialogInterface.dismiss();
                        }
                    });
                    dialog.show();
                }
            }
        });

        // Tapping the main layout reruns the whole attribute and course load, which is how the
        // user retries after the loading view is shown on failure or cancel.
        mMainLin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getLessonData();
            }
        });
        mLessonLV.setAdapter(mAdapter);
        // Registered here and unregistered in onDestroy; it reacts to the
        // ACTION_SYNC_PRACTICE_RECORD_COMPLETE broadcast that follows the practice-record sync
        // started in synchPracticeRecord.
        LocalBroadcastManager.getInstance(this).registerReceiver(syncPracticeRecordCompletedReceiver,
                new IntentFilter("ACTION_SYNC_PRACTICE_RECORD_COMPLETE"));
    }

    private void downloadAndShow() {
        destination = new StringBuffer(Environment.getExternalStorageDirectory().getAbsolutePath())
                .append("/hsChinese/hsk4/").append(folder).append(File.separator).toString();
        File directory = new File(destination);
        // A lesson counts as present only if its directory exists and Utils.needDownload accepts
        // its file listing; otherwise the download task first deletes the directory and fetches it
        // again.
        if (directory.exists() && !Utils.needDownload(directory.list())) {
            showDetail();
        } else {
            if (Utils.isNetworkValid(this)) {
                // On Honeycomb and later, AsyncTask.execute runs tasks one after another, so this
                // and the other tasks here use the thread pool executor to run side by side; older
                // versions fall back to execute. The task reads the destination field set just
                // above.
                downloadTask = new AsyncDownloadTask(folder);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    downloadTask.execute();
                }
            } else {
                UIUtils.showToast(getBaseContext(), getString(R.string.error_network_unavailable), Toast.LENGTH_SHORT);
            }

        }
    }

    private void checkUnfinishedOrder() {
        /**
         * When Lessons Activity is opened ,
         * Check local unfinished order pay result and post it to server
         */
        SynchUnfinishedOrderTask synchUnfinishedOrderTask = new SynchUnfinishedOrderTask(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            synchUnfinishedOrderTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            synchUnfinishedOrderTask.execute();
        }
    }

    @Override
    public int postResult(Long result, int taskFlag) {
        if (result == 1) {
            unlock = true;
            tryReleaseCheckPoint();
        }
        return 0;
    }

    private void buyVipDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(LessonsActivity.this);
        dialog.setMessage(R.string.combos_needed);
        dialog.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.setPositiveButton(R.string.buy_combos_plan, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                startActivity(new Intent(getBaseContext(), BuyCombosActivity.class).putExtra("flag", 1));
            }
        });
        dialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();

        /**
         * check is need get userInfo from server
         * if exceed 50 seconds than need.
         */
        long current = System.currentTimeMillis();
        long lastTime = SharedPreferenceUtils.getInstance(getBaseContext()).getSharedLongKey("getPersonTime", 0L);
        if (current - lastTime > 50 * 1000) {
            getUserInformation();
        } else
            tryReleaseCheckPoint();
    }

    private void getUserInformation() {
        // The request runs on the shared thread pool; on success it records the fetch time and
        // stores the returned user info.
        ThreadPoolUtil.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                Class<UserInfoBean> c = UserInfoBean.class;
                String lang = MyApplication.getInstance().getLanguage();
                String productId = MyApplication.getInstance().getProductId();
                String uid = UserInfoUtil.getInstance(LessonsActivity.this).getUid();
                NetWorkService mService = new NetWorkService();
                Call call = mService
                        .getCallToPersonMsg(uid, productId, lang, LessonsActivity.this.getString(R.string.product_code));
                UserInfoBean userInfoBean = HttpUtils.getResult(c, call);
                if (userInfoBean != null && userInfoBean.isSuccess() && userInfoBean.getUser() != null) {
                    UserInfo userInfo = userInfoBean.getUser();
                    UserInfoUtil userInfoUtil = UserInfoUtil.getInstance(LessonsActivity.this);
                    SharedPreferenceUtils.getInstance(getBaseContext()).setSharedLongKey("getPersonTime", System.currentTimeMillis());
                    userInfoUtil.setUserInfo(userInfo);
                }
            }
        });
        // Runs immediately without waiting for the request, so it checks the user info stored
        // before this fetch; the fresh data is seen by a later check.
        tryReleaseCheckPoint();
    }

    private void tryReleaseCheckPoint() {
        // Only a locked state is re-evaluated, and the adapter is refreshed only at the moment the
        // state flips to unlocked.
        if (!unlock) {
            unlock = UserInfoUtil.getInstance(this).canUnlock();
            if (unlock) {
                mAdapter.setUnlock(unlock);
                mAdapter.notifyDataSetChanged();
            }
        }

    }

    private void clearBuffer(final Lesson lesson, final String folderPath, final int lessonIndex, final int courseIndex) {
        // The dialog stays up while the lesson folder and its stored topics are deleted on the
        // thread pool.
        mDialog = new HsDialog(this, R.style.pop_dialog, "", false, false);
        mDialog.show();
        ThreadPoolUtil.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                Utils.recursiveDel(new File(folderPath));
                TopicDBHelper topicDB = new TopicDBHelper(LessonsActivity.this);
                topicDB.clearTopicByLid(lesson.getOid());
                // The UI update is skipped when the activity is finishing; otherwise the lesson's
                // status is reset to 0, the opposite of the 1 that showDetail sets, and the dialog
                // is closed on the main thread using the indices captured at long-click time.
                if (!isFinishing())
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            courses.get(courseIndex).getLessons().get(lessonIndex).setStatus(0);
                            mAdapter.notifyDataSetChanged();
                            if(mDialog != null) mDialog.dismiss();
                        }
                    });
            }
        });
    }

    @SuppressWarnings("deprecation")
    private void goLessonDetails() {
        // Runs after each course load, from the handler; with an empty course list nothing is
        // dismissed. CONTINUE_FLAG picks the action: 0 only closes the loading dialog, 1 jumps to
        // the lesson in the serialized course_record, 2 opens the first lesson of the first
        // course, and other values leave the dialog open.
        if (courses != null && courses.size() > 0) {
            Intent intent = getIntent();
            int flag = intent.getIntExtra("CONTINUE_FLAG", 0);
            switch (flag) {
                case 0:
                    if (mDialog != null)
                        mDialog.dismiss();
                    break;
                case 1:
                    UserStudyRecord record = (UserStudyRecord) intent.getExtras().getSerializable("course_record");
                    String courseId = record.getCourseId();
                    String lessonId = record.getLessonId();

                    // Scrolls to the matching course row and records its index; each lesson whose
                    // id matches sets lIndex and calls goContinue, which closes the dialog and
                    // opens the lesson only if it is already downloaded.
                    int size = courses.size();
                    for (int i = 0; i < size; i++) {
                        Course course = courses.get(i);
                        if (courseId.equals(course.getOid())) {
                            mLessonLV.setSelection(i);
                            cIndex = i;
                            List<Lesson> lessons = course.getLessons();
                            int length = lessons.size();
                            for (int j = 0; j < length; j++) {
                                Lesson lesson = lessons.get(j);
                                if (lesson.getOid().equals(lessonId)) {
                                    lIndex = j;
                                    goContinue(lesson, courseId);
                                }
                            }
                        }
                    }
                    break;
                case 2:
                    cIndex = 0;
                    lIndex = 0;
                    Course course = courses.get(0);
                    Lesson lesson = course.getLessons().get(0);
                    goContinue(lesson, course.getOid());
                    break;
            }
        }
    }

    // Unlike downloadAndShow this never downloads: a missing or incomplete lesson directory leaves
    // the user on the list with the dialog closed.
    private void goContinue(Lesson lesson, String courseId) {
        if (mDialog != null)
            mDialog.dismiss();

        String folder = orgId + File.separator + courseId + File.separator + lesson.getOid();
        destination = Environment.getExternalStorageDirectory().getAbsolutePath() + "/hsChinese/hsk4/" + folder
                + File.separator;

        File directory = new File(destination);
        if (directory.exists() && !Utils.needDownload(directory.list())) {
            showDetail();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
            finish();
        return super.onOptionsItemSelected(item);
    }

    // Marks the lesson at cIndex and lIndex with status 1, publishes destination on the
    // application object, and opens LessonDetailActivity with the data path, a two-line title of
    // the name plus its second-language text, and the ids needed to find the lesson again.
    public void showDetail() {
        Course course = courses.get(cIndex);
        Lesson lesson = course.getLessons().get(lIndex);

        courses.get(cIndex).getLessons().get(lIndex).setStatus(1);

        MyApplication myApp = (MyApplication) getApplicationContext();
        myApp.setDestination(destination);


        mAdapter.notifyDataSetChanged();

        Intent intent = new Intent(this, LessonDetailActivity.class);
        intent.putExtra("LESSON_DETAIL_DATA_PATH", destination);
        String secondLang = Utils.getSecondLang(this, lesson);
        intent.putExtra("LESSON_ITEM_TITLE", lesson.getName() + "\n" + secondLang);
        intent.putExtra("LESSON_FOLDER_NAME", lesson.getOid());
        intent.putExtra("orgId", orgId);
        intent.putExtra("courseId", course.getOid());
        intent.putExtra("lessonName", lesson.getName());
        startActivity(intent);
    }

    private void getLessonData() {
        mDialog = new HsDialog(this, R.style.pop_dialog, "", true, false);
        mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancelling the dialog before any attributes exist aborts the task and shows the
                // loading view, whose parent layout retries on tap; once attributes exist a cancel
                // only closes the dialog.
                if (lessonAttrs == null || lessonAttrs.size() == 0) {
                    if (getLessonAttrTask != null)
                        getLessonAttrTask.cancel(true);
                    mLoadingLin.setVisibility(View.VISIBLE);
                }
            }
        });
        mDialog.show();
        getLessonAttrTask = new GetLessonAttributeTask();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getLessonAttrTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            getLessonAttrTask.execute();
        }
    }

    // Runs on a plain thread because it reads XML and the database for every course. For each
    // course the lessons are read from <external>/hsChinese/hsk4/orgId/courseOid/, and each lesson
    // gets its completion total from the rows stored for this uid and course and its free flag
    // from the matching attribute.
    private void getData() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                tempCourses = XmlDataReader.getCourses(getBaseContext(), orgId);
                StringBuffer strPath = new StringBuffer(Environment.getExternalStorageDirectory().getAbsolutePath());
                strPath.append("/hsChinese/hsk4/").append(orgId).append(File.separator);

                CompleteProgressDBHelper mDb = new CompleteProgressDBHelper(getBaseContext());
                for (Course course : tempCourses) {
                    StringBuffer filePath = new StringBuffer(strPath);
                    List<Lesson> lessons = XmlDataReader.getLessons(getBaseContext(), course.getOid(), filePath
                            .append(course.getOid()).append(File.separator));
                    CompleteProgress cps = new CompleteProgress(orgId, course.getOid(), null);
                    cps.uid = uid;
                    List<CompleteProgress> cpList = mDb.queryListTotal(cps);
                    // With stored progress each lesson is matched by id against both lists, first
                    // match winning; without it only the free flag is copied. A lesson with no
                    // matching attribute keeps the free value the reader gave it. The loops
                    // compare lessons against rows, so 20 lessons and 20 attributes mean up to 400
                    // comparisons per course.
                    if (cpList != null && cpList.size() > 0) {
                        int size = lessons.size();
                        int length = cpList.size();
                        int lttrsLength = lessonAttrs.size();
                        for (int i = 0; i < size; i++) {
                            Lesson lesson = lessons.get(i);
                            String lessonId = lesson.getOid();
                            for (int j = 0; j < length; j++) {
                                CompleteProgress cp = cpList.get(j);
                                if (lessonId.equals(cp.lessonId)) {
                                    lesson.setTotal(cp.total);
                                    break;
                                }
                            }
                            for (int k = 0; k < lttrsLength; k++) {
                                LessonAttribute la = lessonAttrs.get(k);
                                if (lessonId.equals(la.getLid())) {
                                    lesson.setFree(la.getFree());
                                    break;
                                }
                            }
                        }
                    } else {
                        int size = lessons.size();
                        int lttrsLength = lessonAttrs.size();
                        for (int i = 0; i < size; i++) {
                            Lesson lesson = lessons.get(i);
                            String lessonId = lesson.getOid();
                            for (int k = 0; k < lttrsLength; k++) {
                                LessonAttribute la = lessonAttrs.get(k);
                                if (lessonId.equals(la.getLid())) {
                                    lesson.setFree(la.getFree());
                                    break;
                                }
                            }
                        }
                    }
                    course.setLessons(lessons);
                }
                // courses itself is not touched on this thread; the handler copies tempCourses on
                // the main thread, where the adapter lives.
                mHandler.sendEmptyMessage(0);
            }
        }).start();
    }

    // Fills lessonAttrs, first from the local database by orgId and only when none are stored from
    // the network, saving a successful reply for the next load. It returns false only when
    // cancelled; an empty result still returns true so onPostExecute can report it.
    private class GetLessonAttributeTask extends AsyncTask<Void, Void, Boolean> {
        private LessonAttributeBean lessonAttributeBean;
        private Call call;

        @Override
        protected Boolean doInBackground(Void... params) {
            NetWorkService mService = new NetWorkService();
            String uid = Utils.getUid(LessonsActivity.this);
            LessonDBHelper mDbHelper = new LessonDBHelper(LessonsActivity.this);
            lessonAttrs = mDbHelper.queryLessonAttributeByOrgId(orgId);
            // Checked after the database read and again after the network call, so a cancel from
            // the dialog ends the task before its result is used.
            if (isCancelled())
                return false;
            if (lessonAttrs == null || lessonAttrs.size() == 0) {
                call = mService.getCallToLessonAttribute(uid, MyApplication.getInstance().getLanguage(), MyApplication
                        .getInstance().getProductId(), orgId, "0");
                lessonAttributeBean = HttpUtils.getResult(LessonAttributeBean.class, call);
                if (isCancelled())
                    return false;
                if (lessonAttributeBean != null && lessonAttributeBean.isSuccess()
                        && lessonAttributeBean.getRecords() != null) {
                    lessonAttrs = lessonAttributeBean.getRecords();
                    /**
                     * save to DB.
                     */
                    mDbHelper.saveLessonsAttribute(lessonAttributeBean.getRecords(), orgId);
                }
            }
            return true;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // Aborts a request still in flight; the call stays null when the database already had
            // attributes.
            if (call != null)
                call.cancel();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // After a cancel the dialog's listener has already shown the loading view, so nothing
            // more happens here.
            if (isCancelled() || !result)
                return;

            mLoadingLin.setVisibility(View.GONE);
            if (lessonAttrs != null && lessonAttrs.size() > 0) {
                // The course merge and the organisation-wide practice-record sync start together;
                // the receiver registered in initView handles the sync's completion broadcast.
                getData();
                synchPracticeRecord();
            } else {
                mLoadingLin.setVisibility(View.VISIBLE);
                UIUtils.showToast(getBaseContext(), getString(R.string.error_network_unavailable),
                        Toast.LENGTH_SHORT);
                if(mDialog != null) mDialog.dismiss();
            }
        }

    }

    // Created as a field while the activity is built on the main thread, so handleMessage runs
    // there; message 0, sent by getData once tempCourses is ready, is the only one handled.
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    courses.clear();
                    courses.addAll(tempCourses);
                    mAdapter.setUnlock(unlock);
                    mAdapter.notifyDataSetChanged();
                    goLessonDetails();
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unregistering is wrapped so an exception there does not stop the download cancel below;
        // a cancelled download runs onCancelled, which deletes the lesson folder and aborts its
        // URL request.
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(syncPracticeRecordCompletedReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (downloadTask != null) {
            try {
                downloadTask.cancel(true);
            } catch (Exception e) {
                Log.e(TAG, "取消下载课程数据任务出错");
            }
        }
    }

    private BroadcastReceiver syncPracticeRecordCompletedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The practice-record cache in Constants is cleared, then GetLocalCPTask reads
            // completion progress for orgId and the broadcast's courseId, working on a copy of
            // courses rather than the adapter's list; flag defaults to 1 when the extra is absent.
            if ("ACTION_SYNC_PRACTICE_RECORD_COMPLETE".equals(intent.getAction())) {
                Constants.PRACTICE_RECORDS.clear();
                // Get local data and show
                int flag = intent.getIntExtra("flag", 1);
                String courseId = intent.getStringExtra("courseId");
                GetLocalCPTask lcpTask = new GetLocalCPTask(LessonsActivity.this, flag, new ArrayList<Course>(courses),
                        lessonAttrs);
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        lcpTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new CompleteProgress(orgId, courseId,
                                null));
                    } else {
                        lcpTask.execute(new CompleteProgress(orgId, courseId, null));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, "同步本地完成记录失败");
                }
            }
        }
    };

    // Downloads one lesson archive and unpacks it into destination. doInBackground returns a
    // positive byte count on success, 0 when there is no URL, no content length or nothing copied,
    // and -1 when the task was cancelled after the URL lookup or unzipping failed.
    public class AsyncDownloadTask extends AsyncTask<Void, Integer, Long> {
        private ProgressDialog mDialog;
        private FileUtils fileUtils;
        private String folder;
        /**
         * Cleared by the dialog's cancel listener; the copy loop checks it before each read, so a
         * cancel stops the transfer at the next 8 KB block and skips extraction.
         */
        private boolean notCanceled = true;
        private Call downloadCall;

        public AsyncDownloadTask(String _folder) {
            folder = _folder;
            fileUtils = new FileUtils();
            mDialog = new ProgressDialog(LessonsActivity.this);
            mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mDialog.setProgress(0);
            // The maximum starts at 1 and is replaced by the file size in KB once downloadFile
            // knows the content length.
            mDialog.setMax(1);
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.btn_cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mDialog.cancel();
                        }
                    });
            mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    AsyncDownloadTask.this.cancel(true);
                    notCanceled = false;
                }
            });
        }

        @Override
        protected void onPreExecute() {
            // Removes any previous contents of destination before the dialog appears, so a fresh
            // download never mixes with old files.
            deleteFile();
            if (mDialog != null) {
                mDialog.show();
                setNumberFormat();
            }
        }

        private void deleteFile() {
            File file = new File(destination);
            if (file.exists()) {
                Utils.recursiveDel(file);
            }
        }

        @Override
        protected Long doInBackground(Void... params) {
            Long resultValue;

            if (isCancelled()) {
                resultValue = 1L;
            } else {
                // The server is asked for a download address for folder/data.zip, and the response
                // body itself is the URL; a failed response, an empty body or an IOException gives
                // null.
                String realUrl = getRealDownloadUrl();
                if (isCancelled()) {
                    resultValue = -1L;
                } else if (realUrl == null) {
                    resultValue = 0L;
                } else {
                    long totalSize = downloadFile(realUrl);
                    resultValue = totalSize;
                    // Extraction runs only when bytes arrived and the user did not cancel; a
                    // cancelled partial download returns its byte count, but AsyncTask then calls
                    // onCancelled instead of onPostExecute.
                    if (totalSize != 0) {
                        if (notCanceled && !extractFile()) {
                            resultValue = -1L;
                        }
                    }
                }
            }
            return resultValue;
        }

        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        private void setNumberFormat() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // Progress values are KB counts, so the dialog reads for example 24 kb/4882 kb.
                mDialog.setProgressNumberFormat("%1d kb/%2d kb");
            }
        }

        private String getRealDownloadUrl() {
            String url = null;
            NetWorkService mService = new NetWorkService();
            downloadCall = mService.getOkDownLoadUrlByCpid(folder + File.separator + fileName);
            try {
                Response response = downloadCall.execute();
                if (response.isSuccessful()) {
                    url = response.body().string();
                    Logger.e("download Url:" + url);
                    if (StringUtil.isNotEmpty(url)) {
                        return url;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Long result) {
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
                mDialog = null;
            }
            // A non-positive result deletes whatever was written and shows a toast; only a
            // positive result opens the lesson through showDetail, which reads cIndex, lIndex and
            // destination as they are at that moment.
            if (result <= 0) {
                deleteFile();
                showErrorMsg(result);
            } else if (isCancelled()) {
                deleteFile();
            } else {
                showDetail();
            }
        }

        @Override
        protected void onCancelled() {
            // Runs instead of onPostExecute after a cancel; removes the partial lesson folder and
            // aborts the URL request if it is still open.
            deleteFile();
            if (downloadCall != null) {
                downloadCall.cancel();
            }
            super.onCancelled();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            if (mDialog != null) {
                // Two values arrive once, as 0 and the content length, and a length of -1 there
                // switches the bar to indeterminate; a single value is the running KB count from
                // copy.
                if (values.length > 1) {
                    if (values[1] == -1) {
                        mDialog.setIndeterminate(true);
                    }
                } else {
                    mDialog.setProgress(values[0]);
                }
            }
        }

        private long downloadFile(String urlStr) {
            int bytesCopied = 0;
            File folder = new File(destination);
            try {
                URL mUrl = new URL(urlStr);
                URLConnection connection = mUrl.openConnection();

                // getContentLength returns -1 when the server sends no length, and the method then
                // returns 0, which is reported as a download failure.
                int length = connection.getContentLength();
                if (length == -1) {
                    return bytesCopied;
                }
                if (!folder.exists()) {
                    folder.mkdirs();
                }

                // For example a 5,000,000-byte archive sets the bar maximum to 4882 KB.
                mDialog.setMax(length / 1024);
                OutputStream oStream = new FileOutputStream(destination + fileName);
                publishProgress(0, length);
                // copy returns the bytes written; if opening or reading throws, bytesCopied stays
                // 0 and the failure is reported as a download error.
                bytesCopied = copy(connection.getInputStream(), oStream);
            } catch (IOException e) {
                e.printStackTrace();
            }

            return bytesCopied;
        }

        private boolean extractFile() {
            String zipFileName = destination + fileName;
            try {
                // zip4j extracts every entry under destination; a ZipException makes the method
                // return false, reported as -1, and the archive itself is deleted in both cases so
                // only the extracted files remain.
                ZipFile zipFile = new ZipFile(zipFileName);
                zipFile.extractAll(destination);
            } catch (ZipException e) {
                e.printStackTrace();
                new File(destination).delete();
                return false;
            } finally {
                new File(zipFileName).delete();
            }
            // Runs only after a successful extraction.
            fileUtils.createNoMediaFile(destination);
            return true;
        }

        /**
         * Copies in 8192-byte blocks and publishes the running total in KB after each block; three
         * full reads give 24576 bytes, shown as 24. Both streams are closed in finally even when a
         * read or write throws, and the IOException passes on to downloadFile.
         */
        private int copy(InputStream input, OutputStream output) throws IOException {
            byte[] buffer = new byte[8192];
            BufferedInputStream in = new BufferedInputStream(input, 8192);
            BufferedOutputStream out = new BufferedOutputStream(output, 8192);

            int count = 0, n = 0;
            try {
                while (notCanceled && (n = in.read(buffer, 0, 8192)) != -1) {
                    out.write(buffer, 0, n);
                    count += n;
                    publishProgress(count / 1024);
                }
                out.flush();
            } catch (IOException e) {
                throw e;
            } finally {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            return count;
        }

    }

    public void showErrorMsg(final long result) {
        int resid = R.string.error_download_failed;
        // -1 means an unzip failure or a cancel after the URL lookup; every other non-positive
        // result shows the generic download error.
        if (result == -1) {
            resid = R.string.error_decompress_failed;
        }
        Toast.makeText(this, getString(resid), Toast.LENGTH_LONG).show();
    }

    /**
     * Synchronous practice Record
     */
    private void synchPracticeRecord() {
        // Syncs practice records for the whole organisation, with no course id, in mode 1; the
        // task is held in a local variable, so the recordTask field that showCP checks is left
        // unchanged.
        SynchPracticeRecordTask recordTask = new SynchPracticeRecordTask(this, new PracticeRecord(orgId, null), true,
                1);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            recordTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            recordTask.execute();
        }
    }

    @Override
    public void showCP(List<CompleteProgress> cpList, boolean isLocal, String courseId, List<Course> tempCourses,
                       int fromType) {
        // Progress callback: a non-empty course list replaces the shown courses. Local results are
        // pushed to the server with SynchCPTask when the network is up; server results with
        // fromType 0 start a course-level practice-record sync in mode 0, first cancelling one
        // that showCP started earlier and that is still running.
        if (tempCourses != null && tempCourses.size() > 0 && mAdapter != null) {
            courses.clear();
            courses.addAll(tempCourses);
            mAdapter.setUnlock(unlock);
            mAdapter.notifyDataSetChanged();
        }
        if (isLocal && Utils.isNetworkValid(this)) {
            CompleteProgress cp = new CompleteProgress(orgId, courseId, null);
            SynchCPTask cpTask = new SynchCPTask(this, true, cpList, new ArrayList<Course>(courses));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                cpTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, cp);
            } else {
                cpTask.execute(cp);
            }
        } else {
            if (!isLocal && fromType == 0) {
                if (recordTask != null && recordTask.getStatus() == AsyncTask.Status.RUNNING)
                    recordTask.cancel(true);

                recordTask = new SynchPracticeRecordTask(getBaseContext(), new PracticeRecord(orgId, courseId), true,
                        0);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    recordTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    recordTask.execute();
                }
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        // mDialog may hold the loading, clearing or continue dialog, since each of those assigns
        // this same field, so whichever is current is closed as the activity finishes.
        if (mDialog != null)
            mDialog.dismiss();
    }
}
