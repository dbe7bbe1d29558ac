/*
 * Turns a list of dom4j topic elements into TopicForDB objects for one lesson and passes them
 * together to TopicDBHelper.groupTopics on a background thread. Each topic keeps its Oid text, the
 * lesson id given to execute and the element's full XML, plus the Oids of its child choice topics
 * when it has any.
 */
package com.teldaza.hellohsk.task;

import android.content.Context;
import android.os.AsyncTask;

import com.teldaza.hellohsk.db.TopicDBHelper;
import com.teldaza.hellohsk.pojo.TopicForDB;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.Element;
import org.dom4j.tree.DefaultText;

public class SaveTopicsTask extends AsyncTask<String, Integer, Long>{
	private Context mContext;
	private List<Element> nodes;

	public SaveTopicsTask(Context context, List<Element> _nodes) {
		super();
		mContext = context;
		nodes = _nodes;
	}
	
	@Override
	protected Long doInBackground(String... params) {
		// With a null or empty element list nothing is written, yet 1 is still returned.
		if(nodes != null && !nodes.isEmpty()){//save the data to DB
			String lessonId = params[0];

			List<TopicForDB> topics = new ArrayList<TopicForDB>();
			for (Element element : nodes) {
				TopicForDB topic = new TopicForDB(element.selectSingleNode("Oid")
						.getStringValue(),lessonId,element.asXML());
				// The XPath ends in text(), so each result is a text node, cast to DefaultText to
				// read a child topic's Oid.
				List<?> list = element.selectNodes("ChoiceTopics/ChoiceTopic/Oid/text()");//children oid
				if(list != null && !list.isEmpty()){
					List<String> childrenOidList = new ArrayList<String>();
					for(int i = 0; i < list.size(); i++){
						childrenOidList.add(((DefaultText)list.get(i)).getStringValue());
					}
					// childrenOid is set only when at least one child Oid was found.
					topic.childrenOid = childrenOidList;
				}
				topics.add(topic);
			}
			TopicDBHelper topicDB = new TopicDBHelper(mContext);
			topicDB.groupTopics(topics,lessonId);
		}
		return 1l;
	}
	
}
