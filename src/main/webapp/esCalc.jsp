<%@ page contentType="text/html; charset=UTF-8" import="com.brirotec.common.Escape,com.brirotec.web.view.escalc.UserFiles" %>
<% String gex = request.getParameter("gex"); %>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%= Escape.html(gex) %> - Calc table</title>
<script src="<%= request.getContextPath() %>/escalc?action=30"></script>
<style>
body{font:13px sans-serif;margin:10px}
.bar{margin:4px 0} .bar button{margin:1px}
table.esc{border-collapse:collapse;table-layout:fixed} table.esc td,table.esc th{padding:1px 4px;overflow:hidden;white-space:nowrap;height:20px}
table.esc th{background:#eef} th.lv,td.lv{background:#f4f4f4;text-align:center} td.lv a,th.lv a{text-decoration:none}
tr.l0 td{font-weight:bold;background:#f8f8e8} tr.l2 td{background:#e8f0ff;font-weight:bold} tr.l3 td{background:#d8e4ff;font-weight:bold}
tr.l4 td{background:#c8d8ff;font-weight:bold} td.cur{outline:2px solid #06c;outline-offset:-2px}
#escInput{width:500px} #escMsg{color:#555;margin:4px 0}
</style>
</head>
<body>
<div class="bar">
	<b><%= Escape.html(gex) %></b>
	<button onclick="escAction(28, {})">Undo</button><button onclick="escAction(29, {})">Redo</button> |
	<button onclick="escAction(2, {})">Sort ascending</button><button onclick="escAction(3, {})">Sort descending</button>
	<button onclick="escAction(4, {})">Filter</button>
	<button onclick="escAction(5, {})">Group</button><button onclick="escAction(14, {})">Group to group rows</button>
	<button onclick="escAction(6, {})">Degroup</button>
	<button onclick="escDistinct()">Distinct</button><label><input type="checkbox" id="escXl">values only</label>
	<button onclick="escAsk(17, 'series', 'Align to the values, separated by commas')">Align</button>
</div>
<div class="bar">
	Column:
	<button onclick="escAction(7, {})">Insert</button><button onclick="escAction(8, {})">Append</button>
	<button onclick="escAction(9, {})">Remove</button><button onclick="escAction(19, {colno: escCol()})">Move left</button>
	<button onclick="escWidth()">Width</button>
	<button onclick="escAsk(18, 'format', 'Format of the column, such as #,##0.00 or yyyy-MM-dd')">Format</button> |
	Find <input id="escFind" size="12"><button onclick="escLocate(true)">Previous</button><button onclick="escLocate(false)">Next</button> |
	<button onclick="escScroll(-esc.viewH)">Page up</button><button onclick="escScroll(esc.viewH)">Page down</button>
</div>
<div class="bar">
	Recording:
	<button onclick="escRecord(true)">Record</button><button onclick="escRecord(false)">Stop</button>
	<button onclick="escSaveRecord()">Save</button>
	<button onclick="escAsk(53, 'path', 'File of the recording to replay', 'actions.rec')">Replay</button> |
	<button onclick="escSaveAs()">Save as calc table</button><button onclick="escSaveXls()">Save as xls</button> |
	<form method="post" enctype="multipart/form-data" action="escalc?action=56" target="escUp" style="display:inline">
		<input type="file" name="file" accept=".xls,.xlsx"><input type="submit" value="Open Excel file">
	</form>
	<iframe name="escUp" style="display:none"></iframe>
</div>
<div class="bar"><b id="escCell"></b> <input id="escInput" title="A value, or = and an expression such as =B2*2; Enter sets it"></div>
<div id="escTable"></div>
<div id="escMsg"></div>
<div id="escFiles"><%= new UserFiles(application, request).listFiles() %></div>
<script>escInit(<%= Escape.addEscAndQuote(request.getContextPath() + "/escalc") %>, <%= Escape.addEscAndQuote(gex) %>);</script>
</body>
</html>
