package com.brirotec.web.view.escalc;

import java.io.File;
import java.util.Arrays;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import com.brirotec.common.Escape;
import com.brirotec.resources.WebMsg;
import com.brirotec.util.CellSetUtil;

/**
 * The calc tables that users saved: .gex files in the folder WEB-INF/userGex of the web app.
 */
public class UserFiles {
	private File dir;
	private HttpServletRequest request;

	public UserFiles(ServletContext application, HttpServletRequest request) {
		this.request = request;
		dir = new File(application.getRealPath("/WEB-INF/userGex"));
		dir.mkdirs();
	}

	private String path(String name) {
		return new File(dir, name + ".gex").getPath();
	}

	/** Opens the saved table in the session under its name. */
	public void openUserGex(String name) throws Exception {
		WebEsCalcServlet.putGex(request.getSession(), CellSetUtil.readCalcCellSet(path(name), null), name);
	}

	public void deleteUserGex(String name) {
		new File(path(name)).delete();
	}

	/** Saves the session's table of the key under a name. */
	public void saveUserGex(String gexName, String saveAsName) throws Exception {
		CellSetUtil.writeCalcCellSet(path(saveAsName), WebEsCalcServlet.getGex(request, gexName));
	}

	/** The HTML list of the saved tables, each with its open and delete links. */
	public String listFiles() {
		StringBuilder sb = new StringBuilder("<b>").append(WebMsg.get().getMessage("userfiles")).append("</b><ul>");
		String[] names = dir.list((d, n) -> n.endsWith(".gex"));
		Arrays.sort(names);
		for (String n : names) {
			String a = "<a href=\"#\" data-n=\"" + Escape.html(n.substring(0, n.length() - 4)) + "\" onclick=\"";
			sb.append("<li>").append(Escape.html(n.substring(0, n.length() - 4))).append(' ');
			sb.append(a).append("escOpenUser(this.dataset.n);return false\">").append(WebMsg.get().getMessage("open")).append("</a> ");
			sb.append(a).append("escDeleteUser(this.dataset.n);return false\">").append(WebMsg.get().getMessage("delete")).append("</a></li>");
		}
		return sb.append("</ul>").toString();
	}
}
