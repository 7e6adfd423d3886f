package com.fenmeto.struts.security;

import com.fenmeto.struts.security.action.IActionAccessProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import org.xml.sax.SAXException;

/**
 * **************************************************************************
 * <p>
 * The StrutsSecurityManager is a singleton that manages loading of the
 * settings from the struts-security configuration file.
 * </p>
 */
public final class StrutsSecurityManager {
	public static final String STRUTS_SECURITY_CONFIG_PATH = "/WEB-INF/struts-security.xml";

	/**
	 * A single shared instance holds all configuration and provider state.
	 */
	private static StrutsSecurityManager instance;

	private StrutsSecurityConfiguration configuration;

	// The digester used by struts security to read the configuration
	private StrutsSecurityDigester digester = null;

	// Used for synchronized lock.
	private static final Object lock = new Object();

	// True when initialized from an xml file.
	private boolean initialised = false;

	// The default user key used by the application.
	private String defaultUserKey;

	// The group heirarchy from the configuration.
	private String[] heirarchy;

	// optional action access provider, loaded from the struts-security
	// configuration
	private IActionAccessProvider accessProvider = null;

	// true once an action access provider has been loaded
	private boolean hasAccessProvider = false;

	/**
	 * Default constructor.
	 */
	private StrutsSecurityManager() {
		super();
	}

	/**
	 * Singleton factory accessor. Used to access an instance if the manager.
	 * 
	 * @return
	 */
	public static final StrutsSecurityManager getInstance() {

		// Double-checked creation, so the lock is taken only while no instance exists.
		if (instance == null) {
			synchronized (lock) {
				if (instance == null) {
					instance = new StrutsSecurityManager();
				}
				lock.notifyAll();
			}
		}
		return instance;
	}

	/**
	 * Initialises the StrutsSecurityManager, attempting to load the
	 * struts-security.xml document from the default location. (/WEB-INF).
	 * <p>
	 * That the resource must exist in order to initialise the framework.
	 * </p>
	 * 
	 * @throws IOException
	 * @throws SAXException
	 */
	public void init() throws IOException, SAXException {

		// This stream is closed here; init(InputStream) does not close what it is given.
		InputStream in = null;
		try {
			// The context class loader is tried first, then the class's own loader, then the class
			// itself.
			ClassLoader loader = Thread.currentThread().getContextClassLoader();
			in = loader.getResourceAsStream(STRUTS_SECURITY_CONFIG_PATH);

			if (in == null) {
				in = instance.getClass().getClassLoader().getResourceAsStream(STRUTS_SECURITY_CONFIG_PATH);
			}
			if (in == null) {
				in = instance.getClass().getResourceAsStream(STRUTS_SECURITY_CONFIG_PATH);
			}
			init(in);

		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception ex) {
				}
			}
		}
	}

	/**
	 * Initialises the StrutsSecurityManager using the given InputStream to the
	 * struts configuration xml document.
	 * <p>
	 * Initialisation of the manager will occur once and once only.
	 * </p>
	 * 
	 * @param stream
	 * @throws IOException
	 * @throws SAXException
	 */
	public void init(InputStream stream) throws IOException, SAXException {
		// Once initialised, later calls are ignored. Calling setInitialised(false) lets the next
		// init parse again.
		if (!initialised) {
			initInternal(stream);
		}
	}

	/**
	 * Initialises the StrutsSecurityManager using the given File to the struts
	 * security xml document.
	 * <p>
	 * Initialisation of the manager will occur once and once only.
	 * </p>
	 * 
	 * @param file
	 * @throws IOException
	 * @throws SAXException
	 */
	public void init(File file) throws IOException, SAXException {

		if (!initialised) {
			InputStream in = null;
			try {
				in = new FileInputStream(file);
				initInternal(in);
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException ioex) {
					}
				}
			}
		}
	}

	/**
	 * Private synchronized method that parses the configuration and
	 * initialises the manager.
	 * 
	 * @param in
	 * @throws IOException
	 * @throws SAXException
	 */
	private synchronized void initInternal(InputStream in) throws IOException, SAXException {

		// create and init the digester.
		digester = new StrutsSecurityDigester();
		digester.init();

		// The parse returns the root object created for the struts-security element.
		configuration = (StrutsSecurityConfiguration) digester.parse(in);

		// configure the heirarchies
		configuration.setHeirarchies();

		// grab some config. settings
		defaultUserKey = configuration.getDefaultUserKey();

		// initialize the access provider
		if (configuration.getActionAccessProvider() != null && configuration.getActionAccessProvider().trim().length() > 0) {
			// we have an action access provider
			initActionAccessProvider(configuration.getActionAccessProvider());
		}

		// This is set last, so a failed parse or provider load leaves the manager uninitialised
		// and init can be retried.
		initialised = true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @throws SecurityException, exception is thrown if an error occurs locating
	 * or using the provider class
	 */
	private void initActionAccessProvider(String accessProviderClass) {
		try {
			// The provider class needs a public no-argument constructor. Any failure here is
			// rethrown wrapped and aborts initialisation.
			IActionAccessProvider accessProvider = (IActionAccessProvider) Class.forName(accessProviderClass).newInstance();
			setAccessProvider(accessProvider);
			setHasAccessProvider(true);
		} catch (Exception e) {
			// rethrow
			throw new SecurityException(e);
		}
	}

	/**
	 * Initialises the StrutsSecurityManager using the given file path for the
	 * struts-security config.
	 * <p>
	 * Initialisation of the manager will occur once and once only.
	 * </p>
	 * 
	 * @param path
	 * @throws IOException
	 * @throws SAXException
	 */
	public void init(String path) throws IOException, SAXException {
		init(new File(path));
	}

	/**
	 * 
	 * Confirm the given user has a valid action group mapping
	 * 
	 * @param user
	 * @return true if the access provider treats the user as an action access
	 *         user
	 */
	public boolean isActionAccessUser(SecureUser user) {

		boolean isActionAccessUser = false;
		if (isHasAccessProvider()) {
			isActionAccessUser = accessProvider.isActionAccessUser(user);
		}
		return isActionAccessUser;
	}

	/**
	 * confirm that at least one action mapping exists for the given user
	 * 
	 * @param user
	 * @param action
	 * @return true if the access provider has a mapping for the action
	 */
	public boolean actionMappingExists(SecureUser user, String action) {

		boolean actionMappingExists = false;
		if (isHasAccessProvider()) {
			actionMappingExists = accessProvider.actionMappingExists(user, action);
		}
		return actionMappingExists;
	}

	/**
	 * Determins if the given user can access this actions
	 * 
	 * @param user
	 * @param action
	 * @return true if the user may perform the action
	 */
	public boolean canPerformAction(SecureUser user, String action) {

		boolean canPerformAction = false;
		// Both conditions must hold; without a loaded provider this always returns false.
		if (isHasAccessProvider() && isActionAccessUser(user)) {
			canPerformAction = accessProvider.canPerformAction(user, action);
		}
		return canPerformAction;

	}

	/**
	 * 
	 * Retrieve the groups associated with a given action
	 * 
	 * @param action
	 * @return the groups mapped to the action
	 */
	public String[] getGroupsForAction(String action) {
		StrutsSecurityMapping mapping = configuration.getActionMappings().get(action);

		if (mapping != null) {
			return mapping.getGroups();
		}
		return null;
	}

	/**
	 * Retrieves an array of all groups that are above the group of the given
	 * user.
	 * 
	 * @param user
	 * @return
	 */
	public String[] getGroupsAbove(SecureUser user, boolean includeUser) {

		String userGroup = user.getRoleId();

		String[] allGroups = configuration.getAllGroups();
		String[] above = null;
		String[] aboves = null;
		// no userGroup means they are in the head group, meaning they are above
		// everything.
		if (userGroup == null || userGroup.length() == 0) {
			above = allGroups;
		}

		else {
			// Hierarchy order runs from the top down. With includeUser false, the last element,
			// which is the user's own group, is dropped. For [director, supervisor, manager] and
			// manager this gives [director, supervisor]. An empty role returns every group.
			if (includeUser)
				above = getGroupsAbove(userGroup);
			else {
				aboves = getGroupsAbove(userGroup);
				if (aboves != null) {
					above = new String[aboves.length - 1];
					System.arraycopy(aboves, 0, above, 0, aboves.length - 1);
				}
			}
		}
		return above;
	}

	/**
	 * Retrieves an array of all groups that are below the group of the given
	 * user.
	 * 
	 * @param user
	 * @return
	 */
	public String[] getGroupsBelow(SecureUser user, boolean includeUser) {

		String userGroup = user.getRoleId();
		String[] below = null;
		String[] belows = null;

		if (userGroup != null && userGroup.length() > 0) {
			if (includeUser)
				below = getGroupsBelow(userGroup);
			else {
				// The first element is the user's own group and is dropped; for supervisor this
				// gives [manager]. An empty role returns null, unlike getGroupsAbove.
				belows = getGroupsBelow(userGroup);
				if (belows != null) {
					below = new String[belows.length - 1];
					System.arraycopy(belows, 1, below, 0, belows.length - 1);
				}
			}
		}
		return below;
	}

	/**
	 * Retrieves an array of all groups that are above the group of the given
	 * name.
	 * 
	 * @param group
	 * @return
	 */
	public String[] getGroupsAbove(String group) {

		String[] allGroups = configuration.getAllGroups();
		String[] groups = null;
		int match = -1;

		for (int i = 0; i < allGroups.length; i++) {
			if (allGroups[i].equalsIgnoreCase(group)) {
				match = i;
				break;
			}
		}

		// Covers indices 0 to the match, inclusive. Null when the group is absent; matching
		// ignores case.
		if (match > -1) {
			groups = new String[match + 1];
			System.arraycopy(allGroups, 0, groups, 0, groups.length);
		}
		return groups;
	}

	public String getGroupAbove(String group, int level) {

		String[] allGroups = configuration.getAllGroups();

		int index = -1;

		for (int i = 0; i < allGroups.length; i++) {
			if (allGroups[i].equalsIgnoreCase(group)) {

				// A positive level moves up. For [director, supervisor, manager], ("manager", 1)
				// gives supervisor, and ("manager", 3) falls outside and gives null.
				index = i - level;
				break;
			}
		}

		if (index >= 0 && index < allGroups.length) {
			return allGroups[index];
		}

		return null;
	}

	/**
	 * Returns the group below the one passed in based on the provided level
	 * argument
	 * 
	 * @param group
	 * @param level
	 *            Level of groups below group
	 * @return
	 */
	public String getGroupsBelow(String group, int level) {

		// The level is negated, so ("director", 1) gives supervisor.
		return getGroupAbove(group, level * -1);
	}

	/**
	 * Retrieves an array of all groups that are below the group of the given
	 * name.
	 * 
	 * @param group
	 * @return
	 */
	public String[] getGroupsBelow(String group) {
		String[] allGroups = configuration.getAllGroups();
		String[] groups = null;
		int match = -1;

		for (int i = 0; i < allGroups.length; i++) {
			if (allGroups[i].equalsIgnoreCase(group)) {
				match = i;
				break;
			}
		}
		if (match > -1) {
			// Covers the match to the end, inclusive; for supervisor that is [supervisor,
			// manager].
			groups = new String[allGroups.length - match];
			System.arraycopy(allGroups, match, groups, 0, groups.length);
		}
		return groups;
	}

	/**
	 * This method utilises the top group idea of the HeirarchicalSecurity
	 * concept. For a given user, the top group for is returned.
	 * <p>
	 * Heirarchy structure as follows :
	 * <ul>
	 * <li>director
	 * <li>supervisor
	 * <li>manager
	 * <li>team leader
	 * <li>employee
	 * </ul>
	 * </p>
	 * So, in the case of a supervisor user, they would still have access to the
	 * director action group.
	 */
	public String getTopGroup(SecureUser user) {

		// cue the user role by default.
		return user.getRoleId();
	}

	/**
	 * For a given user, allocated to a single group, identify the lowest group
	 * to which this user is allocated.
	 */
	public String getBottomGroup(SecureUser user) {
		// get the groups below the user.
		String[] userGroups = getGroupsBelow(user.getRoleId());
		String[] allGroups = configuration.getAllGroups();

		String group = null;

		// binarySearch needs a sorted array
		if (userGroups != null) {
			// This sorts a fresh array, so the hierarchy is not reordered. Since the groups run
			// from the role to the end, the last hierarchy group is always the one returned; an
			// unknown role gives null.
			Arrays.sort(userGroups);
		}

		for (int i = 0; userGroups != null && i < allGroups.length; i++) {
			if (Arrays.binarySearch(userGroups, allGroups[i]) > -1) {
				group = allGroups[i];
			}
		}

		return group;
	}

	/**
	 * For a given list of groups, identify the highest group in the list.
	 * 
	 * @param groups
	 * @return
	 */
	public String getTopGroup(String[] groups) {
		// The caller's array is sorted in place. The first hierarchy entry found in it wins,
		// compared case-sensitively; with none found the result is null.
		String[] allGroups = configuration.getAllGroups();

		String group = null;

		// binarySearch needs a sorted array
		Arrays.sort(groups);

		for (int i = 0; i < allGroups.length; i++) {
			if (Arrays.binarySearch(groups, allGroups[i]) > -1) {
				group = allGroups[i];
				break;
			}
		}

		return group;
	}

	/**
	 * Returns an array containing the group heirarchy.
	 * <p>
	 * The group heirarchy array is created on first call.
	 * </p>
	 * 
	 * @return
	 */
	public String[] getGroupHeirarchy() {
		// Cached on first call and not refreshed if setConfiguration later replaces the
		// configuration.
		if (heirarchy == null && configuration.getGroups() != null) {
			heirarchy = configuration.getGroups().toArray(new String[configuration.getGroups().size()]);
		}
		return heirarchy;
	}

	public StrutsSecurityConfiguration getConfiguration() {
		return configuration;
	}

	public void setConfiguration(StrutsSecurityConfiguration configuration) {
		this.configuration = configuration;
	}

	public boolean isInitialised() {
		return initialised;
	}

	public void setInitialised(boolean b) {
		initialised = b;
	}

	public String getDefaultUserKey() {
		return defaultUserKey;
	}

	public void setDefaultUserKey(String defaultUserKey) {
		this.defaultUserKey = defaultUserKey;
	}

	public IActionAccessProvider getAccessProvider() {
		return accessProvider;
	}

	public void setAccessProvider(IActionAccessProvider accessProvider) {
		this.accessProvider = accessProvider;
	}

	public boolean isHasAccessProvider() {
		return hasAccessProvider;
	}

	public void setHasAccessProvider(boolean hasAccessProvider) {
		this.hasAccessProvider = hasAccessProvider;
	}
}
