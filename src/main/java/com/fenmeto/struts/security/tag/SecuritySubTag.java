/*
 * Base for tags nested in a security tag: doStartTag binds the parent tag, then the subclass picks
 * body handling from that tag's granted flag.
 */
package com.fenmeto.struts.security.tag;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;
import javax.servlet.jsp.tagext.Tag;

public abstract class SecuritySubTag extends BodyTagSupport {

	private static final long serialVersionUID = 491875776824691018L;

	protected SecurityTag security = null;

	public int doStartTag() throws JspException {
		Tag parent = getParent();
		if(parent instanceof SecurityTag) {
			security = (SecurityTag) parent;
		} else {
			throw new JspException("Security sub tag not allowed outside a security tag");
		}
		return doPostStartTag();
	}
	
	public abstract int doPostStartTag() throws JspException;
	
	public int doEndTag() throws JspException {
		// Cleared so a reused tag instance does not keep the previous parent.
		security = null;
		return super.doEndTag();
	}
}
