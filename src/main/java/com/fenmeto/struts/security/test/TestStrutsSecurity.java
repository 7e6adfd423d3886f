/*
 * Loads the security configuration from a classpath XML file into the singleton manager; any
 * failure is only printed, not rethrown.
 */
package com.fenmeto.struts.security.test;

import com.fenmeto.struts.security.StrutsSecurityManager;

import java.io.InputStream;

public class TestStrutsSecurity {

	public static void main(String[] args) {
		try {
			// Loads struts-security.xml from the classpath under the com.fenmeto.struts.security.test package.
			InputStream in = TestStrutsSecurity.class.getClassLoader().getResourceAsStream("com/fenmeto/struts/security/test/struts-security.xml");
			StrutsSecurityManager.getInstance().init(in);
			// The stream is closed only after init has returned.
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
