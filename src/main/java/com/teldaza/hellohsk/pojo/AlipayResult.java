/*
 * Keeps a result string rewritten so every "=" becomes ":" and every "&" becomes ";"; for example
 * "a=1&b=2" is stored as "a:1;b:2".
 */
package com.teldaza.hellohsk.pojo;

public class AlipayResult {

	private String resultString;
	private String partner;
	private String sellerId;
	private String outTradeNO;
	private String subject;
	
	public AlipayResult(String resultString) {
		resultString = resultString.replaceAll("=", ":");
		resultString = resultString.replaceAll("&", ";");
		this.resultString = resultString;
		
	}
}
