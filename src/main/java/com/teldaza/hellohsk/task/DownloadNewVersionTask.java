/*
 * Downloads one file from the URL passed to execute into a fixed folder on external storage under
 * a fixed name, showing a horizontal progress dialog counted in kilobytes. The background copy
 * loop and the dialog's button share the notCanceled flag; clearing it ends the loop after the
 * current block. Results reach the context only when it implements Actions, through
 * installNewVersion with the byte count and file path, or with -1 and null when the dialog is
 * cancelled. Built with canNotCancel true, the button exits the whole app and all key presses on
 * the dialog are swallowed.
 */
package com.teldaza.hellohsk.task;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.view.KeyEvent;

import com.teldaza.hellohsk.R;
import com.teldaza.hellohsk.activity.frame.MyApplication;
import com.teldaza.hellohsk.service.Actions;
import com.teldaza.hellohsk.utils.ThreadPoolUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.LinkedList;

public class DownloadNewVersionTask extends AsyncTask<String, Integer, Long>{
	private Context mContext; 
	private String destination;
	private ProgressDialog mDialog;
	/**
	 * Cleared on the UI thread by the button and cancel listener and read by copy on the
	 * background thread; once false, copy stops and returns the bytes written so far.
	 */
	private boolean notCanceled = true;
	private String fileName = "HSK.apk";
	/**
	 * Holds canNotCancel; when true the button shows the exit label and closes the whole app.
	 */
	private boolean isNotCanceled;

	public DownloadNewVersionTask(Context context,boolean canNotCancel) {
		super();
		isNotCanceled = canNotCancel;
		mContext = context;
		mDialog = new ProgressDialog(mContext);
		mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mDialog.setProgress(0);
        mDialog.setMax(1);
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.setCancelable(false);
		
		mDialog.setButton(DialogInterface.BUTTON_NEGATIVE,canNotCancel?context.getString(R.string.setting_exit):
			context.getString(R.string.btn_cancel),
        		new DialogInterface.OnClickListener() {    			
        			public void onClick(DialogInterface dlg, int sumthin) {
            				// Cancelling the dialog triggers the OnCancelListener below, which
            				// cancels the task and reports -1 to Actions.
            				mDialog.cancel();
            				notCanceled = false;
            				if(isNotCanceled){
            					ThreadPoolUtil.getInstance().shutdownNow();
            					LinkedList<Activity> allAtys = MyApplication.getInstance().getAllAtys();
            					// Iterates over a snapshot of the list, so the loop does not
            					// depend on the application's list staying unchanged while
            					// activities finish.
            					for (Activity activity : new LinkedList<Activity>(allAtys)) {
									activity.finish();
								}
            					android.os.Process.killProcess(android.os.Process.myPid());
            				}
        			}
        		}
        		);
        mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {			
			@Override
			public void onCancel(DialogInterface dialog) {
				// After cancel(true), AsyncTask calls onCancelled instead of onPostExecute, and
				// that removes the partial file.
				cancel(true);
				notCanceled = false;
				if(mContext instanceof Actions){
					((Actions)mContext).installNewVersion(-1L, null);
				}
			}
		});
		// Returning true consumes every key, Back included, so the dialog can only be left through
		// its button.
		if(isNotCanceled){
			mDialog.setCancelable(false);
			mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						return true;
				}
			});
		}
		destination = Environment.getExternalStorageDirectory().getAbsolutePath()
				+"/hsChinese/hsk4/temp/";
	}

	/* (non-Javadoc)
	 * @see android.os.AsyncTask#onPreExecute()
	 */
	@Override
	protected void onPreExecute() {
		File f = new File(destination);
		if(f.exists()){
			f.delete();
		}
		if(mDialog != null){
			setNumberFormat();
    		mDialog.show();
    	}
	}
	
	@Override
	protected Long doInBackground(String... params) {
		if(isCancelled()){
			return 0L;
		}
		// Only the first execute argument is used, as the download URL.
		long download = downloadFile(params[0]);
		
		return download;
	}

	/* (non-Javadoc)
	 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
	 */
	@Override
	protected void onPostExecute(Long result) {
		if(mDialog != null && mDialog.isShowing()){
			mDialog.dismiss();
			mDialog = null;
		}
		// Zero means no content length or an I/O error in downloadFile; the file at destination +
		// fileName is then removed so no partial download is left.
		if(result <= 0){
			File f = new File(destination + fileName);
			f.delete();
		}
		if(!isCancelled() && mContext instanceof Actions){
			((Actions)mContext).installNewVersion(result,destination + fileName);
		}
	}

	@Override
	protected void onCancelled() {
		File f = new File(destination + fileName);
		if(f.exists()){
			f.delete();
		}
		super.onCancelled();
	}
	
	/* (non-Javadoc)
	 * @see android.os.AsyncTask#onProgressUpdate(Progress[])
	 */
	@Override
	protected void onProgressUpdate(Integer... values) {
		if(mDialog != null){
			// Two values are the start signal (0, fileSize), where -1 as the second switches the
			// bar to indeterminate; a single value is the running total in kilobytes.
			if(values.length > 1){
				if(values[1] == -1){
					mDialog.setIndeterminate(true);
				}
			}else{
				mDialog.setProgress( values[0]);
			}
		}
	}

	private long downloadFile(String downloadUrl){
		File f = new File(destination);
		
		try {  
			 URL mUrl = new URL(downloadUrl);
			 URLConnection conn = mUrl.openConnection();  
			 // With -1 nothing is written and 0 is returned.
			 int fileSize = conn.getContentLength();	//will return -1 if fail

			 if(fileSize != -1){
				if(!f.exists()){
					f.mkdirs();
				}
				// The maximum is in whole kilobytes to match copy's progress, e.g. 3,145,728 bytes
				// gives 3072.
				mDialog.setMax(fileSize / 1024);
				OutputStream oStream = new FileOutputStream(destination + fileName);
				publishProgress(0,fileSize);
				// An IOException from copy is caught below and becomes a result of 0.
				return copy(conn.getInputStream(), oStream);
			}
			 
		 } catch (IOException e) {  
			 e.printStackTrace();  
		 }
		 return 0l; 
	}
	
	private int copy(InputStream input, OutputStream output) throws IOException {
	    byte[] buffer = new byte[8192];
	    
	    BufferedInputStream in = new BufferedInputStream(input,8192);//not too small or large
	    BufferedOutputStream out = new BufferedOutputStream(output,8192);

	    int count = 0,n;
	    try {
	        // Reads 8192-byte blocks until end of stream or until notCanceled is cleared, adding
	        // each block's length to count.
	        while (notCanceled && ((n = in.read(buffer, 0, 8192)) != -1)) {
	            out.write(buffer, 0, n);
	            count += n;
	            // Progress is the total in whole kilobytes: after three full blocks count is
	            // 24,576 and 24 is published.
	            publishProgress(count/1024);
	        }
	        out.flush();
	    } catch (IOException e) {
	        throw e;
	    } finally {
	        // Each stream is closed on its own, so a failure closing the output still lets the
	        // input close; close errors are only printed.
	        try {
	            out.close();
	        } catch (IOException e) {
	            e.printStackTrace();
	            //close error
	        }
	        try {
	            in.close();
	        } catch (IOException e) {
	            e.printStackTrace();
	            //close error
	        }
	    }
	    return count;
	}
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void setNumberFormat(){
		// setProgressNumberFormat exists only from Honeycomb on; older devices keep the dialog's
		// default number text.
		if((android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) 
				&& mDialog != null) {
			// The dialog fills this with progress then max, both in kilobytes, e.g. "512 kb/3072
			// kb".
			mDialog.setProgressNumberFormat("%1d kb/%2d kb");
		}
	}
	

}
