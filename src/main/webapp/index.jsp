<%@ page contentType="text/html; charset=UTF-8" import="com.brirotec.web.view.escalc.UserFiles" %>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>Calc table</title>
<script src="<%= request.getContextPath() %>/escalc?action=30"></script>
<style>body{font:14px sans-serif;margin:20px} #escFiles ul{padding-left:20px}</style>
</head>
<body onload="escInit('<%= request.getContextPath() %>/escalc', '')">
<h2>Calc table</h2>
<p>Open an Excel file (.xls or .xlsx); its first sheet becomes a calc table, with the first row as titles.</p>
<form method="post" enctype="multipart/form-data" action="escalc?action=56" target="escUp">
	<input type="file" name="file" accept=".xls,.xlsx"> <input type="submit" value="Open">
</form>
<iframe name="escUp" style="display:none"></iframe>
<div id="escFiles"><%= new UserFiles(application, request).listFiles() %></div>
<div id="escMsg"></div>
</body>
</html>
