/* The script of the calc-table page: sends the actions to the servlet and shows the table it answers. */
var esc = { url: '', gex: '', cell: 'A1', currH: 0, viewH: 20, total: 0, w: '100%', h: '460px', lcw: 44, hh: 24, border: '1px solid #c0c0c0' };

function escInit(url, gex) {
	esc.url = url;
	esc.gex = gex;
	var box = document.getElementById('escTable');
	if (!box) return;
	box.onclick = function(e) {
		var td = e.target.closest('td[id]');
		if (td) escSelect(td.id);
	};
	box.onwheel = function(e) {
		e.preventDefault();
		escScroll(e.deltaY > 0 ? 3 : -3);
	};
	document.getElementById('escInput').onkeydown = function(e) {
		if (e.key == 'Enter') escAction(1, { data: esc.cell + '=' + this.value });
	};
	if (gex) escAction(13, {});
}

function escPost(params, done) {
	fetch(esc.url, { method: 'POST', body: new URLSearchParams(params) }).then(function(r) { return r.text(); }).then(function(t) {
		t = t.trim();
		if (t.indexOf('error:') == 0) escMsg(t.substring(6));
		else done(t);
	});
}

function escAction(action, extra, done) {
	var p = { action: action, gexFileName: esc.gex, name: 'escGrid', cellId: esc.cell, w: esc.w, h: esc.h, lcw: esc.lcw,
		hh: esc.hh, border: esc.border, viewH: esc.viewH, currH: esc.currH };
	for (var k in extra) p[k] = extra[k];
	escPost(p, done || escShow);
}

function escShow(t) {
	if (!t) return;
	var box = document.getElementById('escTable');
	box.innerHTML = t;
	var tb = box.querySelector('table');
	esc.total = +tb.dataset.total;
	esc.currH = +tb.dataset.currh;
	if (tb.dataset.cur) esc.cell = tb.dataset.cur;
	escSelect(esc.cell);
}

function escSelect(id) {
	var old = document.querySelector('#escTable td.cur');
	if (old) old.className = '';
	esc.cell = id;
	var td = document.getElementById(id);
	if (td) td.className = 'cur';
	document.getElementById('escCell').textContent = id;
	document.getElementById('escInput').value = td ? (td.dataset.e ? '=' + td.dataset.e : td.textContent) : '';
	var last = Math.min(esc.total, esc.currH + esc.viewH);
	escMsg('Rows ' + (esc.total ? esc.currH + 1 : 0) + '-' + last + ' of ' + esc.total);
}

function escMsg(t) { document.getElementById('escMsg').textContent = t; }

/* The number of the current cell's column. */
function escCol() {
	var n = 0, s = esc.cell.match(/^[A-Z]+/)[0];
	for (var i = 0; i < s.length; i++) n = n * 26 + s.charCodeAt(i) - 64;
	return n;
}

function escScroll(d) {
	var h = Math.max(0, Math.min(esc.currH + d, esc.total - esc.viewH));
	if (h != esc.currH) {
		esc.currH = h;
		escAction(13, {});
	}
}

function escFold(r) { escAction(10, { rowno: r }); }
function escLevel(l) { escAction(11, { level: l }); }
function escLocate(up) { escAction(16, { matchValue: document.getElementById('escFind').value, isUp: up ? '1' : '0' }); }
function escDistinct() { escAction(15, { xl: document.getElementById('escXl').checked ? '1' : '0' }); }

function escAsk(action, key, text, def, extra) {
	var v = prompt(text, def || '');
	if (v == null) return;
	var p = extra || {};
	p[key] = v;
	escAction(action, p);
}

function escWidth() {
	var th = document.querySelector('#escTable col:nth-child(' + (escCol() + 1) + ')');
	escAsk(12, 'colW', 'Width of column ' + esc.cell.match(/^[A-Z]+/)[0] + ' in pixels', th ? parseInt(th.style.width) : '', { colNo: escCol() });
}

function escSaveRecord() {
	var v = prompt('File to save the recording to', 'actions.rec');
	if (v != null) escAction(52, { path: v }, function() { escMsg('Recording saved to ' + v); });
}

function escRecord(on) { escAction(on ? 50 : 51, {}, function() { escMsg(on ? 'Recording...' : 'Recording stopped'); }); }

function escFiles(t) { document.getElementById('escFiles').innerHTML = t; }

function escSaveAs() {
	var v = prompt('Save the table as', esc.gex);
	if (v) escPost({ action: 58, gexName: esc.gex, saveAsName: v }, escFiles);
}

function escOpenUser(n) {
	escPost({ action: 54, gexName: n }, function() { location = 'esCalc.jsp?gex=' + encodeURIComponent(n); });
}

function escDeleteUser(n) {
	if (confirm('Delete ' + n + '?')) escPost({ action: 55, gexName: n }, escFiles);
}

function escSaveXls() { location = esc.url + '?action=57&gexName=' + encodeURIComponent(esc.gex); }
