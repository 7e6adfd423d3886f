package com.fenmeto.struts.security.error;

/**
 * Thrown by {@link com.fenmeto.struts.security.StrutsSecurity} when it is asked
 * to authorize before the security manager has been initialised.
 * 
 */
public class SecurityException extends Exception {
	/**
	 * Shares its simple name with java.lang.SecurityException, so qualify or import it explicitly.
	 */
	private static final long serialVersionUID = -3027548374316437431L;

	public SecurityException(String message) {
		super(message);
	}
}
