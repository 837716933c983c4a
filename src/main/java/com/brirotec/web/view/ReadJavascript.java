package com.brirotec.web.view;

import java.io.IOException;
import java.io.InputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Serves the script of the calc-table page (the resource esCalc.js beside this class).
 */
public class ReadJavascript {
	public void service(HttpServletRequest request, HttpServletResponse response) throws IOException {
		response.setContentType("application/javascript; charset=UTF-8");
		try (InputStream in = ReadJavascript.class.getResourceAsStream("esCalc.js")) {
			in.transferTo(response.getOutputStream());
		}
	}
}
