/*
 * Exercises ConfigUtil against real files in a fresh temporary home directory. The tests cover
 * writing and reloading the main config and applying it to Env, Logger and the database factories,
 * and writing the unit XML. They also cover converting the older properties and XML files,
 * rewriting license entries, reading GEX, text and Excel files into Tables, and parsing buffer
 * sizes. sample() builds a config with every common field set, and the tests adjust it as they
 * need.
 */
package com.brirotec.app.config;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Before;
import org.junit.Test;
import org.w3c.dom.Element;

import com.brirotec.cellset.datacalc.CalcCellSet;
import com.brirotec.common.DBConfig;
import com.brirotec.common.JNDIConfig;
import com.brirotec.common.Logger;
import com.brirotec.common.RQException;
import com.brirotec.dm.Env;
import com.brirotec.dm.Param;
import com.brirotec.dm.ParamList;
import com.brirotec.dm.Table;
import com.brirotec.ide.common.UnitConfig;
import com.brirotec.parallel.UnitContext.UnitInfo;
import com.brirotec.util.CellSetUtil;

public class ConfigUtilTest {
	private File home;

	@Before
	public void setUp() throws Exception {
		// start.home points at this directory, and the tests rely on bare names such as
		// "brirotecConfig.xml" resolving under it.
		home = Files.createTempDirectory("home").toFile();
		System.setProperty("start.home", home.getPath());
	}

	private BrirotecConfig sample() {
		BrirotecConfig c = new BrirotecConfig();
		c.setCharSet("GBK");
		// The relative "dfx" is expected to become home/dfx, while the absolute path is kept as it
		// is.
		c.setDfxPathList(new ArrayList<String>(Arrays.asList("dfx", "/abs/dfx")));
		c.setDateFormat("dd/MM/yyyy");
		c.setTimeFormat("HH:mm");
		c.setDateTimeFormat("dd/MM/yyyy HH:mm");
		c.setMainPath(home.getPath());
		c.setTempPath("tmp");
		// "2k" is expected to load as 2 * 1024 = 2048 bytes.
		c.setBufSize("2k");
		c.setLocalHost("127.0.0.1");
		c.setLocalPort("8281");
		c.setLogLevel("WARN");
		c.setCallxParallel("3");
		c.setNodeParallel("4");
		c.setZoneLockTryTime("500");
		DBConfig db = new DBConfig();
		db.setName("demo");
		db.setDriver("org.h2.Driver");
		db.setUrl("jdbc:h2:mem:demo");
		db.setUser("sa");
		db.setPassword("");
		c.setDBList(new ArrayList<DBConfig>(Arrays.asList(db)));
		JNDIConfig jndi = new JNDIConfig();
		// This name is not bound in the test, so load is expected to leave no session factory for
		// it.
		jndi.setName("java:comp/env/jdbc/none");
		c.setJNDIList(new ArrayList<JNDIConfig>(Arrays.asList(jndi)));
		// Auto-connecting "demo" opens the in-memory H2 database, which needs the H2 driver on the
		// test classpath.
		c.setAutoConnectList(new ArrayList<String>(Arrays.asList("demo")));
		return c;
	}

	@Test
	public void loadSetsTheEnvironment() throws Exception {
		File f = new File(home, "brirotecConfig.xml");
		ConfigUtil.write(f.getPath(), sample());
		BrirotecConfig c = ConfigUtil.load("brirotecConfig.xml");
		assertEquals("demo", c.getAutoConnectList().get(0));
		assertEquals("GBK", Env.getDefaultCharsetName());
		// Backslashes are turned into slashes so that the check also holds with Windows
		// separators.
		assertEquals(home.getPath() + "/dfx", Env.getPaths()[0].replace('\\', '/'));
		assertEquals("/abs/dfx", Env.getPaths()[1]);
		assertEquals("dd/MM/yyyy HH:mm", Env.getDateTimeFormat());
		assertTrue(new File(home, "tmp").isDirectory());
		assertEquals(2048, Env.getFileBufSize());
		assertEquals(8281, Env.getLocalPort());
		assertEquals("WARN", Logger.getLevelName(Logger.getLevel()));
		assertEquals(3, Env.getCallxParallelNum());
		assertEquals(4, Env.getNodeParallelNum());
		assertEquals(500, Env.getZoneLockTryTime());
		assertTrue(Env.getDBSessionFactory("demo").getSession().getSession() instanceof java.sql.Connection);
		assertNull(Env.getDBSessionFactory("java:comp/env/jdbc/none"));
		// a buffer size that is not a number keeps the one set before
		BrirotecConfig bad = sample();
		bad.setBufSize("xk");
		ConfigUtil.write(f.getPath(), bad);
		ConfigUtil.load("brirotecConfig.xml");
		// 2048 is still the value from the first load.
		assertEquals(2048, Env.getFileBufSize());
		// The log level is global state, so it is set back to keep WARN from leaking into other
		// tests.
		Logger.setLevel(Logger.INFO);
	}

	@Test
	public void writeKeepsEveryValue() throws Exception {
		File f1 = new File(home, "a.xml"), f2 = new File(home, "b.xml");
		BrirotecConfig c = sample();
		c.setRalbetixLicense("r.lic");
		c.setReportLicense("p.lic");
		c.setReportHome("reports");
		c.setStyleConfig("style.xml");
		c.setInputHome("input");
		c.setImportLibs(new ArrayList<String>(Arrays.asList("lib1")));
		c.setServerProperties(new java.util.Properties());
		c.getServerProperties().setProperty("inputHome", "in");
		ConfigUtil.write(f1.getPath(), c);
		// The config is loaded from a stream here rather than from a name resolved under
		// start.home.
		BrirotecConfig back = ConfigUtil.load(new java.io.FileInputStream(f1));
		assertEquals("p.lic", back.getReportLicense());
		assertEquals("jdbc:h2:mem:demo", back.getDBList().get(0).getUrl());
		ConfigUtil.write(f2.getPath(), back);
		// A byte-identical second write shows that a load followed by a write keeps every field
		// set above.
		assertArrayEquals(Files.readAllBytes(f1.toPath()), Files.readAllBytes(f2.toPath()));
	}

	@Test
	public void writeUnitConfigWritesUnitXml() throws Exception {
		UnitConfig uc = new UnitConfig();
		UnitInfo ui = new UnitInfo();
		ui.setHost("127.0.0.1");
		ui.setPort(8281);
		ui.setNodeTask(2);
		uc.getUnitList().add(ui);
		uc.getPartList().add(new String[] { "0", "p0" });
		uc.setLoggerProperties("log.properties");
		uc.setTempTimeOutHour(6);
		File f = new File(home, "unit.xml");
		ConfigUtil.writeUnitConfig(f.getPath(), uc);
		// The file is parsed back with DOM to check the element and attribute names that were
		// written.
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(f).getDocumentElement();
		assertEquals("Server", root.getNodeName());
		Element units = (Element) root.getElementsByTagName("UnitList").item(0);
		assertEquals("log.properties", units.getAttribute("loggerProperties"));
		Element unit = (Element) units.getElementsByTagName("Unit").item(0);
		assertEquals("8281", unit.getAttribute("Port"));
		assertEquals("2", unit.getAttribute("nodeTask"));
		assertEquals("6", root.getElementsByTagName("tempTimeout").item(0).getTextContent());
		// The path attribute comes from the second entry of the String[] {"0", "p0"}.
		assertEquals("p0", ((Element) root.getElementsByTagName("Partition").item(0)).getAttribute("path"));
	}

	@Test
	public void transOldConfigConvertsAllThree() throws Exception {
		try (PrintWriter w = new PrintWriter(new File(home, "old.properties"))) {
			// The embedded "\n" writes five lines. dfxPathList is split on ';' into a and b, and
			// db.d1.url belongs to the database named in dbList.
			w.println("charSet=GBK\ndfxPathList=a;b\nlocalPort=9000\ndbList=d1\ndb.d1.url=jdbc:h2:mem:d1");
		}
		// A minimal web-app init-param, with the parameter name and value filled in by
		// String.format.
		String params = "<web-app><init-param><param-name>%s</param-name><param-value>%s</param-value></init-param></web-app>";
		Files.write(new File(home, "report.xml").toPath(), String.format(params, "reportFileHome", "rh").getBytes());
		Files.write(new File(home, "input.xml").toPath(), String.format(params, "inputFileHome", "ih").getBytes());
		// The arguments are the home directory, then the report XML, the input XML and the old
		// properties, each named relative to home.
		BrirotecConfig c = ConfigUtil.transOldConfig(home.getPath(), "report.xml", "input.xml", "old.properties");
		assertEquals("GBK", c.getCharSet());
		assertEquals(Arrays.asList("a", "b"), c.getDfxPathList());
		assertEquals("9000", c.getLocalPort());
		assertEquals("jdbc:h2:mem:d1", c.getDBList().get(0).getUrl());
		assertEquals("rh", c.getReportHome());
		// inputFileHome from input.xml ends up as the server property inputHome.
		assertEquals("ih", c.getServerProperties().getProperty("inputHome"));
	}

	@Test
	public void updateLicRewritesOnlyProducts1And6() throws Exception {
		File f = new File(home, "c.xml");
		ConfigUtil.write(f.getPath(), new BrirotecConfig());
		byte[] before = Files.readAllBytes(f.toPath());
		// Product 2 is expected to leave the file byte for byte as it was.
		ConfigUtil.updateLic(f, "x.lic", (byte) 2);
		assertArrayEquals(before, Files.readAllBytes(f.toPath()));
		// Product 1 is expected to set the Ralbetix license and product 6 the report license.
		ConfigUtil.updateLic(f, "new.lic", (byte) 1);
		ConfigUtil.updateLic(f, "rep.lic", (byte) 6);
		BrirotecConfig c = ConfigUtil.load(new java.io.FileInputStream(f));
		assertEquals("new.lic", c.getRalbetixLicense());
		assertEquals("rep.lic", c.getReportLicense());
	}

	@Test
	public void licenceIsRefused() throws Exception {
		// The file holds only "key", which load is expected to reject with an RQException whose
		// message contains "refused".
		Files.write(new File(home, "a.lic").toPath(), "key".getBytes());
		BrirotecConfig c = sample();
		c.setRalbetixLicense("a.lic");
		ConfigUtil.write(new File(home, "lic.xml").getPath(), c);
		try {
			ConfigUtil.load("lic.xml");
			fail();
		} catch (RQException e) {
			assertTrue(e.getMessage().contains("refused"));
		}
		ConfigUtil.loadAliLibs(Arrays.asList("anylib"));
		assertNull(com.brirotec.expression.FunctionLib.getFunction("anyfunc"));
	}

	@Test
	public void getFileTableReadsEachKind() throws Exception {
		// Three rows and two columns, with row 1 as the header. The header cell of column 2 is
		// left empty.
		CalcCellSet cs = new CalcCellSet(3, 2);
		cs.getCalcCell(1, 1).setValue("Name");
		cs.getCalcCell(2, 1).setValue("a");
		cs.getCalcCell(2, 2).setValue(1);
		cs.getCalcCell(3, 1).setValue("b");
		File gex = new File(home, "Data.GEX");
		CellSetUtil.writeCalcCellSet(gex.getPath(), cs);
		// The edit value is a kind letter followed by the path. With "t" the first row gives the
		// field names, while with "n" the Excel case below counts both rows as data.
		Table t = ConfigUtil.getFileTable(param("t" + gex.getPath()));
		// The empty header cell is expected to be named "col2".
		assertEquals(Arrays.asList("Name", "col2"), Arrays.asList(t.dataStruct().getFieldNames()));
		assertEquals(2, t.length());
		assertEquals(1, t.getRecord(1)[1]);

		File txt = new File(home, "Data.txt");
		Files.write(txt.toPath(), "id\tname\n1\tx\n".getBytes());
		t = ConfigUtil.getFileTable(param("t" + txt.getPath()));
		assertEquals("name", t.dataStruct().getFieldNames()[1]);
		assertEquals(0, t.length());

		for (String ext : new String[] { "xls", "xlsx" }) {
			File x = new File(home, "Book." + ext);
			try (Workbook wb = ext.equals("xls") ? new HSSFWorkbook() : new XSSFWorkbook(); FileOutputStream out = new FileOutputStream(x)) {
				Row r = wb.createSheet().createRow(0);
				r.createCell(0).setCellValue("id");
				wb.getSheetAt(0).createRow(1).createCell(0).setCellValue(7);
				wb.write(out);
			}
			t = ConfigUtil.getFileTable(param("t" + x.getPath()));
			assertEquals("id", t.dataStruct().getFieldNames()[0]);
			// assertEquals boxes 7 as an Integer, so the numeric cell must come back as an Integer
			// and not a Double.
			assertEquals(7, t.getRecord(1)[0]);
			t = ConfigUtil.getFileTable(param("n" + x.getPath()));
			assertEquals(2, t.length());
		}

		ParamList pl = new ParamList();
		pl.add(param("t" + txt.getPath()));
		pl.add(new Param("other", 1, "v"));
		// Only the parameter whose edit value names a file becomes a Table. The other parameter
		// keeps its value "v".
		ConfigUtil.initFileTable(pl);
		assertTrue(pl.get(0).getValue() instanceof Table);
		assertEquals("v", pl.get(1).getValue());
	}

	/**
	 * A parameter of type 3 with no value, whose edit value carries the kind letter and the path.
	 */
	private static Param param(String editValue) {
		Param p = new Param("p", 3, null);
		p.setEditValue(editValue);
		return p;
	}

	@Test
	public void parseBufferSizeUnits() {
		// 64 * 1024 = 65536 and 2 * 1024 * 1024 = 2097152. A plain number is taken as bytes, a
		// blank string gives -1 and a non-numeric count gives -2.
		assertEquals(65536, ConfigUtil.parseBufferSize("64k"));
		assertEquals(2097152, ConfigUtil.parseBufferSize("2MB"));
		assertEquals(4096, ConfigUtil.parseBufferSize("4096"));
		assertEquals(-1, ConfigUtil.parseBufferSize(" "));
		assertEquals(-2, ConfigUtil.parseBufferSize("xk"));
	}
}
