package com.fenmeto.struts.security;

import com.fenmeto.struts.security.action.IActionAccessProvider;

/**
 * An application's action access provider: every user is an action access
 * user, the system tools are mapped, and only team leaders may use them.
 */
public class ToolsAccessProvider implements IActionAccessProvider {

	public boolean isActionAccessUser(SecureUser user) {
		return true;
	}

	public boolean actionMappingExists(SecureUser user, String action) {
		// Only this action reports a mapping, so all others use the configured groups.
		return action.equals("/system/tools");
	}

	public boolean canPerformAction(SecureUser user, String action) {
		// Constant first, so a null role id gives false instead of throwing.
		return "team leader".equals(user.getRoleId());
	}
}
