/*
 * Exercises the singleton StrutsSecurityManager against a five-level group heirarchy, from
 * director down to employee. Each test starts from a freshly loaded sample and then checks
 * action-to-group lookups, provider loading and heirarchy queries. The load helper builds an XML
 * configuration in memory, so a test can choose its own provider and secure actions.
 */
package com.fenmeto.struts.security;

import static org.junit.Assert.*;

import com.fenmeto.struts.security.test.TestActionAccessProvider;
import com.fenmeto.struts.security.test.TestStrutsSecurity;

import java.io.ByteArrayInputStream;

import org.junit.Before;
import org.junit.Test;

public class StrutsSecurityManagerTest {

	private final StrutsSecurityManager manager = StrutsSecurityManager.getInstance();

	// Loads the sample configuration as the library's start does.
	public static void loadSample() {
		// Clearing the flag first means each load starts from an uninitialised manager rather than
		// from an earlier test's state.
		StrutsSecurityManager.getInstance().setInitialised(false);
		TestStrutsSecurity.main(new String[0]);
	}

	// Loads a configuration with the sample's group heirarchy.
	static void load(String provider, String secureActions) throws Exception {
		StrutsSecurityManager.getInstance().setInitialised(false);
		// The provider name goes straight into the actionAccessProvider attribute, and is empty
		// when no provider is under test; secureActions is spliced in after the heirarchy.
		String xml = "<struts-security defaultUserKey='user' actionAccessProvider='" + provider + "'><group-heirarchy>"
				+ "<group>director</group><group>supervisor</group><group>manager</group>"
				+ "<group>team leader</group><group>employee</group></group-heirarchy>" + secureActions + "</struts-security>";
		StrutsSecurityManager.getInstance().init(new ByteArrayInputStream(xml.getBytes("UTF-8")));
	}

	@Before
	public void setUp() {
		loadSample();
	}

	@Test
	public void loadsTheSampleConfiguration() throws Exception {
		assertTrue(manager.isInitialised());
		assertArrayEquals(new String[] { "director" }, manager.getGroupsForAction("/system/tools"));
		assertArrayEquals(new String[] { "manager", "team leader" }, manager.getGroupsForAction("/staff/rota"));
		assertArrayEquals(new String[] { "director", "manager" }, manager.getGroupsForAction("/staff/review"));
		assertNull(manager.getGroupsForAction("/nowhere"));
		assertArrayEquals(new String[] { "director", "supervisor", "manager", "team leader", "employee" },
				manager.getGroupHeirarchy());
		assertEquals("user", manager.getDefaultUserKey());
		assertTrue(manager.isHasAccessProvider());
		assertTrue(manager.getAccessProvider() instanceof TestActionAccessProvider);

		// excludes may be written with spaces after the commas
		load("", "<secure-action heirarchical='true'><action>/staff/review</action><groups>manager</groups>"
				+ "<excludes>supervisor, director</excludes></secure-action>");
		// With heirarchical set, manager would also grant director and supervisor above it, but
		// the excludes remove both.
		assertArrayEquals(new String[] { "manager" }, manager.getGroupsForAction("/staff/review"));
	}

	@Test
	public void refusesAProviderClassThatDoesNotExist() throws Exception {
		try {
			load("com.fenmeto.NoSuchProvider", "");
			fail();
		} catch (SecurityException e) {
			// A bad provider class name must surface with the ClassNotFoundException as its cause
			// and must leave the manager uninitialised.
			assertTrue(e.getCause() instanceof ClassNotFoundException);
		}
		assertFalse(manager.isInitialised());
	}

	@Test
	public void answersHeirarchyQueries() {
		SecureUser user = () -> "manager";
		SecureUser noRole = () -> "";

		assertArrayEquals(new String[] { "director", "supervisor", "manager" }, manager.getGroupsAbove(user, true));
		assertArrayEquals(new String[] { "director", "supervisor" }, manager.getGroupsAbove(user, false));
		// An empty role counts from the top, so all five groups come back; getGroupsBelow with an
		// empty role gives null instead.
		assertEquals(5, manager.getGroupsAbove(noRole, false).length);
		assertArrayEquals(new String[] { "manager", "team leader", "employee" }, manager.getGroupsBelow(user, true));
		assertArrayEquals(new String[] { "team leader", "employee" }, manager.getGroupsBelow(user, false));
		assertNull(manager.getGroupsBelow(noRole, true));

		// Names match case-insensitively. Two steps above manager at index 2 is director at index
		// 0, while three steps pass the top and give null.
		assertEquals("director", manager.getGroupAbove("Manager", 2));
		assertNull(manager.getGroupAbove("manager", 3));
		// Counting down works the same way: index 2 plus 2 is employee at index 4, the last, and
		// plus 3 runs off the end.
		assertEquals("employee", manager.getGroupsBelow("manager", 2));
		assertNull(manager.getGroupsBelow("manager", 3));
		assertNull(manager.getGroupsBelow("guest", 1));

		// a role outside the heirarchy has no groups
		SecureUser guest = () -> "guest";
		assertNull(manager.getGroupsAbove(guest, false));
		assertNull(manager.getGroupsBelow(guest, false));
		assertNull(manager.getBottomGroup(guest));

		assertEquals("manager", manager.getTopGroup(user));
		assertEquals("employee", manager.getBottomGroup(user));
		// Given several groups, getTopGroup returns the highest-ranked one, or null when none of
		// them is in the heirarchy.
		assertEquals("team leader", manager.getTopGroup(new String[] { "employee", "team leader" }));
		assertNull(manager.getTopGroup(new String[] { "visitor" }));
	}
}
