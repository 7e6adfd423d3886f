/*
 * Test provider that rejects every case: no user is an action access user, no mapping exists, and
 * every action is denied.
 */
package com.fenmeto.struts.security.test;

import com.fenmeto.struts.security.SecureUser;
import com.fenmeto.struts.security.action.IActionAccessProvider;

public class TestActionAccessProvider implements IActionAccessProvider {

	@Override
	public boolean canPerformAction(SecureUser user, String action) {
		// A null action throws NullPointerException here.
		if(action.equalsIgnoreCase("system_tools_level_2")) {
			return false;
		}
		return false;
	}

	@Override
	public boolean isActionAccessUser(SecureUser user) {
		return false;
	}

	@Override
	public boolean actionMappingExists(SecureUser user, String action) {
		return false;
	}

}
