package com.fenmeto.struts.security;

import java.io.Serializable;

/**
 * Associates an action with one or more allowed groups.
 * <p>For the sake of easy digestion, the struts-security xml mapping is
 * loaded into an StrutsSecurityMapping instance.</p>
 * 
 */
public class StrutsSecurityMapping implements Serializable {
	private static final long serialVersionUID = 4957607918528174957L;

	
	/**
	 * Set from the heirarchical attribute of secure-action; false means the group list is used as
	 * written.
	 */
	private boolean heirarchical = false;
	// The action path
	private String action;
	
	// The group, group heirarchy or comma delimited list of groups assigned
	// to the above action.
	private String[] groups;

	
	/**
	 * The raw text of the groups element, expanded into groups by the configuration.
	 */
	private String groupList;
	
	
	/**
	 * The raw text of the excludes element, applied only when the mapping is hierarchical.
	 */
	private String excludes;
	
	private String actionAccessProvider;

	
	public StrutsSecurityMapping() {
		super();
	}

	
	public String getAction() {
		return action;
	}

	
	public void setAction(String action) {
		this.action = action;
	}

	
	/**
	 * Null until the configuration expands the mappings, and still null when no group list was
	 * given.
	 */
	public String[] getGroups() {
		return groups;
	}

	
	public void setGroups(String[] groups) {
		this.groups = groups;
	}

	
	public boolean isHeirarchical() {
		return heirarchical;
	}

	
	public void setHeirarchical(boolean heirarchical) {
		this.heirarchical = heirarchical;
	}

	
	public String getGroupList() {
		return groupList;
	}

	
	public void setGroupList(String groupList) {
		this.groupList = groupList;
	}

	
	public String getExcludes() {
		return excludes;
	}

	
	public void setExcludes(String excludes) {
		this.excludes = excludes;
	}


	public String getActionAccessProvider() {
		return actionAccessProvider;
	}


	public void setActionAccessProvider(String actionAccessProvider) {
		this.actionAccessProvider = actionAccessProvider;
	}
	
	
}
