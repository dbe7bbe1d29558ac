/*
 * Callback that receives a Long result tagged with a task number and returns an int.
 */
package com.teldaza.hellohsk.interfaces;

public interface DealingAsynTaskResult {

	int postResult(Long result, int taskNo);
}
