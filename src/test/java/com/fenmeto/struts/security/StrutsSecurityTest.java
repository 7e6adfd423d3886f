/*
 * Checks the static StrutsSecurity authorization methods against the sample configuration. The
 * sample is reloaded before every test, so a test that resets the manager or swaps in a different
 * provider does not affect the others.
 */
package com.fenmeto.struts.security;

import static org.junit.Assert.*;

import org.apache.struts.action.ActionMapping;
import org.junit.Before;
import org.junit.Test;

public class StrutsSecurityTest {

	private final SecureUser director = () -> "director";
	private final SecureUser supervisor = () -> "supervisor";
	private final SecureUser teamLeader = () -> "team leader";

	@Before
	public void setUp() {
		StrutsSecurityManagerTest.loadSample();
	}

	private static ActionMapping mapping(String path) {
		ActionMapping mapping = new ActionMapping();
		mapping.setPath(path);
		return mapping;
	}

	@Test
	public void authorizesUserAndRoleForAnAction() throws Exception {
		// /staff/review grants director and manager, so supervisor is refused. Role strings match
		// regardless of case, and an action with no groups is refused.
		assertTrue(StrutsSecurity.isAuthorized(director, mapping("/staff/review")));
		assertFalse(StrutsSecurity.isAuthorized(supervisor, mapping("/staff/review")));
		assertTrue(StrutsSecurity.isAuthorized("Team Leader", mapping("/staff/rota")));
		assertFalse(StrutsSecurity.isAuthorized("employee", mapping("/staff/rota")));
		assertFalse(StrutsSecurity.isAuthorized("director", mapping("/nowhere")));
	}

	@Test
	public void refusesToAuthorizeBeforeInitialisation() {
		// Both the user overload and the role overload must throw, rather than return false, while
		// the manager is uninitialised.
		StrutsSecurityManager.getInstance().setInitialised(false);
		try {
			StrutsSecurity.isAuthorized(director, mapping("/system/tools"));
			fail();
		} catch (com.fenmeto.struts.security.error.SecurityException e) {
			assertEquals("Security Manager is not initialized", e.getMessage());
		}
		try {
			StrutsSecurity.isAuthorized("director", mapping("/system/tools"));
			fail();
		} catch (com.fenmeto.struts.security.error.SecurityException e) {
			assertEquals("Security Manager is not initialized", e.getMessage());
		}
	}

	@Test
	public void letsTheActionAccessProviderDecideWhereItHasAMapping() throws Exception {
		StrutsSecurityManagerTest.load(ToolsAccessProvider.class.getName(),
				"<secure-action><action>/system/tools</action><groups>director</groups></secure-action>"
						+ "<secure-action><action>/staff/rota</action><groups>team leader</groups></secure-action>");

		// ToolsAccessProvider maps only /system/tools, so there it overrides the configured
		// director grant. /staff/rota has no provider mapping, so it falls back to its configured
		// team leader group.
		assertTrue(StrutsSecurity.isAuthorized(teamLeader, mapping("/system/tools")));
		assertFalse(StrutsSecurity.isAuthorized(director, mapping("/system/tools")));
		assertTrue(StrutsSecurity.isAuthorized(teamLeader, mapping("/staff/rota")));
		assertFalse(StrutsSecurity.isAuthorized(director, mapping("/staff/rota")));
	}

	@Test
	public void checksGroupMembership() {
		// A single group name is not checked by plain equality: team leader passes the manager
		// check and director does not. A null role is refused.
		assertTrue(StrutsSecurity.isAuthorized(teamLeader, "manager"));
		assertFalse(StrutsSecurity.isAuthorized(director, "manager"));
		assertFalse(StrutsSecurity.isAuthorized(() -> null, new String[] { "manager" }));

		// Against a list, membership is case-insensitive, and an empty list or an empty role is
		// refused.
		assertTrue(StrutsSecurity.isAuthorized("MANAGER", new String[] { "director", "manager" }));
		assertFalse(StrutsSecurity.isAuthorized("employee", new String[] { "director", "manager" }));
		assertFalse(StrutsSecurity.isAuthorized("manager", new String[0]));
		assertFalse(StrutsSecurity.isAuthorized("", new String[] { "manager" }));
	}
}
