/*
 * Gathers a post's parts in fields that the send task reads when it runs: the board id, the
 * picture as Base64 text, the voice length and the recorder that holds the clip. The board list is
 * fetched only when no board came with the intent, and a board can be picked only once that list
 * has arrived. Sending checks title, text and board in that order, stops any recording, encodes
 * the clip when it has a length, and disables the button until the server answers; success closes
 * the screen.
 */
package com.teldaza.hellohsk.activity.community;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.teldaza.hellohsk.R;
import com.teldaza.hellohsk.activity.frame.BaseActionbarActivity;
import com.teldaza.hellohsk.activity.frame.MyApplication;
import com.teldaza.hellohsk.custom.mp3recorder.VoiceRecorder;
import com.teldaza.hellohsk.pojo.BaseBean;
import com.teldaza.hellohsk.pojo.CommunityCategory;
import com.teldaza.hellohsk.pojo.CommunityCategoryBean;
import com.teldaza.hellohsk.service.CommunityService;
import com.teldaza.hellohsk.utils.Base64;
import com.teldaza.hellohsk.utils.FileUtils;
import com.teldaza.hellohsk.utils.HttpUtils;
import com.teldaza.hellohsk.utils.UIUtils;
import com.teldaza.hellohsk.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * Writes a new post (bbs/post): title, text, an optional picture and voice clip, and its board, given by the board
 * screen (extra "borderID") or picked here.
 */
public class SendCommunityActivity extends BaseActionbarActivity implements View.OnClickListener {
	/**
	 * Request code that ties the gallery result to onActivityResult.
	 */
	private static final int PICK_PICTURE = 1;
	private String boardID;
	/**
	 * Empty means no picture, and it is sent as it is.
	 */
	private String picture = "";
	/**
	 * Seconds of the last finished recording; 0 means no clip is attached.
	 */
	private long voiceSeconds;
	private VoiceRecorder voiceRecorder;
	private List<CommunityCategory> boards;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_community);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(R.string.send_community);
		// A board given by the caller hides the picker; null leaves the choice to the user.
		boardID = getIntent().getStringExtra("borderID");
		voiceRecorder = new VoiceRecorder(new Handler());
		voiceRecorder.setCopies(100);
		findViewById(R.id.send_board).setVisibility(boardID == null ? View.VISIBLE : View.GONE);
		findViewById(R.id.send_board).setOnClickListener(this);
		findViewById(R.id.send_picture).setOnClickListener(this);
		findViewById(R.id.send_voice).setOnClickListener(this);
		findViewById(R.id.send_btn).setOnClickListener(this);
		if (boardID == null) {
			new GetBoardsTask().execute();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.send_board:
			pickBoard();
			break;
		case R.id.send_picture:
			startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_PICTURE);
			break;
		case R.id.send_voice:
			// The same button starts and stops recording, and its label swaps between the stop
			// text and the recorded length, with "_" in the string replaced by the seconds, e.g.
			// 12.
			Button voice = (Button) v;
			if (voiceRecorder.isRecording()) {
				voiceSeconds = voiceRecorder.stopRecoding();
				voice.setText(getString(R.string.send_voice_recorded).replace("_", String.valueOf(voiceSeconds)));
			} else {
				voiceRecorder.startRecording();
				voice.setText(R.string.send_voice_stop);
			}
			break;
		case R.id.send_btn:
			send();
			break;
		default:
			break;
		}
	}

	private void pickBoard() {
		// Tapping does nothing until the board list has arrived, or if it failed or came back
		// empty.
		if (boards == null || boards.isEmpty()) {
			return;
		}
		String[] titles = new String[boards.size()];
		for (int i = 0; i < titles.length; i++) {
			titles[i] = boards.get(i).getTitle();
		}
		new AlertDialog.Builder(this).setItems(titles, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Stored as text because the send call takes the id as a string.
				boardID = String.valueOf(boards.get(which).getBoardID());
				((TextView) findViewById(R.id.send_board)).setText(boards.get(which).getTitle());
			}
		}).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick, or one without a URI, keeps the current picture.
		if (requestCode == PICK_PICTURE && resultCode == RESULT_OK && data != null && data.getData() != null) {
			// A read error gives an empty string, which puts the plain picture text back on the
			// label.
			picture = readBase64(data.getData());
			((TextView) findViewById(R.id.send_picture)).setText(
					TextUtils.isEmpty(picture) ? R.string.send_picture : R.string.send_picture_added);
		}
	}

	/**
	 * Reads the whole content into memory in 8 KB chunks, then Base64-encodes it; any IOException
	 * yields an empty string.
	 */
	private String readBase64(Uri uri) {
		try {
			InputStream in = getContentResolver().openInputStream(uri);
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
				return Base64.encode(out.toByteArray());
			} finally {
				// Closed in finally, so the stream is released whether encoding succeeds or
				// reading throws.
				in.close();
			}
		} catch (IOException e) {
			return "";
		}
	}

	private void send() {
		String title = ((EditText) findViewById(R.id.send_title)).getText().toString().trim();
		String content = ((EditText) findViewById(R.id.send_content)).getText().toString().trim();
		// The checks stop at the first missing item, so only one toast shows.
		if (TextUtils.isEmpty(title)) {
			UIUtils.showToast(this, getString(R.string.title_not_null), Toast.LENGTH_SHORT);
		} else if (TextUtils.isEmpty(content)) {
			UIUtils.showToast(this, getString(R.string.content_not_null), Toast.LENGTH_SHORT);
		} else if (boardID == null) {
			UIUtils.showToast(this, getString(R.string.send_board), Toast.LENGTH_SHORT);
		} else {
			// A clip still recording is stopped so that its length and file are final before
			// encoding.
			if (voiceRecorder.isRecording()) {
				voiceSeconds = voiceRecorder.stopRecoding();
			}
			// The clip file is read only when the recorder reported a positive length.
			String audio = voiceSeconds > 0 ? new FileUtils().reserveBase64(voiceRecorder.getVoiceFilePath()) : "";
			// Disabled so a second post cannot start while the first is in flight; onPostExecute
			// enables it again.
			findViewById(R.id.send_btn).setEnabled(false);
			new SendTask(title, content, audio).execute();
		}
	}

	private class GetBoardsTask extends AsyncTask<Void, Void, CommunityCategoryBean> {
		@Override
		protected CommunityCategoryBean doInBackground(Void... params) {
			MyApplication app = MyApplication.getInstance();
			return HttpUtils.getResult(CommunityCategoryBean.class, new CommunityService().getCommunityCategory(
					Utils.getUid(SendCommunityActivity.this), app.getLanguage(), app.getProductId()));
		}

		@Override
		protected void onPostExecute(CommunityCategoryBean bean) {
			if (bean != null && bean.isSuccess()) {
				// Left null on failure, so the picker stays inert.
				boards = bean.getRecords();
			}
		}
	}

	private class SendTask extends AsyncTask<Void, Void, BaseBean> {
		private final String title;
		private final String content;
		private final String audio;

		SendTask(String title, String content, String audio) {
			this.title = title;
			this.content = content;
			this.audio = audio;
		}

		@Override
		protected BaseBean doInBackground(Void... params) {
			MyApplication app = MyApplication.getInstance();
			// picture, boardID and voiceSeconds are read from the activity when the task runs,
			// while title, content and audio were fixed when send was called.
			return HttpUtils.getResult(BaseBean.class, new CommunityService().getOkSendCommunity(
					Utils.getUid(SendCommunityActivity.this), app.getLanguage(), app.getProductId(), title, content,
					picture, String.valueOf(Utils.getTimestamp()), boardID, audio, String.valueOf(voiceSeconds)));
		}

		@Override
		protected void onPostExecute(BaseBean bean) {
			// Enabled again on both outcomes; on success finish follows anyway.
			findViewById(R.id.send_btn).setEnabled(true);
			if (bean != null && bean.isSuccess()) {
				UIUtils.showToast(SendCommunityActivity.this, getString(R.string.send_community_success),
						Toast.LENGTH_SHORT);
				finish();
			} else {
				UIUtils.showToast(SendCommunityActivity.this, bean == null
						? getString(R.string.error_network_unavailable) : bean.getMessage(), Toast.LENGTH_SHORT);
			}
		}
	}
}
