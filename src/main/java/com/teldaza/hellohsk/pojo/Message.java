/*
 * Serializable message with public fields. The two argument constructors differ only in whether
 * content is set, and neither sets uid.
 */
package com.teldaza.hellohsk.pojo;

import java.io.Serializable;

public class Message implements Serializable{
	private static final long serialVersionUID = 4541959340309490922L;

	/**
	 * Leaves every field null or 0 for later direct assignment.
	 */
	public Message(){
		
	}
	
	/**
	 * Leaves content and uid null.
	 */
	public Message(String _msgId, int _status,String _title,String _summary,String _link){
		msgId = _msgId;
		status = _status;
		title = _title;
		summary = _summary;
		link = _link;
	}
	
	
	public Message(String msgId,int status,String title,String summary,String link,String content){
		this.msgId=msgId;
		this.status=status;
		this.title=title;
		this.summary=summary;
		this.link=link;
		this.content=content;
	}

	public String uid;

	public String msgId;
	public int status;
	public String title;
	public String summary;
	public String link;
	
	public String content;
	
}
