package com.fenmeto.struts.security;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * The programmatic representation of struts-security.xml from the WEB-INF
 * directory.
 * 
 */
public class StrutsSecurityConfiguration implements Serializable {
	private static final long serialVersionUID = 5717669361350890369L;

	// Maps actions to security mappings.
	private Map<String, StrutsSecurityMapping> actionMappings;

	// the defaultUserKey from struts-security.
	private String defaultUserKey;

	// a group heirarchy from struts-security.
	private Vector<String> groups;

	// the heirarchy as an array
	private String[] allGroups;

	// the class that will be used to provide access controls
	private String actionAccessProvider;

	public StrutsSecurityConfiguration() {
		super();
	}

	/**
	 * Returns the Context-Mapped Action Security Permissions
	 * 
	 * @return Map containing action security mappings
	 */
	public Map<String, StrutsSecurityMapping> getActionMappings() {
		return actionMappings;
	}

	public void setActionMappings(Map<String, StrutsSecurityMapping> map) {
		actionMappings = map;
	}

	public void addActionMapping(StrutsSecurityMapping mapping) {
		if (actionMappings == null) {
			actionMappings = new HashMap<>();
		}
		// Entries are keyed by action path, so a later secure-action with the same path replaces
		// the earlier one.
		actionMappings.put(mapping.getAction(), mapping);
	}

	/**
	 * 
	 * A group list in an struts-security.xml file can be supplied as a comma
	 * delimited list, in which case each group can be applied directly to an
	 * action and it's children. <br>
	 * 
	 * Alternatively, the action can be marked as heirarchical, in which case a
	 * single group is provided and the group is expanded via the
	 * group-heirarchy configured within struts-security.xml.
	 * <p>
	 * Prior to invokation of the <code>expandGroups</code> method, all that is
	 * known for certain is :
	 * <ol>
	 * <li>whether the action is flagged as heirarchical
	 * <li>a group list consisting of one group, multiple delimited groups or
	 * not defined at all
	 * </ol>
	 * </p>
	 * 
	 * @param mapping
	 * @return
	 */
	private String[] expandGroups(StrutsSecurityMapping mapping) {
		// A non-hierarchical comma list is trimmed and sorted; for example, "user, admin" gives
		// [admin, user]. A single group is kept untrimmed. No group list leaves groups null, which
		// denies the action. Hierarchical actions expand to the named group plus every group above
		// it, minus excludes.
		String[] groups = null;
		boolean heirarchical = mapping.isHeirarchical();
		String groupList = mapping.getGroupList();

		if (!heirarchical) {
			// a comma delimited list has been supplied
			// and nothing else needs to be done.
			if (groupList != null && groupList.indexOf(',') > -1) {
				groups = groupList.split(",");
				if (groups != null && groups.length > 0) {
					for (int i = 0; i < groups.length; i++) {
						groups[i] = groups[i].trim();
					}
					Arrays.sort(groups);
					return groups;
				}
			}
			// otherwise, its a single group
			else if (groupList != null) {
				groups = new String[1];
				groups[0] = groupList;
			}
		} else {
			// expand the heirarchy via the XML configuration in struts-security
			groups = expandHeirarchy(groupList);

			// remove any exclusions
			List<String> lstGroups = new ArrayList<String>(Arrays.asList(groups));

			String excludes = mapping.getExcludes();
			if (excludes != null && excludes.trim().length() > 0) {
				// The pattern also strips spaces around commas, so "a , b" gives [a, b]. The
				// removal compares exactly, including case.
				String[] exGroup = excludes.trim().split("\\s*,\\s*");
				List<String> lstExcludes = new ArrayList<String>(Arrays.asList(exGroup));
				lstGroups.removeAll(lstExcludes);
			}

			groups = lstGroups.toArray(new String[0]);
		}

		return groups;
	}

	public String getDefaultUserKey() {
		return defaultUserKey;
	}

	public void setDefaultUserKey(String defaultUserKey) {
		this.defaultUserKey = defaultUserKey;
	}

	public void addGroup(String group) {
		if (groups == null) {
			groups = new Vector<String>();
		}
		groups.add(group);
	}

	protected Vector<String> getGroups() {
		return groups;
	}

	/**
	 * Return an array representation of group heirarchy. The array is created
	 * on first call.
	 */
	protected String[] getAllGroups() {
		// The hierarchy is copied once, on first call. Groups added afterwards never appear in the
		// array.
		if (allGroups == null && groups != null) {
			synchronized (this) {
				if (allGroups == null) {
					allGroups = groups.toArray(new String[groups.size()]);
				}
			}
		}
		return allGroups;
	}

	// Called by StrutsSecurityManager.
	// Parses and sets up the grouping heirarchies
	protected void setHeirarchies() {

		if (actionMappings != null) {
			Iterator<StrutsSecurityMapping> i = actionMappings.values().iterator();
			StrutsSecurityMapping mapping = null;
			while (i.hasNext()) {
				mapping = i.next();
				// This runs after the whole document is parsed, so the group-heirarchy may follow
				// the secure-action elements in the file.
				mapping.setGroups(expandGroups(mapping));
			}
		}
	}

	/**
	 * Returns the hierarchy from the top down to the matched group, inclusive, sorted
	 * alphabetically. For [director, supervisor, manager] and "supervisor" it gives [director,
	 * supervisor]. With no match it returns null. Matching ignores case.
	 */
	private String[] expandHeirarchy(String group) {
		int index = 0;
		String[] arrGroups = null;
		boolean matched = false;

		for (int i = 0; i < groups.size(); i++) {
			index = i;
			if (groups.get(i).equalsIgnoreCase(group)) {
				matched = true;
				break;
			}
		}
		if (matched) {
			arrGroups = new String[index + 1];

			System.arraycopy(groups.toArray(), 0, arrGroups, 0, index + 1);
		}
		if(arrGroups != null) {
			Arrays.sort(arrGroups);
		}
		return arrGroups;
	}

	public String getActionAccessProvider() {
		return actionAccessProvider;
	}

	public void setActionAccessProvider(String actionAccessProvider) {
		this.actionAccessProvider = actionAccessProvider;
	}
}
