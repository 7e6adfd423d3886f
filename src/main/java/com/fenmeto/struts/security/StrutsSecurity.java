package com.fenmeto.struts.security;

import com.fenmeto.struts.security.error.SecurityException;

import org.apache.struts.action.ActionMapping;

/**
 * The public API for the Struts Security Framework. <br>
 * Basic <code>StrutsSecurity</code> works by matching a {@link SecureUser}'s
 * {@link SecureUser#getRoleId()} against a Struts <code>&lt;action&gt;</code>
 * to determine whether the given user is authorized to perform the given
 * action.
 * 
 */
public final class StrutsSecurity {

	
	/**
	 * Determine whether the given user is authorized to perform the action
	 * represented by the given ActionMapping. Access is subject to the users
	 * role being mapped to the action.
	 * <p>
	 * Where <b>HeirarchicalSecurity</b> is in place, the user's role
	 * determines every level of access, subject to any mappings that may exist.
	 * </p>
	 * 
	 * @param user
	 *            the user in question.
	 * @param mapping
	 *            the ActionMapping in question.
	 * @return boolean.
	 * @throws SecurityException
	 *             if the security manager has not been initialsed.
	 */
	public static boolean isAuthorized(SecureUser user, ActionMapping mapping) throws SecurityException {

		// This check must come first: until the manager is initialised there is no configuration,
		// and the group lookup below would fail with a null pointer.
		if (!StrutsSecurityManager.getInstance().isInitialised()) {
			throw new SecurityException("Security Manager is not initialized");
		}
		
		// The access provider decides only when it both treats the user as an action-access user
		// and holds a mapping for this path. If it then refuses, the result is false, and role
		// groups are not consulted.
		if (StrutsSecurityManager.getInstance().isActionAccessUser(user) && StrutsSecurityManager.getInstance().actionMappingExists(user, mapping.getPath())) {

			return isAuthorizedViaActionAccess(user, mapping.getPath());
		}

		return isAuthorized(user.getRoleId(), mapping);
	}

	/**
	 * Determine whether the given user role is authorized to perform the action
	 * represented by the given ActionMapping. Access is subject to the users
	 * role being mapped to the action.
	 * <p>
	 * Where <b>HeirarchicalSecurity</b> is in place, the user's role
	 * determines every level of access, subject to any mappings that may exist.
	 * </p>
	 * 
	 * @param userRole
	 *            the role in question.
	 * @param mapping
	 *            the ActionMapping in question.
	 * @return boolean
	 * @throws SecurityException
	 *             if the security manager has not been initialised.
	 */
	public static boolean isAuthorized(String userRole, ActionMapping mapping) throws SecurityException {

		if (!StrutsSecurityManager.getInstance().isInitialised()) {
			throw new SecurityException("Security Manager is not initialized");
		}

		// This is null when the path has no secure-action entry, which the overload below treats
		// as a denial. The path must match the configured action exactly.
		String[] actionGroups = StrutsSecurityManager.getInstance().getGroupsForAction(mapping.getPath());
		return isAuthorized(userRole, actionGroups);
	}

	
	/**
	 * Determine whether the given user is authorized to perform the action
	 * associated with the given group.
	 * 
	 * @param user
	 *            the user in question.
	 * @param group
	 *            the group in question.
	 * @return boolean
	 */
	public static boolean isAuthorized(SecureUser user, String group) {

		// Authorized when the role is the given group or any group listed after it in the
		// hierarchy.
		return isAuthorized(user, StrutsSecurityManager.getInstance().getGroupsBelow(group));
	}

	/**
	 * Determine whether the given user is authorised to perform the actions
	 * represented by the given groups.
	 * 
	 * @param user
	 *            the user in question.
	 * @param groups
	 *            the groups in question; cannot be null
	 * @return boolean
	 */
	public static boolean isAuthorized(SecureUser user, String[] groups) {
		// The match is exact and case-sensitive, unlike the String-role overload. A null or empty
		// role never authorizes, and groups must not be null.
		boolean authorized = false;
		String userRole = user.getRoleId();
		if (userRole != null && userRole.length() > 0) {

			for (int j = 0; j < groups.length; j++) {
				if (groups[j].equals(userRole)) {
					authorized = true;
					break;
				}
			}
		}
		return authorized;
	}
	
	
	
	/**
	 * Determine whether the given user is authorised to perform the actions
	 * based on the action group permissions
	 * 
	 * @param user
	 *            the user in question uses the action group roleId's
	 * @param action
	 * @return boolean
	 */
	public static boolean isAuthorizedViaActionAccess(SecureUser user, String action){
		
		// Returns false when no provider is loaded or the provider does not treat the user as an
		// action-access user.
		return StrutsSecurityManager.getInstance().canPerformAction(user, action);
		
	}
	

	/**
	 * Determine whether the given user is authorised to perform the actions
	 * represented by the given groups.
	 * 
	 * @param userRole
	 *            the role in question.
	 * @param actionGroups
	 *            the groups permitted for the action.
	 * @return boolean
	 */
	public static boolean isAuthorized(String userRole, String[] actionGroups) {

		boolean authorized = false;
		// Null or empty groups and a null or empty role always deny. Otherwise the role must equal
		// one group, ignoring case.
		if (actionGroups == null || actionGroups.length == 0) {
			authorized = false;
			
		} else if (userRole == null || userRole.length() == 0) {
			authorized = false;
		} else {
			for (int i = 0; i < actionGroups.length; i++) {
				if (actionGroups[i].equalsIgnoreCase(userRole)) {
					authorized = true;
				}
			}
		}
		return authorized;

	}

}
