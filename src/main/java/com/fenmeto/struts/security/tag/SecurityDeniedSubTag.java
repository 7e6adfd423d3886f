/*
 * Includes its body only when the enclosing security tag did not grant access, the inverse of the
 * granted sub tag.
 */
package com.fenmeto.struts.security.tag;

import javax.servlet.jsp.JspException;

public class SecurityDeniedSubTag extends SecuritySubTag {

	private static final long serialVersionUID = 4904603773403954575L;

	public int doPostStartTag() throws JspException {
		if(security != null) {
			if(security.granted) {
				return SKIP_BODY;
			} else {
				return EVAL_BODY_INCLUDE;
			}
		} else {
			// With no parent reference, access counts as denied, so the body still shows.
			return EVAL_BODY_INCLUDE;
		}
	}

}
