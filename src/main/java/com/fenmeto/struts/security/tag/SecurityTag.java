package com.fenmeto.struts.security.tag;

import com.fenmeto.struts.security.SecureUser;
import com.fenmeto.struts.security.StrutsSecurityManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.tagext.TagSupport;

public class SecurityTag extends TagSupport {

	private static final long serialVersionUID = -5441704551308907735L;

	public static final String ANY = "any";
	public static final String ALL = "all";
	
	public static final String TRUE = "true";
	public static final String FALSE = "false";
	
	protected boolean granted = false;
	
	protected String action;
	protected String groups;
	protected String excludes;
	protected String roleId;
	
	// Default match any for multiple group actions.
	protected String match = ANY;
	
	protected String user;
	
	// Climb heirarchy or not by default climb for HRBAC
	protected String heirarchical = TRUE;

	/**
	 * The body is always included; the outcome lives only in granted, which the granted and denied
	 * sub tags read.
	 */
	public int doStartTag() throws JspException {
		
		if(action == null && groups == null) {
			// Must specify action or groups
			throw new JspTagException("Must specify one of groups or action");
		}
		
		SecureUser sUser = getUserFromScope();

		// Granted values => ARBAC
		if(action != null && groups == null) {
			
			if(StrutsSecurityManager.getInstance().isActionAccessUser(sUser)) {
				if(StrutsSecurityManager.getInstance().actionMappingExists(sUser, action)) {
					granted = processGrantedForActionAccess(sUser, action);
				}
			}
		
		// ARBAC with logic check; the action is ignored if the user is not an
		// action access user or there is no mapping
		} else if(action != null && groups != null
				&& StrutsSecurityManager.getInstance().isActionAccessUser(sUser)
				&& StrutsSecurityManager.getInstance().actionMappingExists(sUser, action)) {
			
			granted = processGrantedForActionAccess(sUser, action);
		
		// RBAC with optional heirarchy evaluation
		} else {
		
			if(sUser != null) {
			
				// Overwrites any roleId attribute with the current user's role on each evaluation.
				roleId = sUser.getRoleId();
			
				// A user with a null or empty role is never granted.
				if(roleId != null && roleId.length() > 0) {
			
					String[] required = getRequiredGroups();
				
					granted = false;
				
					// An empty list of required groups grants access to any user who has a role.
					if(required == null || required.length == 0) {
						granted = true;
					} else {
						for (int i = 0; i < required.length; i++) {
							// Exact, case-sensitive match of the user's role against each required
							// group.
							if(required[i].equals(roleId)) {
								granted = true;
								break;
							} else if(match.equals(ALL) && i == required.length - 1) {
								// Failed because match all and did not include the last item and 
								// because we didn't already return true.
								break;
							}
						}
					}
				} else {
					granted = false;
				}
			} else {
				granted = false;
			}
		}

		return EVAL_BODY_INCLUDE;
	}

	private boolean processGrantedForActionAccess(SecureUser user, String action) {
		return StrutsSecurityManager.getInstance().canPerformAction(user, action);
	}

	public int doEndTag() throws JspException {
		// Reset so a reused tag instance starts ungranted.
		granted = false;
		return super.doEndTag();
	}

	public String getAction() {
		return action;
	}

	public void setAction(String string) {
		action = string;
	}

	public String getGroups() {
		return groups;
	}

	public void setGroups(String string) {
		groups = string;
	}

	private String[] getRequiredGroups() {
		
		// Only the exact string "true" turns on hierarchy; "TRUE" or "yes" count as off.
		if (heirarchical.equals(TRUE)) {
			if (groups != null && groups.trim().length() > 0) {
				String topGroup = StrutsSecurityManager.getInstance().getTopGroup(
						groups.split("\\s*,\\s*")); // split removes whitespace
													// and commas
				List<String> lstGroups = new ArrayList<String>(
						Arrays
								.asList(StrutsSecurityManager.getInstance()
										.getGroupsAbove(topGroup)));
				// get groups above top group found

				if (excludes != null && excludes.trim().length() > 0) {
					// In this case we have to remove the excluded groups from
					// the final list. e.g. st,pm st is the top and pm the
					// exclude
					String[] exGroup = excludes.split("\\s*,\\s*");
					// Excluded names must match exactly, since removeAll uses equals.
					List<String> lstExcludes = new ArrayList<String>(Arrays
							.asList(exGroup));
					try {
						lstGroups.removeAll(lstExcludes);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				return lstGroups.toArray(new String[] {});
			} else {
				// No groups given: use the groups mapped to the action

				return StrutsSecurityManager.getInstance().getGroupsForAction(
						action);
			}
		} else {
			// "st , pm" splits to {"st", "pm"}, but spaces before the first item or after the last
			// are kept.
			return groups.split("\\s*,\\s*"); // split removes whitespace and commas
		}
	}

	/**
	 * Looks in page, then request, then session scope; the first SecureUser found wins, and a
	 * value of another type is skipped.
	 */
	protected SecureUser getUserFromScope() {
		
		SecureUser sUser = null;
		
		if(user == null) {
			// The default key is stored in user, so later calls on this instance reuse it.
			user = StrutsSecurityManager.getInstance().getDefaultUserKey();
		}
		
		if(user != null) {
			Object oUser = pageContext.getAttribute(user);
			if(oUser != null && oUser instanceof SecureUser) {
				sUser = (SecureUser) oUser;
			} else {
				oUser = pageContext.getRequest().getAttribute(user);
				if(oUser != null && oUser instanceof SecureUser) {
					sUser = (SecureUser) oUser;
				} else {
					oUser = pageContext.getSession().getAttribute(user);
					if(oUser != null && oUser instanceof SecureUser) {
						sUser = (SecureUser) oUser; 
					}
				}
			}
		}
		
		return sUser;
	}
	
	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getExcludes() {
		return excludes;
	}

	public void setExcludes(String excludes) {
		this.excludes = excludes;
	}

	public String getHeirarchical() {
		return heirarchical;
	}

	public void setHeirarchical(String heirarchical) {
		this.heirarchical = heirarchical;
	}
}
