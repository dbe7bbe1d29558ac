/*
 * Covers the community tab from start to end: the latest posts and the boards grid, posting
 * through the send screen, search, text and voice replies, likes, one's own posts, and paging.
 * Titles carry System.nanoTime, so each run's posts can be told apart from posts that earlier
 * tests left on the same server. Lists are read through their adapters with header and footer rows
 * taken out. Any view that changes after a network answer is checked with Screens.await. The
 * paging test uses CommunityService directly so it can create many posts and replies quickly.
 */
package com.teldaza.hellohsk.activity.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.teldaza.hellohsk.R;
import com.teldaza.hellohsk.Screens;
import com.teldaza.hellohsk.activity.frame.MainTabActivity;
import com.teldaza.hellohsk.pojo.Community;
import com.teldaza.hellohsk.pojo.CommunityCategory;
import com.teldaza.hellohsk.service.CommunityService;
import com.teldaza.hellohsk.utils.HttpUtils;
import com.teldaza.hellohsk.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** The community on the server stand-in: browse, boards, search, posts, replies, likes, voice, my posts, new posts. */
@RunWith(RobolectricTestRunner.class)
public class CommunityTest {
	/**
	 * The community tab's root view, reached through its fragment.
	 */
	private static View community(MainTabActivity main) {
		return Screens.tab(main, "community").getView();
	}

	private static ListView list(View root) {
		return (ListView) root.findViewById(R.id.community_lv);
	}

	/**
	 * Counts data rows only; header and footer views, such as the footer that loads more, are
	 * included in the adapter's count.
	 */
	private static int rows(ListView list) {
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/**
	 * Index 0 is the first data row; it is shifted past the headers to get the adapter position.
	 */
	private static Community row(ListView list, int index) {
		return (Community) list.getItemAtPosition(list.getHeaderViewsCount() + index);
	}

	/**
	 * Posts through the send screen and returns the title it was given. The board is a 1-based
	 * string that picks dialog item board - 1, so "2" picks the second item; the board test later
	 * expects that item's rows to carry "HSK exams".
	 */
	private static String newPost(MainTabActivity main, String board, String title, String text) {
		community(main).findViewById(R.id.topbar_right_btn).performClick();
		SendCommunityActivity send = Screens.next(SendCommunityActivity.class);
		android.app.AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		// The board button is clicked again on each poll until a dialog newer than the one
		// captured before is showing, so the item is chosen in this screen's dialog.
		Screens.await(() -> {
			send.findViewById(R.id.send_board).performClick();
			return ShadowAlertDialog.getLatestAlertDialog() != before;
		});
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(Integer.parseInt(board) - 1);
		((EditText) send.findViewById(R.id.send_title)).setText(title);
		((EditText) send.findViewById(R.id.send_content)).setText(text);
		// The send screen finishes once the post is sent, and waiting for that means the post
		// exists before the caller reloads.
		Screens.click(send, R.id.send_btn);
		Screens.await(send::isFinishing);
		return title;
	}

	/**
	 * Scrolls to the top and looks for an exact title among the rows that are loaded. Callers
	 * reload first so that a new post is among them. If no row matches, it fails with an
	 * AssertionError that names the title.
	 */
	private static CommunityDetailActivity open(MainTabActivity main, String title) {
		ListView list = list(community(main));
		list.setSelection(0);
		Screens.settle();
		for (int i = 0; i < rows(list); i++) {
			if (title.equals(row(list, i).getTitle())) {
				shadowOf(list).performItemClick(list.getHeaderViewsCount() + i);
				return Screens.next(CommunityDetailActivity.class);
			}
		}
		throw new AssertionError("no post " + title);
	}

	/**
	 * Calls update(0) on the custom list and settles; the tests use this to reload the newest
	 * posts.
	 */
	private static void refresh(ListView list) {
		((com.teldaza.hellohsk.custom.xlistview.XListView) list).update(0);
		Screens.settle();
	}

	@Test
	public void browsesTheLatestPostsAndTheBoards() {
		MainTabActivity main = Screens.signInAsGuest();
		View view = community(main);
		Screens.await(() -> rows(list(view)) > 0);
		GridView boards = (GridView) view.findViewById(R.id.head_gv);
		// Waits for both the adapter and its three boards, because the grid gets its adapter only
		// after its data arrives.
		Screens.await(() -> boards.getAdapter() != null && boards.getAdapter().getCount() == 3);
		assertEquals("Study", ((CommunityCategory) boards.getAdapter().getItem(0)).getTitle());
	}

	@Test
	public void writesAPostThatShowsInTheListAndItsBoardOnly() {
		MainTabActivity main = Screens.signInAsGuest();
		String title = newPost(main, "2", "Exam tips " + System.nanoTime(), "Read the questions first.");
		ListView list = list(community(main));
		refresh(list);
		// After the reload, the new post must be the first data row.
		Screens.await(() -> title.equals(row(list, 0).getTitle()));

		GridView boards = (GridView) community(main).findViewById(R.id.head_gv);
		// Clicking the image of the second board opens that board's list, and every row in it must
		// carry the tag name of the board chosen when posting.
		boards.getChildAt(1).findViewById(R.id.category_img).performClick();
		CommunityCategoryListActivity board = Screens.next(CommunityCategoryListActivity.class);
		ListView boardList = list(board.getWindow().getDecorView());
		Screens.await(() -> rows(boardList) > 0);
		for (int i = 0; i < rows(boardList); i++) {
			assertEquals("HSK exams", row(boardList, i).getTagName());
		}
	}

	@Test
	public void searchFindsPostsByTheirWordsAndAnEmptyBoxCancels() {
		MainTabActivity main = Screens.signInAsGuest();
		String word = "word" + System.nanoTime();
		newPost(main, "1", "About " + word, "Some text.");
		community(main).findViewById(R.id.search_lin).performClick();
		CommunitySearchListActivity search = Screens.next(CommunitySearchListActivity.class);
		((EditText) search.findViewById(R.id.search_edt)).setText(word);
		// Calls the search handler directly with no view, as the search button would.
		search.search(null);
		ListView results = list(search.getWindow().getDecorView());
		// The unique word matches only this run's post, so exactly one row comes back.
		Screens.await(() -> rows(results) == 1);
		assertEquals("About " + word, row(results, 0).getTitle());
		((EditText) search.findViewById(R.id.search_edt)).setText("");
		// With the box emptied, the search handler finishes the screen instead of searching.
		search.search(null);
		assertTrue(search.isFinishing());
	}

	@Test
	public void repliesAndLikesRaiseTheCountsAndAreCheckedBySever() {
		MainTabActivity main = Screens.signInAsGuest();
		String title = newPost(main, "3", "Tea " + System.nanoTime(), "Which tea do you like?");
		refresh(list(community(main)));
		CommunityDetailActivity detail = open(main, title);
		Screens.await(() -> ((TextView) detail.findViewById(R.id.msg_title)).getText().length() > 0);

		// Sending with an empty box only shows a toast and adds no reply.
		Screens.click(detail, R.id.btn_send);
		assertTrue(Screens.lastToast() != null);
		((EditText) detail.findViewById(R.id.et_sendmessage)).setText("Green tea!");
		// Once text is entered, the reply appears as a data row between the list's headers and
		// footers.
		Screens.click(detail, R.id.btn_send);
		ListView replies = (ListView) detail.findViewById(R.id.reply_lv);
		Screens.await(() -> replies.getAdapter().getCount() > replies.getHeaderViewsCount() + replies.getFooterViewsCount());

		// A second detail screen on the same post is used later to try a second like from a screen
		// that has not liked yet.
		CommunityDetailActivity again = open(main, title);
		Screens.await(() -> ((TextView) again.findViewById(R.id.msg_title)).getText().length() > 0);
		// Liking from the first screen shows the count as "(1)" and makes the like area no longer
		// clickable.
		Screens.click(detail, R.id.praise_rel);
		Screens.await(() -> ((TextView) detail.findViewById(R.id.zancount_tv)).getText().toString().endsWith("(1)"));
		assertEquals(false, detail.findViewById(R.id.praise_rel).isClickable());
		// The second screen's like is refused by the server with a toast, because this user has
		// already liked the post.
		Screens.click(again, R.id.praise_rel);
		Screens.await(() -> "You have already liked this post.".equals(Screens.lastToast()));

		// The back key ends the screen with RESULT_OK and returns the like and reply counts as
		// strings, one of each here.
		detail.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Screens.settle();
		ShadowActivity shadow = shadowOf(detail);
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
		Intent counts = shadow.getResultIntent();
		assertEquals("1", counts.getStringExtra("likeCount"));
		assertEquals("1", counts.getStringExtra("replyCount"));
	}

	@Test
	public void aVoiceReplyIsRecordedSentAndPlayedBack() throws InterruptedException {
		MainTabActivity main = Screens.signInAsGuest();
		String title = newPost(main, "1", "Say it " + System.nanoTime(), "Record how you say 你好.");
		refresh(list(community(main)));
		CommunityDetailActivity detail = open(main, title);
		Screens.await(() -> ((TextView) detail.findViewById(R.id.msg_title)).getText().length() > 0);
		// Switches to voice input, then taps once to start recording and again to stop.
		Screens.click(detail, R.id.reply_voice_btn);
		Screens.click(detail, R.id.voice_tap_rel);
		// Sleeping 1100 ms gives a clip just over a second, shown as 00:01 both in the bar and in
		// the sent row.
		Thread.sleep(1100);
		Screens.click(detail, R.id.voice_tap_rel);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.voice_bottom_lin).getVisibility());
		assertEquals("00:01", ((TextView) detail.findViewById(R.id.voice_bottom_time_txt)).getText().toString());
		Screens.click(detail, R.id.btn_send);
		ListView replies = (ListView) detail.findViewById(R.id.reply_lv);
		int first = replies.getHeaderViewsCount();
		Screens.await(() -> replies.getAdapter().getCount() > first + replies.getFooterViewsCount());
		com.teldaza.hellohsk.pojo.Replie reply = (com.teldaza.hellohsk.pojo.Replie) replies.getItemAtPosition(first);
		// The sent reply's audio is a link under the server's uploads path, so the clip was
		// uploaded and not kept only on the device.
		assertTrue(reply.getAudio().startsWith("http://www.studyapp.example/uploads/"));
		// Builds a fresh row from the adapter so the voice widgets can be checked without waiting
		// for the list's layout.
		View row = replies.getAdapter().getView(first, null, replies);
		assertEquals(View.VISIBLE, row.findViewById(R.id.voice_lin).getVisibility());
		assertEquals("00:01", ((TextView) row.findViewById(R.id.voice_time_txt)).getText().toString());
		row.findViewById(R.id.voice_lin).performClick();
		// The local path where playback stores this reply's clip, keyed by its reply ID; the file
		// existing shows that the clip was fetched.
		java.io.File played = com.teldaza.hellohsk.utils.FileUtils.setCommunityPlayAddress(reply.getReplyID());
		Screens.await(played::exists);

		// a download that ended before its rename: the server answers 416 and the app keeps the whole file
		assertTrue(played.renameTo(new java.io.File(played.getAbsolutePath().replace("mp3", "hs"))));
		for (int click = 0; click < 2; click++) { // the first stops the clip still playing
			replies.getAdapter().getView(first, null, replies).findViewById(R.id.voice_lin).performClick();
		}
		// After the two clicks, the clip must be back under its final name.
		Screens.await(played::exists);
	}

	@Test
	public void aClipThatCannotBeOpenedLeavesNoDeadPlayer() {
		// Robolectric creates the service, and ShadowMediaPlayer is set to throw an IOException
		// when this path is set as its data source. The test compares the state after the failed
		// open with a fixed code, and stopMediaPlayer must still run without error.
		com.teldaza.hellohsk.service.AudioPlayerService player =
				org.robolectric.Robolectric.setupService(com.teldaza.hellohsk.service.AudioPlayerService.class);
		org.robolectric.shadows.ShadowMediaPlayer.addException(
				org.robolectric.shadows.util.DataSource.toDataSource("/missing/clip.mp3"), new java.io.IOException("missing"));
		player.playAudio("/missing/clip.mp3");
		assertEquals(5, player.getState());
		player.stopMediaPlayer();
	}

	@Test
	public void myPostsAndMyRepliesAreListedApart() {
		MainTabActivity main = Screens.signInAsGuest();
		String mine = newPost(main, "1", "Mine " + System.nanoTime(), "My own post.");
		refresh(list(community(main)));
		// The left top-bar button opens the user's own posts, and the post just made must be the
		// first row.
		community(main).findViewById(R.id.topbar_left_btn).performClick();
		MyCommunityActivity my = Screens.next(MyCommunityActivity.class);
		ListView posts = list(my.getWindow().getDecorView());
		Screens.await(() -> rows(posts) > 0 && mine.equals(row(posts, 0).getTitle()));
		// Switching to replies replaces the rows; this account has replied to nothing with that
		// title, so the list is empty or starts with another item.
		Screens.click(my, R.id.load_myreply);
		Screens.await(() -> rows(posts) == 0 || !mine.equals(row(posts, 0).getTitle()));
	}

	/** Asks the list for more, as its footer does when tapped at the end of the list. */
	private static void scrollToTheEnd(ListView list) {
		// The last adapter position is the footer, and clicking a view built for it asks the list
		// for the next page.
		list.getAdapter().getView(list.getCount() - 1, null, list).performClick();
	}

	/**
	 * Runs the call synchronously through HttpUtils.getResult and fails the test unless the server
	 * reports success.
	 */
	private static void call(com.squareup.okhttp.Call call) {
		if (!HttpUtils.getResult(com.teldaza.hellohsk.pojo.BaseBean.class, call).isSuccess()) {
			throw new AssertionError("refused");
		}
	}

	@Test
	public void aBoardPagesByTenAndTheRepliesByFiveAndAReplyCanAnswerAReply() {
		MainTabActivity main = Screens.signInAsGuest();
		CommunityService service = new CommunityService();
		String uid = Utils.getUid(main);
		String tag = "page" + System.nanoTime();
		// Twelve posts in board 2 share a unique tag in their titles, so a search on the tag
		// returns just these: 10 on the first page and 12 after loading more.
		for (int i = 0; i < 12; i++) {
			call(service.getOkSendCommunity(uid, "en", "hsk4", tag + " " + i, "text", "", "0", "2", "", "0"));
		}
		community(main).findViewById(R.id.search_lin).performClick();
		CommunitySearchListActivity search = Screens.next(CommunitySearchListActivity.class);
		((EditText) search.findViewById(R.id.search_edt)).setText(tag);
		search.search(null);
		ListView results = list(search.getWindow().getDecorView());
		Screens.await(() -> rows(results) == 10);
		scrollToTheEnd(results);
		Screens.await(() -> rows(results) == 12);

		// Row 11 is the last of the twelve, and its topic gets seven replies: 5 on the first page,
		// then 7.
		String title = row(results, 11).getTitle();
		String topicId = row(results, 11).getTopicID();
		for (int i = 0; i < 7; i++) {
			call(service.getOkSendReply(uid, "en", "hsk4", "reply " + i, "0", topicId, "", "0", "", "0"));
		}
		shadowOf(results).performItemClick(results.getHeaderViewsCount() + 11);
		CommunityDetailActivity detail = Screens.next(CommunityDetailActivity.class);
		ListView replies = (ListView) detail.findViewById(R.id.reply_lv);
		Screens.await(() -> ((TextView) detail.findViewById(R.id.msg_title)).getText().length() > 0
				&& rows(replies) == 5);
		scrollToTheEnd(replies);
		Screens.await(() -> rows(replies) == 7);

		View first = replies.getAdapter().getView(replies.getHeaderViewsCount(), null, replies);
		// Tapping the comment area of the first reply sets the box's hint to "@" plus that reply's
		// owner, so the next send answers that reply.
		first.findViewById(R.id.comment_lin).performClick();
		String owner = ((com.teldaza.hellohsk.pojo.Replie) replies.getItemAtPosition(replies.getHeaderViewsCount()))
				.getOwner();
		assertEquals("@" + owner, ((EditText) detail.findViewById(R.id.et_sendmessage)).getHint().toString());
		((EditText) detail.findViewById(R.id.et_sendmessage)).setText("Me too");
		Screens.click(detail, R.id.btn_send);
		// The answer is added to the top of the list, making 8 rows, and its reply-to is the owner
		// of the reply that was answered.
		Screens.await(() -> rows(replies) == 8 && owner.equals(
				((com.teldaza.hellohsk.pojo.Replie) replies.getItemAtPosition(replies.getHeaderViewsCount()))
						.getReplyTo()));
	}
}
