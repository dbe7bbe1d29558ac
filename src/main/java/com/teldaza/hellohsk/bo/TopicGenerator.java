/*
 * Supplies a lesson's topics either from the database or from already parsed XML elements. When
 * the topics are saved or no elements are passed, the stored XML fragments for the lesson and
 * group are wrapped in an XML header and an Array root, then parsed back through XmlDataReader.
 * Otherwise, XmlDataReader.genTopics takes its topics from the given elements. On both paths, a
 * lesson at or below MAX_TOPICS_WITHOUT_GROUP is taken whole.
 */
package com.teldaza.hellohsk.bo;

import android.content.Context;

import com.teldaza.hellohsk.db.TopicDBHelper;
import com.teldaza.hellohsk.pojo.Topic;
import com.teldaza.hellohsk.pojo.TopicForDB;
import com.teldaza.hellohsk.utils.Utils;
import com.teldaza.hellohsk.utils.XmlDataReader;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.dom4j.Element;

public class TopicGenerator {

	public static int getTopicCount(Context context, String lessonId) {

		TopicDBHelper topicDB = new TopicDBHelper(context);

		return topicDB.getTopicCount(lessonId);
	}

	/**
	 * Lessons with at most 35 topics use all of them; larger ones are split
	 * into groups of 20.
	 */
	public static List<Topic> getTopics(Context context, String lessonId,
			int groupId, int topicCount, boolean isSaved, List<Element> elements) {

		List<Topic> list = new ArrayList<Topic>();
		if (isSaved || elements == null) {
			TopicDBHelper topicDB = new TopicDBHelper(context);
			// Small lessons are queried with group 0, whatever groupId the caller passed.
			groupId = topicCount <= Utils.MAX_TOPICS_WITHOUT_GROUP ? 0 : groupId;
			List<TopicForDB> topicList = topicDB.queryTopics(lessonId, groupId);
			// A null or empty result skips parsing, and the empty list is returned.
			if(null != topicList && topicList.size()!=0 ){
				StringBuffer sb = new StringBuffer();
				sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
				sb.append("<Array>");
				for (TopicForDB topicForDB : topicList) {
					sb.append(topicForDB.xmlText);
				}
				sb.append("</Array>");
				InputStream topicsInputStream = new ByteArrayInputStream(
						sb.toString().getBytes());
				list = XmlDataReader.getTopics(topicsInputStream);
			}
		} else {
			if (elements != null) {
				int rightCount = Utils.TOPICS_PER_GROUP;
				int count = elements.size();
				// With 50 elements above the limit, genTopics is asked for TOPICS_PER_GROUP; at or
				// below it, all of them are requested. groupId plays no part on this path.
				if (count <= Utils.MAX_TOPICS_WITHOUT_GROUP) {// all
					rightCount = count;
				} else {
					rightCount = Utils.TOPICS_PER_GROUP;
				}
				list = XmlDataReader.genTopics(elements, rightCount);
			}
		}
		return list;
	}

}
