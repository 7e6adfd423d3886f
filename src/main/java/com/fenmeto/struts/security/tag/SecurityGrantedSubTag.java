/*
 * Includes its body only when the enclosing security tag's doStartTag has set granted to true.
 */
package com.fenmeto.struts.security.tag;

import javax.servlet.jsp.JspException;

public class SecurityGrantedSubTag extends SecuritySubTag {
	private static final long serialVersionUID = -2643842662147386794L;

	public int doPostStartTag() throws JspException {
		if(security != null) {
			if(security.granted) {
				return EVAL_BODY_INCLUDE;
			} else {
				return SKIP_BODY;
			}
		} else {
			// With no parent reference, the body is hidden.
			return SKIP_BODY;
		}
	}
}
