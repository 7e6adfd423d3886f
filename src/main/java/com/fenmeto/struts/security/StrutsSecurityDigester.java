package com.fenmeto.struts.security;

import org.apache.commons.digester.Digester;
import org.apache.commons.logging.LogFactory;

/**
 * <p>
 * StrutsSecurityDigester is used by StrutsSecurityManager to process the
 * content of struts-security.xml into a StrutsSecurityConfiguration object.
 * </p>
 * 
 */
public class StrutsSecurityDigester extends Digester {

	public StrutsSecurityDigester() {
		super();
	}

	// Configures the parsing rules for the struts-security.xml file.
	public void init() {

		// The XML is parsed without DTD or schema validation.
		setValidating(false);

		setLogger(LogFactory.getLog(this.getClass()));

		// The root element becomes the configuration object. Each secure-action becomes a mapping,
		// which is added to it when its element closes.
		addObjectCreate("struts-security", StrutsSecurityConfiguration.class);

		addSetProperties("struts-security", "defaultUserKey", "defaultUserKey");
		
		addSetProperties("struts-security", "actionAccessProvider", "actionAccessProvider");

		addObjectCreate("struts-security/secure-action", StrutsSecurityMapping.class);
		
		addSetProperties("struts-security/secure-action", "heirarchical", "heirarchical");
		
		addCallMethod("struts-security/secure-action/action", "setAction", 0);

		addCallMethod("struts-security/secure-action/groups", "setGroupList", 0);

		addCallMethod("struts-security/secure-action/excludes", "setExcludes", 0);

		addSetNext("struts-security/secure-action", "addActionMapping");

		// Document order of group elements defines the hierarchy, the first being the highest.
		addCallMethod("struts-security/group-heirarchy/group", "addGroup", 0);

	}
}
