/*
 * Builds the app's settings tab. It shows the current user's avatar, name, coin balance and VIP
 * expiry, and sends each row's click to logout, language switching, a feedback mail, sharing,
 * cache clearing, an update check or another screen. onCreateView inflates the layout once and
 * keeps it. initView fills the layout from UserInfoUtil and the guest flag, and initListener
 * routes the clickable rows to the single onClick switch. onResume refreshes the balance and VIP
 * fields each time the tab is shown. The update check runs in AutoCheckUpdateTask, whose result
 * goes to askForUpdate and then to downLoadNewVersion.
 */
package com.teldaza.hellohsk.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Session;
import com.teldaza.hellohsk.R;
import com.teldaza.hellohsk.activity.FacebookShareActivity;
import com.teldaza.hellohsk.activity.SharedDialogActivity;
import com.teldaza.hellohsk.activity.frame.MainTabActivity;
import com.teldaza.hellohsk.activity.frame.MyApplication;
import com.teldaza.hellohsk.activity.frame.StartPageActivity;
import com.teldaza.hellohsk.activity.membership.MyOrderActivity;
import com.teldaza.hellohsk.activity.more.AboutUsActivity;
import com.teldaza.hellohsk.activity.more.AppRecommendActivity;
import com.teldaza.hellohsk.activity.user.GuestRegisterActivity;
import com.teldaza.hellohsk.activity.user.LoginActivity;
import com.teldaza.hellohsk.custom.CircleImageView;
import com.teldaza.hellohsk.custom.HsDialog;
import com.teldaza.hellohsk.pojo.VersionBean;
import com.teldaza.hellohsk.service.NetWorkService;
import com.teldaza.hellohsk.task.DownloadNewVersionTask;
import com.teldaza.hellohsk.utils.Constants;
import com.teldaza.hellohsk.utils.HttpUtils;
import com.teldaza.hellohsk.utils.ImageLoderUtil;
import com.teldaza.hellohsk.utils.SharedPreferenceUtils;
import com.teldaza.hellohsk.utils.SinaAccessTokenKeeper;
import com.teldaza.hellohsk.utils.StringUtil;
import com.teldaza.hellohsk.utils.ThreadPoolUtil;
import com.teldaza.hellohsk.utils.UserInfoUtil;
import com.teldaza.hellohsk.utils.Utils;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.squareup.okhttp.Call;

import java.io.File;
import java.util.LinkedList;
import java.util.Locale;

@SuppressLint({ "NewApi", "InflateParams" })
public class MoreFragment extends Fragment implements View.OnClickListener {
    // Root view kept across onCreateView calls, so the inflated layout and the references found in
    // initView survive when the fragment's view is rebuilt.
    private View view;
    // These views are filled once in initView and used again in onResume and onActivityResult, so
    // they are only valid after the first onCreateView.
    private TextView mHsBi, mUserName, mVipFlag, vipTime;
    private CircleImageView mPersionImg;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        // The layout is inflated and wired only the first time; later calls hand back the same
        // tree.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_more, container, false);
            initView(view);
            initListener(view);
        } else {
            // A View can have only one parent, so a reused root that is still attached to its old
            // container must be detached first; otherwise adding it again throws
            // IllegalStateException.
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
        }
        return view;
    }

    // Hides the store-specific rows, sets up the top bar and chooses between the registered-user
    // look and the guest look.
    private void initView(View view) {
        // Hides the update and recommend rows together with their divider lines.
        if ("GooglePlay".equals("GooglePlay")) {
            view.findViewById(R.id.line1).setVisibility(View.GONE);
            view.findViewById(R.id.line3).setVisibility(View.GONE);
            view.findViewById(R.id.setting_update_version).setVisibility(View.GONE);
            view.findViewById(R.id.setting_recommend).setVisibility(View.GONE);
        }
        mPersionImg = (CircleImageView) view.findViewById(R.id.person_img);
        mHsBi = (TextView) view.findViewById(R.id.setting_hsbi_value);
        mVipFlag = (TextView) view.findViewById(R.id.setting_user_vip_value);
        vipTime = (TextView) view.findViewById(R.id.setting_user_vip_over_time);
        UserInfoUtil userInfoUtil = UserInfoUtil.getInstance(getActivity());
        String picture = userInfoUtil.getPicture();
        ((TextView) view.findViewById(R.id.topbar_center_txt)).setText(R.string.more);
        view.findViewById(R.id.topbar_left_btn).setVisibility(View.GONE);
        view.findViewById(R.id.topbar_right_btn).setVisibility(View.GONE);
        // The image loader swaps in default_persion_img when the stored picture cannot be shown.
        MyApplication.getInstance().getImageLoader()
            .displayImage(
                picture,
                mPersionImg,
                ImageLoderUtil.getImageOptions(R.drawable.default_persion_img));
        mUserName = (TextView) view.findViewById(R.id.setting_user_name_value);
        // A guest flag of 0 means a registered user: show the avatar and nickname and hide the
        // create-profile row. Any other value shows the guest label and the row that starts
        // GuestRegisterActivity.
        if (MyApplication.getInstance().getIsGuest() == 0) {
            mPersionImg.setVisibility(View.VISIBLE);
            view.findViewById(R.id.setting_create_profile).setVisibility(View.GONE);
            String userName = userInfoUtil.getNikeName();
            // An empty nickname is replaced with "" so the text view never shows the string
            // "null".
            if (StringUtil.isEmpty(userName)) {
                userName = "";
            }
            mUserName.setText(userName);

        } else {
            mPersionImg.setVisibility(View.GONE);
            view.findViewById(R.id.setting_create_profile).setVisibility(View.VISIBLE);
            mUserName.setText(R.string.tourist_str);
        }
    }

    // Every registered row shares this fragment as its listener, so onClick must branch on the
    // view id.
    private void initListener(View view) {
        view.findViewById(R.id.setting_exit).setOnClickListener(this);
        view.findViewById(R.id.setting_about_me).setOnClickListener(this);
        view.findViewById(R.id.setting_app_language).setOnClickListener(this);
        view.findViewById(R.id.setting_evaluation).setOnClickListener(this);
        view.findViewById(R.id.setting_feedback).setOnClickListener(this);
        // This check is the negation of the one in initView, so the update and recommend rows get
        // a listener only when they are left visible.
        if (!"GooglePlay".equals("GooglePlay")) {
            view.findViewById(R.id.setting_update_version).setOnClickListener(this);
            view.findViewById(R.id.setting_recommend).setOnClickListener(this);
        }
        view.findViewById(R.id.setting_create_profile).setOnClickListener(this);
        view.findViewById(R.id.setting_shared).setOnClickListener(this);
        view.findViewById(R.id.setting_clearcache).setOnClickListener(this);
        view.findViewById(R.id.setting_my_order).setOnClickListener(this);
    }

    /**
     * 检测更新
     * 
     * @param returnInfo
     * @param msg
     */
    public void askForUpdate(final String returnInfo, String msg) {
        if (TextUtils.isEmpty(returnInfo)) {
            Toast.makeText(getActivity(), getString(R.string.is_the_latest_version),
                Toast.LENGTH_LONG).show();
        } else {
            AlertDialog update = new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.app_name))
                .setMessage(
                    StringUtil.isEmpty(msg) ? getString(R.string.has_new_version) : msg)
                .setPositiveButton(getString(R.string.btn_confirm),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Confirming starts the download; cancelling just closes the dialog.
                            downLoadNewVersion(returnInfo);
                        }
                    })
                .setNegativeButton(getString(R.string.btn_cancel),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).create();
            update.show();
        }
    }

    // Creates a new task on each call, because an AsyncTask instance can be executed only once.
    public void downLoadNewVersion(String returnInfo) {
        DownloadNewVersionTask mDownloadNewVersionTask = new DownloadNewVersionTask(
            getActivity(), false);
        mDownloadNewVersionTask.execute(returnInfo);
    }

    /**
     * 切换语言
     * 
     * @param language
     * @param aLocale
     */
    private void changeLanguage(String language, Locale aLocale) {
        SharedPreferences sp = getActivity().getSharedPreferences(
            "M_PREFERENCES", Context.MODE_PRIVATE);
        String savedLang = sp.getString("SYSTEM_LANGUAGE", null);
        if (TextUtils.isEmpty(savedLang) || !language.equals(savedLang)) {
            Configuration config = getResources().getConfiguration();
            DisplayMetrics dm = getResources().getDisplayMetrics();
            // Changes the process-wide resource locale right away, so the restarted screens load
            // strings in the new language.
            config.locale = aLocale;
            getResources().updateConfiguration(config, dm);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("SYSTEM_LANGUAGE", language);
            // commit writes synchronously, so the new value is on disk before the restart reads
            // it.
            editor.commit();
            // Clears the application's language field so that later requests, such as the update
            // check, do not reuse the old value.
            MyApplication.getInstance().setLanguage(null);
            // Restarts from StartPageActivity so every screen is rebuilt under the new
            // configuration.
            Intent it = new Intent(getActivity(), StartPageActivity.class);
            it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(it);
        }
    }

    /**
     * 激活游客
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK from request code 0, the guest registration started in onClick, triggers
        // a redraw. It repeats initView's guest/user branch, now that registration may have
        // changed the flag.
        switch (resultCode) {
        case Activity.RESULT_OK:
            switch (requestCode) {
            case 0:
                if (MyApplication.getInstance().getIsGuest() == 0) {
                    mPersionImg.setVisibility(View.VISIBLE);
                    view.findViewById(R.id.setting_create_profile).setVisibility(View.GONE);
                    String userName = UserInfoUtil.getInstance(getActivity()).getNikeName();
                    if (StringUtil.isEmpty(userName)) {
                        userName = "";
                    }
                    mUserName.setText(userName);
                } else {
                    mPersionImg.setVisibility(View.GONE);
                    view.findViewById(R.id.setting_create_profile).setVisibility(View.VISIBLE);
                    mUserName.setText(R.string.tourist_str);
                }
                break;
            default:
                break;
            }
            break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so a balance or VIP change made on another screen shows when the
        // user returns to this tab.
        mHsBi.setText(UserInfoUtil.getInstance(getActivity()).getGoldNum() + "");
        if (UserInfoUtil.getInstance(getActivity()).getVipStatusResult()) { // VIP会员
            mVipFlag.setVisibility(View.VISIBLE);
            vipTime.setVisibility(View.VISIBLE);
            // The stored end time is multiplied by 1000 before formatting, turning seconds into
            // the milliseconds the formatter takes; a stored 60 becomes 60000.
            vipTime.setText(getString(R.string.vip_overtime_str)
                + Utils.formatTimeStamp(UserInfoUtil.getInstance(getActivity()).getEndTime()
                    .longValue() * 1000L, "yyyy-MM-dd HH:mm"));
        } else {
            mVipFlag.setVisibility(View.GONE);
            vipTime.setVisibility(View.GONE);
        }
    }

    // Wipes the image loader's memory and disk caches before the confirmation popup appears, so
    // the popup only reports work already done.
    private void showClearCacheView() {
        MyApplication.getInstance().getImageLoader().clearMemoryCache();
        MyApplication.getInstance().getImageLoader().clearDiskCache();
        View showPopView = LayoutInflater.from(getActivity()).inflate(
            R.layout.layout_clear_cache, null);
        final PopupWindow showPop = new PopupWindow(showPopView,
            android.view.ViewGroup.LayoutParams.MATCH_PARENT,
            android.view.ViewGroup.LayoutParams.MATCH_PARENT);
        showPop.setBackgroundDrawable(new ColorDrawable());
        // mUserName serves only as an anchor that supplies a window token. The popup fills the
        // screen and is centred.
        showPop.showAtLocation(mUserName, Gravity.CENTER, 0, 0);
        // Focusable is set after showing, so update() is needed to apply it to the popup that is
        // already on screen.
        showPop.setFocusable(true);
        showPop.update();
        showPop.setOutsideTouchable(true);
        LinearLayout lin_main = (LinearLayout) showPopView.findViewById(R.id.lin_main);
        // Tapping the popup's main layout closes it.
        lin_main.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	showPop.dismiss();
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.setting_exit:
            // Logout resets the login state, the unread message count, any Facebook session and
            // the stored Sina token, then closes every tracked activity, stops the shared thread
            // pool and opens LoginActivity.
            Utils.setLanguage(getActivity());
            //退出
            UserInfoUtil.getInstance(getActivity()).setExitStatus();
            //清除未读消息
            SharedPreferenceUtils.getInstance(getActivity()).setSharedKey("msg_count", 0);
            //关闭facebook session
            Session session = Session.getActiveSession();
            if (session != null) {
                session.closeAndClearTokenInformation();
            }

            //清除新浪sina 信息
            SinaAccessTokenKeeper.clear(getActivity());
            //清除所有正式Activity 并关闭所有后台线程
            LinkedList<Activity> allAtys = MyApplication.getInstance().getAllAtys();
            // Loops over a copy so that changes to the application's list while activities finish
            // cannot disturb the loop.
            for (Activity activity : new LinkedList<Activity>(allAtys)) {
                activity.finish();
            }
            // shutdownNow also interrupts tasks that are still running, so background work in
            // flight is dropped.
            ThreadPoolUtil.getInstance().shutdownNow();
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            startActivity(intent);
            break;
        case R.id.setting_about_me:
            Intent aboutUs = new Intent(getActivity(), AboutUsActivity.class);
            startActivity(aboutUs);
            break;
        case R.id.setting_app_language:// 语言切换
            // The list positions map to English, Japanese, Korean and Chinese in that order, so
            // language_array must keep the same order.
            new AlertDialog.Builder(getActivity())
                .setTitle(R.string.language_str)
                .setItems(R.array.language_array,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                            case 0:// English
                                changeLanguage("en", Locale.ENGLISH);
                                break;
                            case 1:// 日本語
                                changeLanguage("ja", Locale.JAPANESE);
                                break;

                            case 2:// 한국어
                                changeLanguage("ko", Locale.KOREAN);
                                break;

                            case 3:// 中文
                                changeLanguage("zh", Locale.CHINESE);
                                break;
                            }

                        }
                    })
                .setNegativeButton(R.string.btn_cancel, null).show();
            break;
        case R.id.setting_evaluation:// 评价软件
            break;
        case R.id.setting_feedback:// 反馈
            // The mail body starts with two blank lines for the user's message, followed by the
            // app name, version, current language and Android release.
            StringBuffer text = new StringBuffer();
            text.append("\n\n").append("app name:").append(getString(R.string.app_main_title))
                .append("\n").append("version:").append("V ").append(Utils.getVersionName(getActivity()))
                .append("\n").append("language:").append(Utils.getLanguage(getActivity()))
                .append("\n").append("from:android ").append(android.os.Build.VERSION.RELEASE);
            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.setData(Uri.parse("maillto:"));
            emailIntent.putExtra(Intent.EXTRA_EMAIL, Constants.FEEDBACK_EMAIL_TO);
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Hi");
            emailIntent.putExtra(Intent.EXTRA_TEXT, text.toString());
            emailIntent.setType("application/octet-stream");

            // The log file is attached only if it exists. Any failure is printed, and the mail is
            // still offered without the attachment.
            try {
                File file = new File(MainTabActivity.logFile);
                if (file.exists()) {
                    emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A chooser lets the user pick the mail app to send with.
            startActivity(Intent.createChooser(emailIntent, "Email"));
            break;
        case R.id.setting_update_version:// 检测更新
            AutoCheckUpdateTask checkTask = new AutoCheckUpdateTask();
            // From Honeycomb on, plain execute runs tasks one at a time on a single shared thread,
            // so the thread pool is used here to keep the check from queuing behind other tasks.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                checkTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                checkTask.execute();
            }
            break;
        case R.id.setting_recommend://应用推荐
            startActivity(new Intent(getActivity(), AppRecommendActivity.class));
            break;
        case R.id.setting_create_profile:// 激活游客
            // Request code 0 is the value onActivityResult looks for.
            startActivityForResult(new Intent(getActivity(), GuestRegisterActivity.class), 0);
            break;
        case R.id.setting_shared://分享
            new AlertDialog.Builder(getActivity())
            .setTitle(R.string.share)
            .setItems(R.array.shared_array,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                            case 0:
                                //facebook 分享
                                startActivity(new Intent(getActivity(),
                                        FacebookShareActivity.class));
                                break;
                            case 1:
                    			// If the Weibo environment check fails, the method returns without
                    			// opening the share screen; checkEnvironment(true) lets the SDK
                    			// show its own prompt.
                    			if (!WeiboShareSDK.createWeiboAPI(getActivity(),
                    					getString(R.string.sina_key)).checkEnvironment(true)) {
                    				return;
                    			}
                                //新浪分享分享
                                Intent intent=new Intent(getActivity(),SharedDialogActivity.class);
                                // Flag 0 is the value this screen passes to SharedDialogActivity
                                // for a Sina share.
                                intent.putExtra("flag", 0);
                                startActivity(intent);
                                break;
                            }

                        }
                    })
            .setNegativeButton(R.string.btn_cancel, null).show();
            break;

        case R.id.setting_clearcache://清理缓存

            showClearCacheView();
            break;

        case R.id.setting_my_order:/*我的订单*/
            startActivity(new Intent(getActivity(),MyOrderActivity.class));
            break;
        default:
            break;
        }
    }

    // Shows a cancelable progress dialog while the version check runs. Cancelling the dialog
    // cancels the task, and the network call is cancelled too. The dialog is built in a field
    // initializer with getActivity(), so the task must be created while the fragment is attached.
    public class AutoCheckUpdateTask extends
        AsyncTask<Void, Integer, Boolean> {
        private HsDialog mDialog = new HsDialog(getActivity(),
            R.style.pop_dialog, getString(R.string.checking_for_update), true, false);
        private Call call;
        private VersionBean versionBean;

        public AutoCheckUpdateTask() {
            mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    dissmissDialog();
                    // cancel(true) interrupts the worker thread and makes AsyncTask call
                    // onCancelled instead of onPostExecute.
                    AutoCheckUpdateTask.this.cancel(true);
                }
            });
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... param) {
            // isCancelled is checked before and after each blocking step, so a cancel during the
            // request skips parsing and the result.
            if (isCancelled()) {
                return false;
            }
            NetWorkService mService = new NetWorkService();
            String versionName = Utils.getVersionName(getActivity());
            call = mService.autoCheckUpdate(MyApplication.getInstance()
                .getLanguage(), versionName, MyApplication.getInstance().getProductId());
            if (isCancelled()) {
                return false;
            }
            // The response is parsed into versionBean on the worker thread; onPostExecute reads it
            // later on the UI thread.
            versionBean = HttpUtils.getResult(VersionBean.class, call);

            if (isCancelled()) {
                return false;
            }
            return true;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // call is null if the task was cancelled before the request was made.
            if (call != null) {
                call.cancel();
            }
        }

        @Override
        protected void onPostExecute(final Boolean result) {
            dissmissDialog();
            if (!isCancelled()) {
                // A missing or unsuccessful response goes to askForUpdate(null, null), which shows
                // the latest-version toast.
                if (versionBean != null && versionBean.isSuccess()) {
                    askForUpdate(versionBean.getAppURL(), versionBean.getMessage());
                } else {
                    askForUpdate(null, null);
                }
            }

        }

        /**
         * Used both by the cancel listener and by onPostExecute, so the dialog is dismissed on
         * every path.
         */
        private void dissmissDialog() {
            if (mDialog != null) {
                mDialog.dismiss();
            }
        }
    }
}
