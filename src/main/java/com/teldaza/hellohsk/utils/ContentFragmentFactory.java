/*
 * Reads the Topic stored under TOPIC, parses its type string as an int, and maps each listed
 * number to one fragment class, using ChoiceTopicFragment for any number not listed. The same
 * Bundle becomes the fragment's arguments, so the fragment can read the topic and every other key
 * the caller put in it.
 */
package com.teldaza.hellohsk.utils;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.teldaza.hellohsk.fragment.ChoiceTopicFragment;
import com.teldaza.hellohsk.fragment.EssayTopicFragment;
import com.teldaza.hellohsk.fragment.KtyczjTopicFragment;
import com.teldaza.hellohsk.fragment.OrderTopicFragment;
import com.teldaza.hellohsk.fragment.PyxhzTopicFragment;
import com.teldaza.hellohsk.fragment.SingleTopicFragment;
import com.teldaza.hellohsk.fragment.SxtTopicFragment;
import com.teldaza.hellohsk.fragment.TyxtTopicFragment;
import com.teldaza.hellohsk.fragment.WcjzTopicFragment;
import com.teldaza.hellohsk.fragment.XdwTopicFragment;
import com.teldaza.hellohsk.pojo.Topic;

/** The page of one practice topic: the fragment for the topic's type, with the page's arguments. */
public class ContentFragmentFactory {
	public static Fragment generateContentFragment(Bundle args) {
		Topic topic = (Topic) args.getSerializable("TOPIC");
		Fragment fragment;
		// getSerializable returns null when TOPIC is absent, which makes getType throw;
		// Integer.parseInt also throws when type is null or non-numeric.
		switch (Integer.parseInt(topic.getType())) {
		case 3:
		case 8:
		case 16:
		case 17:
			fragment = new EssayTopicFragment();
			break;
		case 4:
			fragment = new OrderTopicFragment();
			break;
		case 5:
		case 12:
		case 22:
		case 23:
			fragment = new SingleTopicFragment();
			break;
		case 6:
			fragment = new WcjzTopicFragment();
			break;
		case 7:
			fragment = new KtyczjTopicFragment();
			break;
		case 9:
			fragment = new XdwTopicFragment();
			break;
		case 10:
		case 20:
			fragment = new TyxtTopicFragment();
			break;
		case 13:
			fragment = new PyxhzTopicFragment();
			break;
		case 18:
			fragment = new SxtTopicFragment();
			break;
		// For example, a type of "1" or "11" falls through to here and gets a ChoiceTopicFragment.
		default:
			fragment = new ChoiceTopicFragment();
			break;
		}
		fragment.setArguments(args);
		return fragment;
	}
}
