/*
 * Callback that delivers a list of messages for one module id.
 */
package com.teldaza.hellohsk.service;

import com.teldaza.hellohsk.pojo.Message;

import java.util.List;

public interface MessageService {

    public void messageList(Long moduleId, List<Message> messages);

}
