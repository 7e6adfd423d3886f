<%@ taglib uri="http://fenmeto.com/struts/security" prefix="sec" %>
<sec:granted>outside a security tag</sec:granted>
