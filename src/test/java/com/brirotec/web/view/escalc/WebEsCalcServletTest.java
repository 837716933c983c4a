/*
 * Drives WebEsCalcServlet end to end by calling service() with interface proxies for the config,
 * context, session, request and response, each backed by maps. setUp() starts the servlet over a
 * temporary directory and a fresh session. call() sends one multipart POST with an action number
 * and parameters and returns the text written. open() uploads a small workbook as table t, which
 * most tests do before any other action. Tables the servlet keeps appear in the session's
 * attribute map, which gex(), at() and col() read back.
 */
package com.brirotec.web.view.escalc;

import static org.junit.Assert.*;

import java.io.*;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.*;
import java.util.function.Function;

import javax.servlet.*;
import javax.servlet.http.*;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.Before;
import org.junit.Test;

import com.brirotec.cellset.datacalc.CalcCellSet;

/**
 * The jobs of the web calc table, through the servlet's service() as the container calls it.
 */
public class WebEsCalcServletTest {
	private WebEsCalcServlet servlet = new WebEsCalcServlet();
	private HashMap<String, Object> appAttrs = new HashMap<String, Object>();
	private ServletContext app;
	private File dir;
	/**
	 * The session's attribute map; it also holds the faked HttpSession itself under the empty key,
	 * where call() fetches it.
	 */
	private Map<String, Object> session;
	/**
	 * Binary answers such as a saved workbook land here; call() replaces it on each request.
	 */
	private ByteArrayOutputStream bytes;

	@SuppressWarnings("unchecked")
	static <T> T fake(Class<T> c, Map<String, Function<Object[], Object>> m) {
		// Methods named in m answer through their function, given the call's arguments; any other
		// method returns false for boolean, 0 for int and null otherwise.
		return (T) Proxy.newProxyInstance(c.getClassLoader(), new Class[] { c }, (p, me, a) -> {
			Function<Object[], Object> f = m.get(me.getName());
			Class<?> r = me.getReturnType();
			return f != null ? f.apply(a) : r == boolean.class ? false : r == int.class ? 0 : null;
		});
	}

	@Before
	public void setUp() throws Exception {
		dir = Files.createTempDirectory("esc").toFile();
		HashMap<String, Function<Object[], Object>> m = new HashMap<>();
		m.put("getAttribute", a -> appAttrs.get(a[0]));
		m.put("setAttribute", a -> appAttrs.put((String) a[0], a[1]));
		// Real paths resolve under the temporary directory, so files the servlet writes stay
		// there.
		m.put("getRealPath", a -> dir.getPath() + a[0]);
		m.put("getResourceAsStream", a -> {
			try {
				// Resources are read from the web app sources relative to the working directory; a
				// missing one answers null.
				return new FileInputStream("src/main/webapp" + a[0]);
			} catch (IOException e) {
				return null;
			}
		});
		app = fake(ServletContext.class, m);
		// Every init parameter name gets the same config path.
		servlet.init(fake(ServletConfig.class, Map.of("getServletContext", a -> app,
				"getInitParameter", a -> "/WEB-INF/esCalcConfig.xml")));
		newSession();
	}

	private void newSession() {
		HashMap<String, Object> attrs = new HashMap<String, Object>();
		// A new id per session lets a test hold two sessions that the servlet tells apart.
		String id = UUID.randomUUID().toString();
		session = attrs;
		attrs.put("", fake(HttpSession.class, Map.of("getAttribute", a -> attrs.get(a[0]), "setAttribute", a -> attrs.put((String) a[0], a[1]),
				"removeAttribute", a -> attrs.remove(a[0]), "getId", a -> id, "getServletContext", a -> app)));
	}

	/** Calls service with the parameters (name, value, ...) over a view of 20 rows; returns the text answered. */
	private String call(byte[] body, String... nv) throws Exception {
		// The defaults describe a view of 20 rows from offset 0; the nv pairs override them.
		HashMap<String, String> p = new HashMap<String, String>(Map.of("gexFileName", "t", "w", "600px", "h", "300px", "lcw", "30",
				"hh", "20", "border", "1px solid", "viewH", "20", "currH", "0"));
		for (int i = 0; i < nv.length; i += 2) {
			p.put(nv[i], nv[i + 1]);
		}
		// With no body the request still claims a multipart POST, with length 0.
		ByteArrayInputStream in = new ByteArrayInputStream(body == null ? new byte[0] : body);
		HashMap<String, Function<Object[], Object>> m = new HashMap<>();
		m.put("getParameter", a -> p.get(a[0]));
		m.put("getSession", a -> session.get(""));
		m.put("getContextPath", a -> "");
		m.put("getMethod", a -> "POST");
		m.put("getContentType", a -> "multipart/form-data; boundary=BB");
		// The length is read when the servlet asks, so it counts only bytes not yet read.
		m.put("getContentLength", a -> in.available());
		m.put("getInputStream", a -> new ServletInputStream() {
			public int read() { return in.read(); }
			public boolean isFinished() { return in.available() == 0; }
			public boolean isReady() { return true; }
			public void setReadListener(ReadListener l) {}
		});
		StringWriter sw = new StringWriter();
		bytes = new ByteArrayOutputStream();
		ServletOutputStream os = new ServletOutputStream() {
			public void write(int b) { bytes.write(b); }
			public boolean isReady() { return true; }
			public void setWriteListener(WriteListener l) {}
		};
		// Each getWriter call wraps the same StringWriter, so all text written comes back.
		servlet.service(fake(HttpServletRequest.class, m), fake(HttpServletResponse.class, Map.of("getWriter", a -> new PrintWriter(sw),
				"getOutputStream", a -> os)));
		return sw.toString();
	}

	private CalcCellSet gex() {
		return (CalcCellSet) session.get("t");
	}

	private String at(int r, int c) {
		return CalcCellSet.text(gex().getCalcCell(r, c).getValue(false));
	}

	/** The text of a column's data rows, joined by commas. */
	private String col(int c) {
		StringBuilder sb = new StringBuilder();
		for (int r = 2; r <= gex().getRowCount(); r++) {
			sb.append(r > 2 ? "," : "").append(at(r, c));
		}
		return sb.toString();
	}

	/** Opens a sheet of Name, Amount: b 2, a 3, b 1 as table t through the upload action. */
	private void open() throws Exception {
		HSSFWorkbook wb = new HSSFWorkbook();
		Sheet s = wb.createSheet();
		s.createRow(0).createCell(0).setCellValue("Name");
		s.getRow(0).createCell(1).setCellValue("Amount");
		String[] names = { "b", "a", "b" };
		for (int r = 1; r <= 3; r++) {
			s.createRow(r).createCell(0).setCellValue(names[r - 1]);
			s.getRow(r).createCell(1).setCellValue(new int[] { 2, 3, 1 }[r - 1]);
		}
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// The part is named file with filename t.xls, between BB boundary lines matching the
		// request's content type.
		bos.write("--BB\r\nContent-Disposition: form-data; name=\"file\"; filename=\"t.xls\"\r\n\r\n".getBytes());
		wb.write(bos);
		bos.write("\r\n--BB--\r\n".getBytes());
		// The upload answers with text pointing to the page for gex t.
		assertTrue(call(bos.toByteArray(), "action", "56").contains("/esCalc.jsp?gex=t&diy=1"));
	}

	@Test
	public void openXls() throws Exception {
		open();
		// The sheet's title row becomes row 1 and the three data rows start at row 2.
		assertEquals("b,a,b", col(1));
		assertTrue(call(null, "action", "13").contains("<td id=\"B3\">3</td>"));
	}

	@Test
	public void cellActions() throws Exception {
		open();
		// B2==B3*10+1 sets B2 from an expression: 3 * 10 + 1 = 31.
		call(null, "action", "1", "data", "B2==B3*10+1");
		assertEquals("31", at(2, 2));
		// A2=c sets plain text, which the answer shows in its cell.
		assertTrue(call(null, "action", "1", "data", "A2=c").contains(">c</td>"));
		call(null, "action", "2", "cellId", "A2");
		assertEquals("a,b,c", col(1));
		call(null, "action", "3", "cellId", "B2");
		assertEquals("31,3,1", col(2));
		call(null, "action", "5", "cellId", "A2");
		// Each name now appears twice, a total row then its data row, in order a, b, c.
		assertEquals("a,a,b,b,c,c", col(1));
		assertTrue(call(null, "action", "10", "rowno", "2").contains("escFold(2);return false\">+"));
		assertFalse(call(null, "action", "11", "level", "1").contains(">+<"));
		assertFalse(call(null, "action", "11", "level", "2").contains("id=\"A3\""));
		call(null, "action", "6", "cellId", "A2");
		assertEquals("a,b,c", col(1));
		call(null, "action", "14", "cellId", "A2");
		// 11 is 1 * 10 + 1: the expression that came with row c now reads the 1 standing at B3.
		assertEquals("3,1,11", col(2));
		call(null, "action", "4", "cellId", "A3");
		// Keeping rows equal to A3 leaves only b.
		assertEquals("b", col(1));
		call(null, "action", "28");
		call(null, "action", "15", "cellId", "A2", "xl", "1");
		assertEquals(1, gex().getColCount());
		assertEquals("", call(null, "action", "9", "cellId", "A2"));
		call(null, "action", "17", "cellId", "A2", "series", "c,x,c");
		assertEquals("c,x,c", col(1));
		call(null, "action", "8");
		call(null, "action", "7", "cellId", "A2");
		call(null, "action", "1", "data", "A3=5");
		call(null, "action", "18", "cellId", "A3", "format", "0.00");
		assertTrue(call(null, "action", "19", "colno", "2").contains(">5.00<"));
		assertEquals("c,x,c", col(1));
		call(null, "action", "9", "cellId", "C2");
		assertEquals(2, gex().getColCount());
		call(null, "action", "12", "colNo", "1", "colW", "123");
		String html = call(null, "action", "13", "viewH", "1", "currH", "1");
		// With viewH 1 and currH 1 only row 3, the second data row, is drawn, at the set column
		// width.
		assertTrue(html.contains("width:123px") && html.contains("id=\"A3\"") && !html.contains("id=\"A2\""));
		// Searching down from A3 for c finds A4; searching up finds A2.
		assertTrue(call(null, "action", "16", "cellId", "A3", "matchValue", "c", "isUp", "0").contains("data-cur=\"A4\""));
		assertTrue(call(null, "action", "16", "cellId", "A3", "matchValue", "c", "isUp", "1").contains("data-cur=\"A2\""));
	}

	@Test
	public void scrollKeepsTheViewAndLocateMovesIt() throws Exception {
		open();
		// Offset 2 in a one-row view shows row 4; the cellId does not pull the view back to B3.
		String html = call(null, "action", "13", "cellId", "B3", "viewH", "1", "currH", "2");
		assertTrue(html.contains("id=\"A4\"") && !html.contains("id=\"A3\""));
		// Locating a, which stands at A3, moves the view to show that row.
		assertTrue(call(null, "action", "16", "cellId", "A2", "matchValue", "a", "viewH", "1", "currH", "2").contains("id=\"A3\""));
	}

	@Test
	public void endedSessionLeaves() throws Exception {
		// Even a call with no table open registers the session with the servlet.
		call(null, "action", "13");
		HttpSession s = (HttpSession) session.get("");
		new WebEsCalcServlet.SessionListener().sessionDestroyed(new HttpSessionEvent(s));
		assertFalse(WebEsCalcServlet.sessions.containsKey(s.getId()));
		// Ending the session drops it from the static map and leaves 0 in the gexs attribute.
		assertEquals(0, appAttrs.get("gexs"));
	}

	@Test
	public void undoRedo() throws Exception {
		open();
		call(null, "action", "2", "cellId", "A2");
		call(null, "action", "1", "data", "B2=9");
		CalcCellSet g = gex();
		// The first undo takes back B2=9 and answers with a page showing 3; the second takes back
		// the sort.
		assertTrue(call(null, "action", "28").contains(">3<"));
		assertEquals("3", at(2, 2));
		call(null, "action", "28");
		assertEquals("b,a,b", col(1));
		// With nothing left to undo, the answer is empty.
		assertEquals("", call(null, "action", "28"));
		call(null, "action", "29");
		call(null, "action", "29");
		assertEquals("a,b,b|9", col(1) + "|" + at(2, 2));
		// Undo and redo change the same table object rather than replacing it.
		assertSame(g, gex());
	}

	@Test
	public void recordAndReplay() throws Exception {
		open();
		// Saving a recording before one has been made answers with an error.
		assertTrue(call(null, "action", "52", "path", "x").startsWith("error:"));
		call(null, "action", "50");
		call(null, "action", "2", "cellId", "A2");
		call(null, "action", "9", "cellId", "B2");
		call(null, "action", "51");
		// A2=z comes after recording stopped, so the replay shows no z.
		call(null, "action", "1", "data", "A2=z");
		String f = new File(dir, "r.rec").getPath();
		call(null, "action", "52", "path", f);
		// The replay runs in a new session on a freshly opened table, so its result comes only
		// from the saved file.
		newSession();
		open();
		call(null, "action", "53", "path", f);
		assertEquals("a,b,b", col(1));
		assertEquals(1, gex().getColCount());
	}

	@Test
	public void userTables() throws Exception {
		open();
		call(null, "action", "1", "data", "A2=q");
		// The answer names the saved table mine.
		assertTrue(call(null, "action", "58", "gexName", "t", "saveAsName", "mine").contains("data-n=\"mine\""));
		newSession();
		call(null, "action", "54", "gexName", "mine");
		// A new session opens mine with the change made before saving.
		assertEquals("q", CalcCellSet.text(((CalcCellSet) session.get("mine")).getCalcCell(2, 1).getValue(false)));
		assertFalse(call(null, "action", "55", "gexName", "mine").contains("mine"));
	}

	@Test
	public void saveXls() throws Exception {
		open();
		call(null, "action", "5", "cellId", "A2");
		call(null, "action", "57", "gexName", "t");
		// The workbook went to the output stream, not the writer.
		Sheet s = new HSSFWorkbook(new ByteArrayInputStream(bytes.toByteArray())).getSheetAt(0);
		assertEquals("a", s.getRow(1).getCell(0).getStringCellValue());
		// Row 3 is the total row of b: 2 + 1 = 3.
		assertEquals(3.0, s.getRow(3).getCell(1).getNumericCellValue(), 0);
		// The data row under a sits at outline level 1.
		assertEquals(1, s.getRow(2).getOutlineLevel());
	}

	@Test
	public void busyAndNoTable() throws Exception {
		// A fresh session has no table t.
		assertTrue(call(null, "action", "13").contains("not open in this session"));
		int max = WebEsCalcServlet.maxUsers;
		// With one user allowed, the first session already counts, so a second one is turned away;
		// maxUsers is static, hence the restore in finally.
		WebEsCalcServlet.maxUsers = 1;
		try {
			newSession();
			assertTrue(call(null, "action", "13").startsWith("error:The server is busy now"));
		} finally {
			WebEsCalcServlet.maxUsers = max;
		}
	}
}
