<%@ page contentType="text/html; charset=UTF-8" isErrorPage="true" %>
<%-- isErrorPage: without it, the JSP engine answers 405 to the PUT that /login_put.do forwards here --%>
<html>
<body>
<p>Hello ${loginUser}</p>
</body>
</html>
