/*
 * Checks the message list against the unread badge in the main tab's top bar, using a new account
 * for each test. Such an account starts with two unread messages, shown on the badge as "2", and
 * more than two messages in all. A message's viewed value becomes 1 when it is read and 2 when it
 * is deleted. The badge is recounted only when the main tab's onResume runs, which the tests call
 * by hand.
 */
package com.teldaza.hellohsk.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.teldaza.hellohsk.R;
import com.teldaza.hellohsk.Screens;
import com.teldaza.hellohsk.activity.frame.MainTabActivity;
import com.teldaza.hellohsk.db.MessageListDbHelper;
import com.teldaza.hellohsk.pojo.MessageList;
import com.teldaza.hellohsk.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MessageListActivityTest {
	/**
	 * The top-bar view whose text is the unread count.
	 */
	private static TextView unread(MainTabActivity main) {
		return (TextView) Screens.tab(main, "main").getView().findViewById(R.id.topbar_flag);
	}

	/**
	 * Opens the list from the top bar's left button and waits until the adapter holds more than
	 * two entries, which keeps the later reads of the first two messages in range.
	 */
	private static MessageListActivity openMessages(MainTabActivity main) {
		Screens.tab(main, "main").getView().findViewById(R.id.topbar_left_btn).performClick();
		MessageListActivity messages = Screens.next(MessageListActivity.class);
		ListView list = (ListView) messages.findViewById(R.id.message_lv);
		Screens.await(() -> list.getAdapter().getCount() > 2);
		return messages;
	}

	@Test
	public void readingAMessageMarksItViewedAndTheUnreadCountFalls() {
		String email = Screens.newAccount("pw");
		MainTabActivity main = Screens.signIn(email, "pw");
		Screens.await(() -> "2".equals(unread(main).getText().toString()));

		MessageListActivity messages = openMessages(main);
		ListView list = (ListView) messages.findViewById(R.id.message_lv);
		// Data rows start after the header views, so the first message sits at the header count.
		int first = list.getHeaderViewsCount();
		MessageList message = (MessageList) list.getItemAtPosition(first);
		shadowOf(list).performItemClick(first);
		assertEquals(message.getTitle(), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		// The dialog shows the message's title, and viewed is set to 1 on the same object that the
		// list holds.
		assertEquals(1, message.getViewed());

		Screens.tab(main, "community");
		// Switching tabs and calling onResume by hand makes the main tab recount, which takes the
		// badge from 2 to 1.
		Screens.tab(main, "main").onResume();
		Screens.await(() -> "1".equals(unread(main).getText().toString()));
	}

	@Test
	public void deletingRemovesTheMessageAndChangesMadeOfflineAreSentWithTheCount() {
		String email = Screens.newAccount("pw");
		MainTabActivity main = Screens.signIn(email, "pw");
		MessageListActivity messages = openMessages(main);
		ListView list = (ListView) messages.findViewById(R.id.message_lv);
		int first = list.getHeaderViewsCount();
		MessageList deleted = (MessageList) list.getItemAtPosition(first);
		MessageList other = (MessageList) list.getItemAtPosition(first + 1);
		// The listener is called with a null view, since only the position and id are needed to
		// pick the message.
		list.getOnItemLongClickListener().onItemLongClick(list, null, first, first);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.settle();
		// Deletion sets viewed to 2 and takes the row out, so the next message moves up to the
		// first data position.
		assertEquals(2, deleted.getViewed());
		assertEquals(other, list.getItemAtPosition(first));

		// The last unread message is marked read only in the local table, and the next resume must
		// take that change into account. The count then reaches zero and the badge is hidden
		// rather than showing 0.
		other.setViewed(1);
		new MessageListDbHelper(messages).saveUpdateMsg(other, Utils.getUid(messages));
		Screens.tab(main, "main").onResume();
		Screens.await(() -> unread(main).getVisibility() == View.GONE);
	}
}
