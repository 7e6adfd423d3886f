<%@ page import="com.fenmeto.struts.security.SecureUser" %>
<%@ taglib uri="http://fenmeto.com/struts/security" prefix="sec" %>
<% request.setAttribute("user", (SecureUser) () -> request.getParameter("role")); %>
<sec:security groups="manager" excludes="supervisor"><sec:granted>review+</sec:granted><sec:denied>review-</sec:denied></sec:security>
<sec:security groups="team leader, manager" heirarchical="false"><sec:granted>rota+</sec:granted><sec:denied>rota-</sec:denied></sec:security>
<sec:security groups="manager,team leader,supervisor"><sec:granted>top+</sec:granted><sec:denied>top-</sec:denied></sec:security>
