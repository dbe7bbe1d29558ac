/*
 * Callback contract for installing a newer version from a download address.
 */
package com.teldaza.hellohsk.service;

public interface Actions {

	public abstract void installNewVersion(Long lastVer, String downloadAdd);

}
