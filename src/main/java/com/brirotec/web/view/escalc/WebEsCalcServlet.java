/*
 * Serves the HTTP requests of a web spreadsheet calculator whose data lives in the HTTP session.
 * init records the config path, and loadConfig then reads logging settings, checks the license and
 * sets the user and time limits. service dispatches on the numeric "action" parameter. The file,
 * recording and export actions answer early. The others first count the session against maxUsers,
 * then fetch the session's CalcCellSet and UndoManager, run a typed GexAction through the undo
 * manager and write the regenerated HTML. Each sheet is stored in the session under its name, with
 * its undo manager under name+"_undoManager" and its layout parameters under name+"_jmParams". The
 * "gexs" counter in the ServletContext is raised by checkUsers and lowered by SessionListener,
 * both holding the context's lock.
 */
package com.brirotec.web.view.escalc;

import com.brirotec.cellset.datacalc.CalcCellSet;
import com.brirotec.cellset.datacalc.CalcNormalCell;
import com.brirotec.common.ArgumentTokenizer;
import com.brirotec.common.CellLocation;
import com.brirotec.common.Escape;
import com.brirotec.common.Logger;
import com.brirotec.common.Sentence;
import com.brirotec.dm.Context;
import com.brirotec.dm.Env;
import com.brirotec.dm.FileObject;
import com.brirotec.dm.Sequence;
import com.brirotec.dm.Table;
import com.brirotec.excel.ExcelTool;
import com.brirotec.ide.gex.GMGex;
import com.brirotec.ide.gex.excel.ExcelExport;
import com.brirotec.resources.WebMsg;
import com.brirotec.web.Upload;
import com.brirotec.web.view.IReportConfigManager;
import com.brirotec.web.view.ReadJavascript;
import com.brirotec.web.view.ReportConfigManagerImpl;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

/**
 * http request interface servlet
 */
public class WebEsCalcServlet extends HttpServlet {
	/** url前缀 */
	public static String appUrlPrefix = null;
	private static boolean appmapReplaced = true;
	public static String jspCharset = "GBK";
	/**
	 * Cap on how many sessions may be counted in the application's "gexs" attribute; checkUsers
	 * rejects new sessions at this value. loadConfig replaces it when the maxUsers parameter
	 * parses as an integer.
	 */
	public static int maxUsers = 20;
	/**
	 * loadConfig replaces this when the maxCalcTime parameter parses as an integer; otherwise it
	 * keeps 30.
	 */
	public static int maxCalcTime = 30;
	/**
	 * Session id mapped to "1" for every session that checkUsers has counted. The map is wrapped
	 * as synchronized because request threads and the session listener touch it at the same time.
	 */
	public static Map sessions = Collections.synchronizedMap(new HashMap());
	
	/**
	 * Codes compared against the integer value of the "action" request parameter in service.
	 */
	public static final int ACTION_READJS = 30;
	public static final int ACTION_SETCELL = 1;
	public static final int ACTION_SORT1 = 2;
	public static final int ACTION_SORT0 = 3;
	public static final int ACTION_FILTER = 4;
	public static final int ACTION_GROUP = 5;
	public static final int ACTION_GROUP1 = 14;
	public static final int ACTION_DEGROUP = 6;
	public static final int ACTION_INSERTCOL = 7;
	public static final int ACTION_APPENDCOL = 8;
	public static final int ACTION_REMOVECOL = 9;
	public static final int ACTION_FOLD = 10;
	public static final int ACTION_LEVELCLICK = 11;
	public static final int ACTION_COLWIDTH = 12;
	public static final int ACTION_SCROLL = 13;
	public static final int ACTION_DISTINCT = 15;
	public static final int ACTION_LOCATE = 16;
	public static final int ACTION_ALIGN = 17;
	public static final int ACTION_FORMAT = 18;
	public static final int ACTION_MOVECOLLEFT = 19;
	public static final int ACTION_UNDO = 28;
	public static final int ACTION_REDO = 29;

	public static final int ACTION_RECORD = 50;
	public static final int ACTION_STOPRECORD = 51;
	public static final int ACTION_SAVERECORD = 52;
	public static final int ACTION_LOADRECORD = 53;
	public static final int ACTION_OPENUSERGEX = 54;
	public static final int ACTION_DELETEUSERGEX = 55;
	public static final int ACTION_OPENLOCALXLS = 56;
	public static final int ACTION_SAVEASXLS = 57;
	public static final int ACTION_SAVEASGEX = 58;

	public static final int ACTION_ONUNLOAD = 99;
	/**
	 * servlet init
	 */
	public void init() throws ServletException {
		System.out.println("esCalc demo initing......");
		ServletContext application = getServletContext();
		String configFilePath = getServletConfig().getInitParameter("configFile");
		application.setAttribute("___esCalcConfigFile", configFilePath);
		try {
			loadConfig(application);
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.out.println("esCalc demo inited......");
	}

	/**
	 * load config file
	 */
	public static void loadConfig(ServletContext application) throws Exception {
		// The path comes from the context attribute that init stored. Both null and an empty
		// string are rejected before any loading starts.
		String configFilePath = (String) application.getAttribute("___esCalcConfigFile");
		if ("".equals(configFilePath) || configFilePath == null)
			throw new ServletException("No esCalc config file!");
		
		loadConfig(application, configFilePath);
	}
	
	/**
	 * load config file
	 */
	public static void loadConfig(ServletContext application, String configFilePath) throws Exception {
		// The shared config manager is fed the config resource, and each later getInitParameter
		// call reads from it.
		IReportConfigManager config = ReportConfigManagerImpl.getInstance();
		config.setInputStream(application.getResourceAsStream(configFilePath));

		// Logging setup is optional; any error while reading the properties is ignored and the
		// default logging stays in place.
		String logConfig = config.getInitParameter("logConfig");
		if (logConfig != null && logConfig.trim().length() > 0) {
			InputStream lcis = application.getResourceAsStream(logConfig);
			if (lcis != null) {
				Properties p = new Properties();
				try {
					p.load(lcis);
					Logger.setPropertyConfig(p);
					lcis.close();
				} catch (Exception e) {
				}
			}
		}

		String license = config.getInitParameter("license");

		try {
			if (license == null || license.trim().length() == 0)
				throw new Exception("没有设置计算表授权文件");
			
			InputStream lis = null;
			try {
				// A license path that exists on the file system is opened directly. Otherwise it
				// is read as a web resource with a leading "/" added, so "lic/a.lic" becomes
				// "/lic/a.lic". The finally block closes the stream in both cases.
				if ( !new File(license).exists() ) {
					if ( !license.startsWith("/") ) license = "/" + license;
					lis = application.getResourceAsStream( license );
				} else { 
					lis = new FileInputStream(license);
				}
				Sequence.readLicense((byte)2, lis);
			} finally {
				if (lis!=null) {
					lis.close();
				}
			}
			
			// Expiration, the allowed IP range and function point 5 are checked with the same code
			// 2 that was passed to readLicense.
			Sequence.checkExpiration((byte)2);
			String ips = Sequence.getIPRange((byte)2);
			checkIp(ips);
			
			if (!Sequence.getFunctionPoint((byte)2, 5)) {
				throw new Exception("没有授权计算表以WEB方式运行！");
			}
		} catch (Throwable e) {
			Logger.info("授权文件错误：" + e.getMessage());
			throw new ServletException(e.getMessage());
		}
		
		// A value that will not parse is ignored and the previous value stays, which is 20 users
		// at first.
		String users = config.getInitParameter("maxUsers");
		if (users != null && users.trim().length() > 0) {
			try {
				maxUsers = Integer.parseInt(users);
			} catch (Exception e) {
			}
		}
		
		String times = config.getInitParameter("maxCalcTime");
		if (times != null && times.trim().length() > 0) {
			try {
				maxCalcTime = Integer.parseInt(times);
			} catch (Exception e) {
			}
		}
	}

	public static String getUrlPrefix(HttpServletRequest request) {
		if (appUrlPrefix != null) {
			if (!appmapReplaced) {
				appUrlPrefix = Sentence.replace(appUrlPrefix, "/APPMAP", request.getContextPath(), 0);
				appmapReplaced = true;
			}
			return appUrlPrefix;
		} else {
			String appRoot = request.getScheme() + "://" + request.getServerName() + ":"
					+ request.getServerPort() + request.getContextPath();
			return appRoot;
		}
	}

	public void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// The encoding must be set before the first getParameter call, or the parameters are
		// decoded with the container default.
		request.setCharacterEncoding("UTF-8");

		String tmp = request.getParameter("action");
		// A request without an action gets an empty response and no session is touched.
		if (tmp == null) {
			return;
		}

		// An action that will not parse falls back to setting a cell; "abc" gives action 1.
		int action = ACTION_SETCELL;
		try {
			action = Integer.parseInt(tmp);
		} catch (Throwable t) {
		}
		
		ServletContext application = getServletContext();
		// JavaScript requests are served before any session is created or any user is counted.
		if (action == ACTION_READJS) {
			ReadJavascript rj = new ReadJavascript();
			rj.service(request, response);
			return;
		}
		
		PrintWriter pw = null;

		try {
			HttpSession session = request.getSession();
			
			// The Excel export writes binary data through the output stream, so it runs before
			// getWriter is called. The file name is turned into ISO-8859-1 bytes for the
			// Content-Disposition header. An error is reported to the browser as an alert script.
			if (action == ACTION_SAVEASXLS) {
				try {
					// 6.1获取报表
					String gexName = request.getParameter("gexName");
					CalcCellSet ccs = getGex(request, gexName);
					// 6.2外部格式导出报表
					ExcelExport ee = new ExcelExport();
					ee.setControl(new WebGexControl(ccs));
					ee.export(ccs);
					// 6.3导出
					gexName = new String(gexName.getBytes(), "iso-8859-1");
					response.setHeader("Pragma", "public");
					response.setHeader("Cache-Control", "must-revalidate, post-check=0, pre-check=0");
					response.setContentType("application/x-msdownload");
					response.setHeader("Content-Disposition", "attachment; filename=" + gexName + ".xls");
					OutputStream os = response.getOutputStream();
					ee.saveTo(os);
					os.close();
				} catch (Throwable t) {
					t.printStackTrace();
					response.setContentType("text/html; charset=UTF-8");
					pw = response.getWriter();
					pw.println("<script language=javascript>");
					pw.println("alert( "+Escape.addEscAndQuote( t.getMessage() )+" );");
					pw.println("</script>");
				}
				return;
			}

			// Every branch from here writes HTML through pw, and the finally block at the end
			// closes it.
			response.setContentType("text/html; charset=UTF-8");
			pw = response.getWriter();			
			// Each start of recording replaces any earlier RecordActions in the session with an
			// empty one.
			if (action == ACTION_RECORD) {
				session.setAttribute("recording", "1");
				session.setAttribute("recordActions", new RecordActions());
				return;
			}

			if (action == ACTION_STOPRECORD) {
				session.setAttribute("recording", "0");
				return;
			}

			// Saving needs at least one recorded action; an empty or missing recording ends in the
			// error branch.
			if (action == ACTION_SAVERECORD) {
				RecordActions ra = (RecordActions) session.getAttribute("recordActions");
				if (ra == null || ra.size() == 0) {
					throw new Exception("还未录制或录制的过程已超时失效");
				}

				// save actions to file
				String fileName = request.getParameter("path");
				RecordActions.save(fileName, ra);
				return;
			}

			if (action == ACTION_OPENUSERGEX) {
				String userGexName = request.getParameter("gexName");
				UserFiles uf = new UserFiles(application, request);
				uf.openUserGex(userGexName);
				return;
			}

			if (action == ACTION_DELETEUSERGEX) {
				String userGexName = request.getParameter("gexName");
				UserFiles uf = new UserFiles(application, request);
				uf.deleteUserGex(userGexName);
				pw.println(uf.listFiles());
				return;
			}

			// Only the first uploaded file is read. It is parsed as xlsx when its name ends in
			// "xlsx" and as the older format otherwise.
			if (action == ACTION_OPENLOCALXLS) {
				try {
					Upload upload = new Upload(getServletConfig(), request, response);
					String upName = upload.getFileName(0);

					// 将Excel数据作为临时序表计算
					Table table = null;
					InputStream upIs = new BufferedInputStream(upload.getByteArrayInputStream(0), Env.FILE_BUFSIZE);
					try {
						ExcelTool importer = new ExcelTool(upIs, upName.endsWith("xlsx"));
						table = FileObject.import_x(importer, "t");
					} finally {
						try {
							upIs.close();
						} catch (Throwable th1) {
						}
					}
					// The sheet is stored under the file name minus its extension, so "sales.xlsx"
					// becomes "sales". putGex drops any undo history and layout kept under that
					// name. The parent page is then redirected to esCalc.jsp with diy=1.
					String gexName = upName.substring(0, upName.lastIndexOf("."));
					putGex(session, GMGex.table2Gex(table, table.dataStruct().getFieldNames()), gexName);
					pw.println("<script language=javascript>");
					pw.println("parent.location = \""+request.getContextPath()+"/esCalc.jsp?gex="+URLEncoder.encode(gexName, "UTF-8") + "&diy=1" + "\";");
					pw.println("</script>");
				} catch (Throwable t) {
					pw.println("<script language=javascript>");
					pw.println("alert( "+Escape.addEscAndQuote( t.getMessage() )+" );");
					pw.println("</script>");
				}
				return;
			}

			if (action == ACTION_SAVEASGEX) {
				String gexName = request.getParameter("gexName");
				String saveAsName = request.getParameter("saveAsName");
				UserFiles uf = new UserFiles(application, request);
				uf.saveUserGex(gexName, saveAsName);
				pw.println(uf.listFiles());
				return;
			}

			// Unloading a page does nothing, so it does not count a user or need a sheet.
			if (action == ACTION_ONUNLOAD) {
				return;
			}

			// Only the actions below count against maxUsers; the branches above never raise the
			// "gexs" count.
			checkUsers(session);

			String cellId = request.getParameter("cellId");
			// 1.get gex
			String gexFileName = request.getParameter("gexFileName");
			// The sheet name is also the session key for the undo manager and layout parameters,
			// and "gex" is used when none is given.
			if (gexFileName == null)
				gexFileName = "gex";

			CalcCellSet gex = getGex(request, gexFileName);

			// 2.get undo
			UndoManager um = getUndoManager(session, gexFileName);

			// 3.set jmParams
			HashMap jmMap = new HashMap();
			// The layout values are kept as raw strings. When rendering, lcw, hh, viewH and currH
			// must parse as integers, or the request ends in the error branch.
			String name = request.getParameter("name");
			jmMap.put("name", name);
			String width = request.getParameter("w");
			jmMap.put("w", width);
			String height = request.getParameter("h");
			jmMap.put("h", height);
			String lcw = request.getParameter("lcw");
			jmMap.put("lcw", lcw);
			String hh = request.getParameter("hh");
			jmMap.put("hh", hh);
			String border = request.getParameter("border");
			jmMap.put("border", border);
			String viewH = request.getParameter("viewH");
			jmMap.put("viewH", viewH);
			String currH = request.getParameter("currH");
			jmMap.put("currH", currH);

			// 4.run
			GexAction ga = new GexAction(session, gexFileName);
			ga.setJmParams(jmMap);

			HashMap actionMap = new HashMap();
			actionMap.put("cellId", cellId);
			CalculateThread ct = null;
			// Each editing case sets a type code and parameters on the GexAction and hands it to
			// the undo manager's doing method.
			switch (action) {
			case ACTION_SETCELL:
				String data = request.getParameter("data");
				// The cell name is the text before the first "=". "B3==A1+1" sets B3 to the
				// expression "A1+1" with type 2, while "B3=5" sets the value "5" with type 1. Data
				// with no "=" makes substring throw.
				int pos = data.indexOf("=");
				String cellName = data.substring(0, pos);
				String exp = data.substring(pos + 1).trim();

				actionMap.put("cellId", cellName);
				if (exp.startsWith("=")) {
					ga.setType((byte) 2);
					actionMap.put("exp", exp.substring(1));
				} else {
					ga.setType((byte) 1);
					actionMap.put("value", exp);
				}
				ga.setValue(actionMap);
				um.doing(ga);
				break;
			// Ascending and descending sort share type 9 and differ only in the "order" entry, "a"
			// or "d".
			case ACTION_SORT1:
				actionMap.put("order", "a");
				ga.setType((byte) 9);
				ga.setValue(actionMap);
				um.doing(ga);
				break;
			case ACTION_SORT0:
				actionMap.put("order", "d");
				ga.setType((byte) 9);
				ga.setValue(actionMap);
				um.doing(ga);
				break;
			case ACTION_FILTER:
				ga.setType((byte) 11);
				ga.setValue(actionMap);
				um.doing(ga);
				break;
			case ACTION_GROUP:
				ga.setType((byte) 13);
				ga.setValue(actionMap);
				um.doing(ga);
				break;
			case ACTION_DEGROUP:
				ga.setType((byte) 15);
				ga.setValue(actionMap);
				um.doing(ga);
				break;
			case ACTION_INSERTCOL:
				ga.setType((byte) 19);
				ga.setValue(actionMap);
				um.doing(ga);
				break;
			case ACTION_APPENDCOL:
				ga.setType((byte) 17);
				ga.setValue(actionMap);
				um.doing(ga);
				break;
			case ACTION_REMOVECOL:
				// The last remaining column is never removed; the client gets an empty response
				// instead.
				if (gex.getColCount() == 1) {
					pw.print("");
					return;
				}

				ga.setType((byte) 21);
				ga.setValue(actionMap);
				um.doing(ga);
				break;
			case ACTION_FOLD:
				ga.setType((byte) 5);
				ga.setValue(request.getParameter("rowno"));
				um.doing(ga);
				break;
			case ACTION_LEVELCLICK:
				ga.setValue(request.getParameter("level"));
				ga.setType((byte) 6);
				um.doing(ga);
				break;
			case ACTION_COLWIDTH:
				actionMap.put("colNo", request.getParameter("colNo"));
				actionMap.put("colW", request.getParameter("colW"));
				ga.setValue(actionMap);
				ga.setType((byte) 8);
				um.doing(ga);
				break;
			case ACTION_SCROLL:
				ga.setType((byte) 4);
				um.doing(ga);
				break;
			case ACTION_GROUP1:
				ga.setType((byte) 23);
				ga.setValue(actionMap);
				um.doing(ga);
				break;
			case ACTION_DISTINCT:
				actionMap.put("xl", request.getParameter("xl"));
				ga.setValue(actionMap);
				ga.setType((byte) 25);
				um.doing(ga);
				break;
			case ACTION_ALIGN:
				// The series text is turned into a table; when that gives null, nothing is done
				// and the response is empty.
				Table tbl = GMGex.getStringTable(request.getParameter("series"));
				if (tbl == null) {
					pw.print("");
					return;
				}

				actionMap.put("table", tbl);
				ga.setValue(actionMap);
				ga.setType((byte) 27);
				um.doing(ga);
				break;
			case ACTION_FORMAT:
				actionMap.put("format", request.getParameter("format"));
				ga.setValue(actionMap);
				ga.setType((byte) 29);
				um.doing(ga);
				break;
			case ACTION_MOVECOLLEFT:
				actionMap.put("colno", request.getParameter("colno"));
				ga.setType((byte) 30);
				ga.setValue(actionMap);
				um.doing(ga);
				break;
			case ACTION_UNDO:
				// Undo and redo replace ga with the action the manager returns. A null result
				// leads to the empty response below.
				ga = um.undo();
				break;
			case ACTION_REDO:
				ga = um.redo();
				break;
			// The recorded actions are replayed onto this session's sheet. ga stays non-null, so
			// the page is rendered again afterwards.
			case ACTION_LOADRECORD:
				// replay recorded actions from file
				String fileName = request.getParameter("path");
				RecordActions ra = RecordActions.open(fileName);
				ra.excute(session, gexFileName);
				break;
			default:
				break;
			}

			if (ga != null) {
				// Layout parameters saved with the action, such as those restored by undo, take
				// the place of the ones from this request and are stored back in the session.
				if (ga.getJmParams() != null) {
					jmMap = ga.getJmParams();
				}
				session.setAttribute(gexFileName + "_jmParams", jmMap);
				WebEsCalc wec = new WebEsCalc(name, gex, request);

				wec.setWidth((String) jmMap.get("w"));
				wec.setHeight((String) jmMap.get("h"));
				wec.setLevelColWidth(Integer.parseInt((String) jmMap.get("lcw")));
				wec.setHeaderHeight(Integer.parseInt((String) jmMap.get("hh")));
				wec.setBorder((String) jmMap.get("border"));
				wec.setViewH(Integer.parseInt((String) jmMap.get("viewH")));
				wec.setCurrH(Integer.parseInt((String) jmMap.get("currH")));

				// A locate request falls to the default case and is handled only here. It searches
				// rows 1 to getRowCount() of the current cell's column for matchValue. A single
				// match becomes the current cell. With several matches, locate picks the next or
				// previous one relative to the current row.
				if (action == ACTION_LOCATE) {
					CalcNormalCell cell = getCell(gex, cellId);
					String matchValue = request.getParameter("matchValue");
					int[] selected = gex.select(cell, 1, gex.getRowCount(), matchValue, true);
					if (selected.length > 0) {
						int newRow = -1;
						if (selected.length == 1) {
							newRow = selected[0];
						} else {
							String isUp = request.getParameter("isUp");
							newRow = locate(selected, cell.getRow(), "1".equals(isUp));
						}

						wec.setCurrCellId(CellLocation.getCellId(newRow, cell.getCol()));
					}
				}

				pw.println(wec.generateHtml());
			} else {
				pw.print("");
			}
		} catch (Throwable t) {
			// The busy message from checkUsers is not logged. The client gets every message with
			// an "error:" prefix, provided the writer was already open.
			String msg = t.getMessage();
			if (msg == null)
				msg = "";
			if (!msg.startsWith("The server is busy now")) {
				Logger.error(t.getMessage(), t);
			}
			if (pw != null)
				pw.println("error:" + msg);
		}finally{
                    try {
                        pw.close();
                    } catch (Exception e) {
                    }
                }
	}

	/**
	 * CellLocation parses the cell id into the row and column used to fetch the cell.
	 */
	private CalcNormalCell getCell(CalcCellSet gex, String cellId) {
		CellLocation cl = new CellLocation(cellId);
		return gex.getCalcCell(cl.getRow(), cl.getCol());
	}

	/**
	 * A new Context is attached to the sheet before storing it. The stale undo history and layout
	 * for the same key are removed, so neither refers to a sheet that was replaced.
	 */
	public static void putGex(HttpSession session, CalcCellSet gex, String key) throws Exception {
		Context ctx = new Context();
		gex.setContext(ctx);
		session.setAttribute(key, gex);

		session.removeAttribute(key + "_undoManager");
		session.removeAttribute(key + "_jmParams");
	}

	/** Takes an ended session out of sessions and out of the application's gexs count. */
	public static class SessionListener implements HttpSessionListener {
		public void sessionCreated(HttpSessionEvent se) {
		}

		public void sessionDestroyed(HttpSessionEvent se) {
			HttpSession session = se.getSession();
			ServletContext application = session.getServletContext();
			synchronized (application) {
				// The count goes down only for sessions that checkUsers recorded, so sessions that
				// never reached it leave "gexs" unchanged. The lock is the same one checkUsers
				// holds.
				if (sessions.remove(session.getId()) != null) {
					application.setAttribute("gexs", new Integer(((Integer) application.getAttribute("gexs")).intValue() - 1));
				}
			}
		}
	}

	/**
	 * Only a session's first counted request changes "gexs", and it does so under the context
	 * lock. With maxUsers 20 and 20 sessions counted, a 21st new session gets the busy exception,
	 * while sessions already in the map keep working.
	 */
	private void checkUsers(HttpSession session) throws Exception {
		String calc = (String) sessions.get(session.getId());
		if (calc == null) { // 新建计算表
			ServletContext application = session.getServletContext();
			synchronized (application) {
				Integer gexs = (Integer) application.getAttribute("gexs");

				if (gexs != null && gexs.intValue() >= maxUsers) {
					throw new Exception("The server is busy now, please try again later.");
				}

				if (gexs == null) {
					gexs = new Integer(1);
				} else {
					gexs = new Integer(gexs.intValue() + 1);
				}

				application.setAttribute("gexs", gexs);
				System.out.println("A new esCalc user comes in, now there are " + gexs.intValue() + " users.");
			}

			sessions.put(session.getId(), "1");
		}
	}

	/**
	 * A missing sheet raises the localized "nogex" message, which service sends back with the
	 * "error:" prefix.
	 */
	public static CalcCellSet getGex(HttpServletRequest request, String key) throws Exception {
		HttpSession session = request.getSession();
		CalcCellSet gex = (CalcCellSet) session.getAttribute(key);

		if (gex == null) {
			throw new Exception(WebMsg.getMessage(request, "nogex"));
		}
		return gex;
	}

	/**
	 * The undo manager is created on first use and then kept in the session beside the sheet it
	 * belongs to.
	 */
	public static UndoManager getUndoManager(HttpSession session, String key) throws Exception {
		UndoManager um = (UndoManager) session.getAttribute(key + "_undoManager");
		if (um == null) {
			um = new UndoManager();
			session.setAttribute(key + "_undoManager", um);
		}

		return um;
	}

	/**
	 * Splits s at each delimiter, so "a,b,c" with "," gives [a, b, c], and the text after the last
	 * delimiter is always added.
	 */
	private ArrayList str2list(String s, String delim) {
		ArrayList list = new ArrayList();
		int pos = -1;
		while ((pos = s.indexOf(delim)) > 0) {
			list.add(s.substring(0, pos));
			s = s.substring(pos + delim.length());
		}
		list.add(s);

		return list;
	}

	/**
	 * Moves cyclically through the sorted matching rows, and the caller passes at least two of
	 * them. With a = {2, 5, 9}: from row 5, down gives 9 and up gives 2. From row 9, down wraps to
	 * 2. From row 6, down gives 9 and up gives 5.
	 */
	private int locate(int[] a, int row, boolean isUp) {
		Arrays.sort(a);
		if (row < a[0]) {
			if (isUp)
				return a[a.length - 1];
			return a[0];
		}

		if (row == a[0]) {
			if (isUp)
				return a[a.length - 1];
			return a[1];
		}

		if (row == a[a.length - 1]) {
			if (isUp)
				return a[a.length - 2];
			return a[0];
		}

		if (row > a[a.length - 1]) {
			if (isUp)
				return a[a.length - 1];
			return a[0];
		}

		for (int i = 1; i < a.length; i++) {
			if (row == a[i]) {
				if (isUp)
					return a[i - 1];
				return a[i + 1];
			}

			if (row > a[i - 1] && row < a[i]) {
				if (isUp)
					return a[i - 1];
				return a[i];
			}
		}
		return a[0];
	}
	
	public static void checkIp(String ips) throws Exception {
		if (ips == null || ips.trim().length() == 0) return;

		String thisIp = "127.0.0.1";
		try {
			thisIp = InetAddress.getLocalHost().getHostAddress();
		} catch (Throwable t) {
		}

		boolean found = false;
		ArgumentTokenizer at = new ArgumentTokenizer(ips, ',');
		while (at.hasMoreTokens()) {
			String tmpIp = at.nextToken().trim();
			if (thisIp.equals(tmpIp)) {
				found = true;
				break;
			}
		}

		if (!found) {
			throw new Exception("没有授权给"+thisIp+"地址运行本程序");
		}
	}
}
