/*
 * Loads course, lesson, introduction, word and exercise data from XML into plain objects with
 * dom4j. Three loaders read UTF-8 XML from app assets, a file path or a stream, parse it with a
 * SAXReader using the empty-entity resolver, and return the XPath matches or null. Most builders
 * map each child element to a String setter named "set" plus the element name, found by
 * reflection, so element names must match setter names exactly. genTopics reads each item's
 * numeric Type to pick a builder, and TopicBody, ChoiceTopics and ChoiceItems children get their
 * own handling. Most failures are printed or logged, leaving null or partly filled results.
 */
package com.teldaza.hellohsk.utils;

import android.content.Context;
import android.text.TextUtils;

import com.teldaza.hellohsk.pojo.ChoiceTopic;
import com.teldaza.hellohsk.pojo.Course;
import com.teldaza.hellohsk.pojo.EssayTopic;
import com.teldaza.hellohsk.pojo.Introduction;
import com.teldaza.hellohsk.pojo.KtyczjTopic;
import com.teldaza.hellohsk.pojo.Lesson;
import com.teldaza.hellohsk.pojo.OrderTopic;
import com.teldaza.hellohsk.pojo.Practice;
import com.teldaza.hellohsk.pojo.PyxhzTopic;
import com.teldaza.hellohsk.pojo.SingleTopic;
import com.teldaza.hellohsk.pojo.SxtTopic;
import com.teldaza.hellohsk.pojo.Topic;
import com.teldaza.hellohsk.pojo.TopicBody;
import com.teldaza.hellohsk.pojo.TopicItem;
import com.teldaza.hellohsk.pojo.TyxtTopic;
import com.teldaza.hellohsk.pojo.WcjzTopic;
import com.teldaza.hellohsk.pojo.Word;
import com.teldaza.hellohsk.pojo.XdwTopic;
import com.teldaza.hellohsk.utils.logger.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class XmlDataReader {

	private static final String TAG = "xmlDataReader----------------";

	// Resolves every external entity to empty content so parsed files cannot pull in outside resources
	private static final EntityResolver NO_EXTERNAL_ENTITIES = new EntityResolver() {
		@Override
		public InputSource resolveEntity(String publicId, String systemId) {
			return new InputSource(new StringReader(""));
		}
	};

	/**
	 * The oid is pasted unquoted into the XPath predicate: for oid 5 the path becomes
	 * "//Organization[Oid=5]/Courses/Course". The value NEED_ALL_COURSES drops the predicate and
	 * returns courses of every organization. The result is null if organization.xml cannot be read
	 * or parsed. Because any exception is caught around the whole loop, a missing setter returns
	 * the courses built before it.
	 */
	public static List<Course> getCourses(Context context, String oid ) {

		List<Course> courseList = null;
		try {
			String path = "//Organization[Oid="+oid+"]/Courses/Course";				
			if ("NEED_ALL_COURSES".equals(oid)) {
				path = "//Organization/Courses/Course";
			}
			List<Element> organizationList = readXmlElements(context, "organization.xml", path);
			if(organizationList!=null){
				courseList = new ArrayList<Course>();
				for (Element element : organizationList) {
					List<Element> elementList = element.elements();
					Course course = new Course();
					for (Element element2 : elementList) {
						// A child such as <Name> becomes Course.setName(String); its text goes in
						// through getData.
						Method m = Course.class.getMethod("set" + element2.getName(),new Class[] {String.class});
						m.invoke(course, new Object[]{element2.getData()});
					}
					courseList.add(course);
				}
			}
		} catch (Exception e) {
			Logger.e(TAG, e.getMessage());
		}		
		return courseList;
	}

	/**
	 * Lessons come from the asset named organizationOid + "_lesson.xml". When failedFolder is
	 * given, each lesson's status is 1 if a file named by its Oid exists in that folder, else 0; a
	 * null failedFolder leaves status unset.
	 */
	public static List<Lesson> getLessons(Context context, String organizationOid, StringBuffer failedFolder){
		List<Lesson> lessonsList = null;
		
		List<Element> lessons = readXmlElements(context, organizationOid + "_lesson.xml", "//Lesson");
		if(lessons!=null){
			lessonsList = new ArrayList<Lesson>();
			try {
				for (Element element : lessons) {
					List<Element> lessonElements = element.elements();
					Lesson lesson = new Lesson();
					for (Element ele : lessonElements) {
						// Practice is the one nested child. It must hold Enabled and Count, or a
						// NullPointerException escapes, since only reflection exceptions are
						// caught.
						if("Practice".equals(ele.getName())){
							Practice practice = new Practice();
							practice.setEnabled(ele.element("Enabled").getData().toString());
							practice.setCount(ele.element("Count").getData().toString());
							lesson.setPractice(practice);
						}else{
							Method m = Lesson.class.getMethod("set" + ele.getName(),new Class[] {String.class});
							m.invoke(lesson, new Object[]{ele.getData()});
						}
					}
					// Runs after all children are set, because the path needs the lesson's Oid.
					// Example: folder "/data/failed/" and Oid "L3" check "/data/failed/L3"; no
					// separator is added, so the folder must end with one.
					if(failedFolder != null){
						StringBuffer filePath = new StringBuffer(failedFolder).append(lesson.getOid());
						File failedFile = new File(filePath.toString());
						if(failedFile.exists()){
							lesson.setStatus(1);
						}else{
							lesson.setStatus(0);
						}
					} 
					lessonsList.add(lesson);
				}
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}
		return lessonsList;
	}
	
	/**
	 * The file path is folder plus Oid with no separator added. It returns null only if the file
	 * cannot be read or parsed. A reflection failure returns the introduction with the fields set
	 * before the failing child.
	 */
	public static Introduction getIntroduction(String lessonFolder, String lessonOid){
		List<Element> elements = getElements(lessonFolder + lessonOid, "/Introduction/*");
		Introduction introduction = null;
		if(elements == null){
			return null;
		}else{
			introduction = new Introduction();
		}
		try {
			for (Element element : elements) {
				Method m = Introduction.class.getMethod("set" + element.getName(),new Class[] {String.class});
				m.invoke(introduction, new Object[]{element.getData()});
			}
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		return introduction;
	}

	/**
	 * Each Expression under ArrayOfExpression becomes one Word, its children mapped to setters.
	 * Like getLessons, a failing child stops the loop and keeps the words already added.
	 */
	public static List<Word>  getWords(String introductionwordsFolder, String introductionwordsOid){
		List<Word> wordsList = null;
		
		List<Element> words = getElements(introductionwordsFolder + introductionwordsOid, "/ArrayOfExpression/Expression");
		if(words!=null){
			wordsList = new ArrayList<Word>();
			try {
				for (Element element : words) {
					List<Element> wordElements = element.elements();
					Word word = new Word();
					for (Element element2 : wordElements) {
						Method m = Word.class.getMethod("set" + element2.getName(),new Class[] {String.class});
						m.invoke(word, new Object[]{element2.getData()});
					}
					wordsList.add(word);
				}
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}
		return wordsList;
	}
	
	/**
	 * The stream is closed by getElements whether parsing succeeds or not. A cap of 9999 keeps
	 * every item in any file with fewer entries.
	 */
	public static List<Topic> getTopics(InputStream ins) {
		List<Element> elements = getElements(ins, "/Array/*");
		return genTopics(elements, 9999);
	}
	
	/**
	 * Same as getTopics, but reads the file at practiceFolder + practiceOid.
	 */
	public static List<Topic> getPracticeItems(String practiceFolder, String practiceOid){
		List<Element> elements = getElements(practiceFolder + practiceOid, "/Array/*");
		return genTopics(elements, 9999);
	}
	
	/**
	 * Null input gives an empty list, not null. Every item needs an integer Type child; a missing
	 * or non-numeric one throws out of this method, since only reflection exceptions are caught. A
	 * reflection failure ends the batch and returns the topics built so far.
	 */
	public static List<Topic> genTopics(List<Element> elements, Integer topicsPerGroup){
		List<Topic> topics = new ArrayList<Topic>();
		int subjectCount = 1;
		if (elements == null) {
			return topics;
		}
		try {
			for (Element topicItem : elements) {
				int type = Integer.parseInt(topicItem.element("Type").getText());
				
				// Several Type codes share a builder. Unknown codes add nothing but still count
				// toward topicsPerGroup.
				switch (type) {
				case 1:
				case 14:
				case 15:
				case 19:
				case 21:
				case 24:
					{
						ChoiceTopic cTopic = generateChoiceTopicItem(topicItem.elements());
						topics.add(cTopic);
					}
					break;
				
				case 3:
				case 8:
				case 16:
				case 17:
					{
						EssayTopic topic = generateEssayTopic(topicItem.elements());
						topics.add(topic);
					}
					break;
				
				case 5:
				case 12:
				case 22:
				case 23:
					{
						SingleTopic topic = generateSingleTopic(topicItem.elements());
						topics.add(topic);
					}
					break;
				
				case 4:
					{
						OrderTopic topic = generateOrderTopicItem(topicItem.elements());
						topics.add(topic);
					}
					break;
				
				case 6:
					{
						WcjzTopic topic = generateWcjzTopicItem(topicItem.elements());
						topics.add(topic);
					}
					break;
				
				case 7:
					{
						KtyczjTopic topic = generateKtyczjTopicItem(topicItem.elements());
						topics.add(topic);
					}
					break;
				
				case 9:
					{
						XdwTopic topic = generateXdwTopicItem(topicItem.elements());
						topics.add(topic);
					}
					break;
				
				case 10:
				case 20:
					{
						TyxtTopic topic = generateTyxtTopic(topicItem.elements());
						topics.add(topic);
					}
					break;
				
				case 13:
					{
						PyxhzTopic topic = generatePyxhzTopicItem(topicItem.elements());
						topics.add(topic);
					}
					break;
				
				case 18:
					{
						SxtTopic topic = generateSxtTopicItem(topicItem.elements());
						topics.add(topic);
					}
					break;

				default:
					break;
				}
				
				// The counter starts at 1 and is compared before incrementing. With topicsPerGroup
				// 3, the third item gives 3 == 3 and the method returns after processing exactly
				// three items, including skipped ones.
				if((subjectCount++) == topicsPerGroup){
					return topics;
				}
			}
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		return topics;
	}
	
	/**
	 * Counts answerable subjects, not items. The listed codes are the ones genTopics builds as
	 * essay, single or TyxtTopic containers, and they count their ChoiceTopics/ChoiceTopic
	 * children; any other item counts one. Example: one type-5 item with 4 choice topics plus two
	 * type-1 items gives 6. A container with no choice topics adds 0. An unreadable file gives 0.
	 */
	public static int getNumOfSubjects(String path){
		int count = 0;
		List<Element> elements = getElements(path, "/Array/*");
		if (elements == null) {
			return count;
		}
		for (Element topicItem : elements) {
			int type = Integer.parseInt(topicItem.element("Type").getText());
			switch (type) {
			case 3:
			case 5:
			case 8:
			case 10:
			case 12:
			case 16:
			case 17:
			case 20:
			case 22:
			case 23:
				{
					int size = (topicItem.selectNodes("ChoiceTopics/ChoiceTopic")).size();
					count += size;
				}
				break;
			
			default:
				{
					count ++;
				}
				break;
			}
		}
		
		return count;
	}
	
	/**
	 * Collects the Oid text of each root child in document order. It returns null if the file
	 * cannot be read, and an empty list if no child has an Oid.
	 */
	public static List<String> getOidList(String path){
		List<String> oidList = null;
		List<Element> elements = getElements(path, "/Array/*/Oid");
		if(elements!=null){
			oidList = new ArrayList<String>();
			for (Element element : elements) {
				oidList.add(element.getData().toString());
			}
		}
		return oidList;
	}
	
	/**
	 * Counts root children that have an Oid child, returning 0 for an unreadable file. Unlike
	 * getNumOfSubjects, it does not expand containers into their choice topics.
	 */
	public static int countTopics(String value) {
		int count = 0;
		List<Element> elements = getElements(value, "/Array/*/Oid");
		if (elements != null) {
			count = elements.size();
		}
		return count;
	}
	
	/**
	 * Evaluates the XPath against the given element instead of parsing a file. A null element or
	 * empty XPath gives null.
	 */
	public static List<Element> getElements(Element element, String xpath) {
		List<Element> elements = null;
		if (element != null) {
			if (!TextUtils.isEmpty(xpath)) {
				elements = element.selectNodes(xpath);
			}
		}
		return elements;
	}
	
	/**
	 * Takes only ChoiceTopic children of the root Array. A read failure or any reflection failure
	 * returns null, because cts is only assigned when the whole list builds.
	 */
	public static List<ChoiceTopic> getChoiceTopics(String contentFolder, String contentOid){
		List<ChoiceTopic> cts = null;
		List<Element> ctsXml = getElements(contentFolder + contentOid, "/Array/ChoiceTopic");
		if(ctsXml!=null){
			try {
				cts = generateChoiceTopicList(ctsXml);
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}		
		return cts;
	}
	
	/**
	 * Builds each element with the same code genTopics uses for choice-type items. Exceptions
	 * propagate, so one bad item fails the whole list.
	 */
	private static List<ChoiceTopic> generateChoiceTopicList(List<Element> ctsXml)
			throws NoSuchMethodException, IllegalAccessException,
			InvocationTargetException {
		ChoiceTopic ct;
		List<ChoiceTopic> cts = new ArrayList<ChoiceTopic>();
		for (Element choiceTopicItem : ctsXml) {
			List<Element> choiceTopicElements = choiceTopicItem.elements();
			ct = generateChoiceTopicItem(choiceTopicElements);
			cts.add(ct);
		}
		return cts;
	}

	/**
	 * TopicBody and ChoiceTopics get nested objects, and ChoiceTopics holds ChoiceTopic children
	 * built by generateChoiceTopicList. Every other child goes to a String setter. The builders
	 * throw reflection exceptions to the caller instead of catching them.
	 */
	private static EssayTopic generateEssayTopic(List<Element> cts)
			throws NoSuchMethodException, IllegalAccessException,
			InvocationTargetException {
		EssayTopic topic = new EssayTopic();
		
		for (Element element : cts) {
			if ("TopicBody".equals(element.getName())) {
				topic.setTopicBody(generateTopicBody(element));
			} else if("ChoiceTopics".equals(element.getName())){
				topic.setChoiceTopicList(generateChoiceTopicList(element.selectNodes("ChoiceTopic")));
			}else {
				Method method = EssayTopic.class.getMethod("set" + element.getName(),new Class[] { String.class });
				method.invoke(topic, new Object[] { element.getData() });
			}
		}
		return topic;
	}
	
	/**
	 * Same structure as generateEssayTopic, filling a SingleTopic.
	 */
	private static SingleTopic generateSingleTopic(List<Element> cts)
			throws NoSuchMethodException, IllegalAccessException,
			InvocationTargetException {
		SingleTopic topic = new SingleTopic();
		
		for (Element element : cts) {
			if ("TopicBody".equals(element.getName())) {
				topic.setTopicBody(generateTopicBody(element));
			} else if("ChoiceTopics".equals(element.getName())){
				topic.setChoiceTopicList(generateChoiceTopicList(element.selectNodes("ChoiceTopic")));
			} else {
				Method method = SingleTopic.class.getMethod("set" + element.getName(),new Class[] { String.class });
				method.invoke(topic, new Object[] { element.getData() });
			}
		}
		return topic;
	}
	
	/**
	 * Every child, whatever its name, maps to a String setter on WcjzTopic; there is no nested
	 * handling.
	 */
	private static WcjzTopic generateWcjzTopicItem(List<Element> cts)
			throws NoSuchMethodException, IllegalAccessException,
			InvocationTargetException {
		WcjzTopic wcjz = new WcjzTopic();
		for (Element element : cts) {
			Method m = WcjzTopic.class.getMethod("set" + element.getName(),new Class[] {String.class});
			m.invoke(wcjz, new Object[]{element.getData()});
		}
		return wcjz;
	}

	/**
	 * Only TopicBody is built as an object; the rest map to String setters.
	 */
	private static KtyczjTopic generateKtyczjTopicItem(List<Element> cts)
			throws NoSuchMethodException, IllegalAccessException,
			InvocationTargetException {
		KtyczjTopic ktyczj = new KtyczjTopic();
		for (Element element : cts) {
			if("TopicBody".equals(element.getName())){
				ktyczj.setTopicBody(generateTopicBody(element));
			} else {
				Method m = KtyczjTopic.class.getMethod("set" + element.getName(),new Class[] {String.class});
				m.invoke(ktyczj, new Object[]{element.getData()});
			}
		}
		return ktyczj;
	}
	
	/**
	 * Flat mapping like generateWcjzTopicItem, filling an XdwTopic.
	 */
	private static XdwTopic generateXdwTopicItem(List<Element> cts)
			throws NoSuchMethodException, IllegalAccessException,
			InvocationTargetException {
		XdwTopic xdw = new XdwTopic();
		for (Element element : cts) {
			Method m = XdwTopic.class.getMethod("set" + element.getName(),new Class[] {String.class});
			m.invoke(xdw, new Object[]{element.getData()});
		}
		return xdw;
	}
	
	/**
	 * Flat mapping like generateWcjzTopicItem, filling an SxtTopic.
	 */
	private static SxtTopic generateSxtTopicItem(List<Element> cts)
			throws NoSuchMethodException, IllegalAccessException,
			InvocationTargetException {
		SxtTopic sxt = new SxtTopic();
		for (Element element : cts) {
			Method m = SxtTopic.class.getMethod("set" + element.getName(),new Class[] {String.class});
			m.invoke(sxt, new Object[]{element.getData()});
		}
		return sxt;
	}
	
	/**
	 * Flat mapping like generateWcjzTopicItem, filling a PyxhzTopic.
	 */
	private static PyxhzTopic generatePyxhzTopicItem(List<Element> cts)
			throws NoSuchMethodException, IllegalAccessException,
			InvocationTargetException {
		PyxhzTopic pyxhz = new PyxhzTopic();
		for (Element element : cts) {
			Method m = PyxhzTopic.class.getMethod("set" + element.getName(),new Class[] {String.class});
			m.invoke(pyxhz, new Object[]{element.getData()});
		}
		return pyxhz;
	}
	
	
	/**
	 * Same structure as generateEssayTopic, filling a TyxtTopic.
	 */
	private static TyxtTopic generateTyxtTopic(List<Element> cts)
			throws NoSuchMethodException, IllegalAccessException,
			InvocationTargetException {
		TyxtTopic topic = new TyxtTopic();
		
		for (Element element : cts) {
			if("TopicBody".equals(element.getName())){
				topic.setTopicBody(generateTopicBody(element));
			} else if("ChoiceTopics".equals(element.getName())){
				topic.setChoiceTopicList(generateChoiceTopicList(element.selectNodes("ChoiceTopic")));
			} else {
				Method m = TyxtTopic.class.getMethod("set" + element.getName(),new Class[] {String.class});
				m.invoke(topic, new Object[]{element.getData()});
			}
		}
		
		return topic;
	}
	
	/**
	 * Each child of ChoiceItems becomes a TopicItem, with that child's own children mapped to
	 * TopicItem setters, so options are nested two levels below ChoiceItems.
	 */
	private static ChoiceTopic generateChoiceTopicItem(List<Element> cts)
			throws NoSuchMethodException, IllegalAccessException,
			InvocationTargetException {
		ChoiceTopic cTopic = new ChoiceTopic();
		for (Element element : cts) {
			if("TopicBody".equals(element.getName())){
				cTopic.setTopicBody(generateTopicBody(element));
			} else if("ChoiceItems".equals(element.getName())){
				List<Element> choicesItem = element.elements();
				List<TopicItem> topicItems = new ArrayList<TopicItem>();
				for (Element element2 : choicesItem) {
					List<Element> choiceElement = element2.elements();
					TopicItem ti = new TopicItem();
					for (Element element3 : choiceElement) {
						Method m = TopicItem.class.getMethod("set" + element3.getName(),new Class[] {String.class});
						m.invoke(ti, new Object[]{element3.getData()});
					}
					topicItems.add(ti);
				}
				cTopic.setChoiceItems(topicItems);	
			} else {
				Method m = ChoiceTopic.class.getMethod("set" + element.getName(),new Class[] {String.class});
				m.invoke(cTopic, new Object[]{element.getData()});
			}
		}
		return cTopic;
	}
	
	/**
	 * Options are parsed the same way as in generateChoiceTopicItem; only the target class
	 * differs.
	 */
	private static OrderTopic generateOrderTopicItem(List<Element> cts)
			throws NoSuchMethodException, IllegalAccessException,
			InvocationTargetException {
		OrderTopic topic = new OrderTopic();
		for (Element element : cts) {
			if("TopicBody".equals(element.getName())){
				topic.setTopicBody(generateTopicBody(element));
			} else if("ChoiceItems".equals(element.getName())){
				List<Element> choicesItem = element.elements();
				List<TopicItem> topicItems = new ArrayList<TopicItem>();
				for (Element element2 : choicesItem) {
					List<Element> choiceElement = element2.elements();
					TopicItem ti = new TopicItem();
					for (Element element3 : choiceElement) {
						Method m = TopicItem.class.getMethod("set" + element3.getName(),new Class[] {String.class});
						m.invoke(ti, new Object[]{element3.getData()});
					}
					topicItems.add(ti);
				}
				topic.setChoiceItems(topicItems);	
			} else {
				Method m = OrderTopic.class.getMethod("set" + element.getName(),new Class[] {String.class});
				m.invoke(topic, new Object[]{element.getData()});
			}
		}
		return topic;
	}
	
	/**
	 * Audio, Image and Text must exist, or element(...) returns null and a NullPointerException
	 * follows. AudioLoop is optional and is set only when present with data.
	 */
	private static TopicBody generateTopicBody(Element element) {
		TopicBody body = new TopicBody();
		
		body.setAudio(element.element("Audio").getData().toString());
		body.setImage(element.element("Image").getData().toString());
		body.setText(element.element("Text").getData().toString());
		if(element.element("AudioLoop")!=null){
			if(element.element("AudioLoop").getData()!=null){
				body.setAudioLoop(element.element("AudioLoop").getData().toString());
			}			
		}
		
		return body;
	}
	
	/**
	 * Closes the reader and the caller's stream in every case. It returns null when decoding or
	 * parsing fails.
	 */
	private static List<Element> getElements(InputStream ins, String xpath) {
		SAXReader saxReader = new SAXReader();
		saxReader.setEntityResolver(NO_EXTERNAL_ENTITIES);
		List<Element> elementList = null;
		Document myDocument;
		InputStreamReader isr = null;
		try {
			isr = new InputStreamReader(ins, "utf-8");
			myDocument = saxReader.read(isr);
			elementList = myDocument.selectNodes(xpath);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		} catch (DocumentException e2) {
			e2.printStackTrace();
		} finally {
			if (isr != null) {
				try {
					isr.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (ins != null) {
				try {
					ins.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return elementList;
	}
	
	/**
	 * dir is a full file path, not a folder. A missing file raises FileNotFoundException, which is
	 * caught as IOException, so the method returns null.
	 */
	public static List<Element> getElements(String dir, String xpath) {
		SAXReader saxReader = new SAXReader();
		saxReader.setEntityResolver(NO_EXTERNAL_ENTITIES);
		List<Element> elementList = null;
		Document myDocument;
		InputStream ins = null;
		InputStreamReader isr = null;
		try {
			ins = new FileInputStream(dir);
			isr = new InputStreamReader(ins, "utf-8");
			myDocument = saxReader.read(isr);
			elementList = myDocument.selectNodes(xpath);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		} catch (DocumentException e2) {
			e2.printStackTrace();
		}catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (isr != null) {
				try {
					isr.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (ins != null) {
				try {
					ins.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return elementList;
	}

	/**
	 * fileName is resolved in the app's assets through the Context. A missing asset or a parse
	 * error returns null.
	 */
	private static List<Element> readXmlElements(Context context, String fileName, String xpath) {
		SAXReader saxReader = new SAXReader();
		saxReader.setEntityResolver(NO_EXTERNAL_ENTITIES);
		List<Element> elementList = null;
		Document myDocument;
		InputStream ins = null;
		InputStreamReader isr = null;

		try {
			ins = context.getAssets().open(fileName);
			isr = new InputStreamReader(ins, "utf-8");
			myDocument = saxReader.read(isr);
			elementList = myDocument.selectNodes(xpath);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		} catch (IOException e2) {
			e2.printStackTrace();
		} catch (DocumentException e) {
			e.printStackTrace();
		} finally {
			if (isr != null) {
				try {
					isr.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (ins != null) {
				try {
					ins.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return elementList;
	}
}
