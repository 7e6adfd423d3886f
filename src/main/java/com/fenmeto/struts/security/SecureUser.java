/*
 * Supplies the user's role id, which authorization matches against an action's permitted groups.
 */
package com.fenmeto.struts.security;

public interface SecureUser {
  public String getRoleId();
}
