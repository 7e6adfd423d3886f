/*
 * Contract the security manager queries to decide action-based access for a given user and action
 * name.
 */
package com.fenmeto.struts.security.action;

import com.fenmeto.struts.security.SecureUser;

public interface IActionAccessProvider {
	public boolean isActionAccessUser(SecureUser user);
	public boolean actionMappingExists(SecureUser user, String action);
	public boolean canPerformAction(SecureUser user, String action);
}
