/*
 * Parses a multipart request with Commons FileUpload and keeps, in request order, only the parts
 * that carry a file with a non-empty name. Each kept file's bare name and bytes are then offered
 * by index. A request with no such part fails at construction.
 */
package com.brirotec.web;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;

import javax.servlet.ServletConfig;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

import com.brirotec.common.RQException;
import com.brirotec.resources.WebMsg;

/**
 * The files of a multipart request (a form that uploads files).
 */
public class Upload {
	private ArrayList<FileItem> files = new ArrayList<FileItem>();

	public Upload(ServletConfig config, HttpServletRequest request, HttpServletResponse response) throws Exception {
		ServletFileUpload sfu = new ServletFileUpload(new DiskFileItemFactory());
		// UTF-8 keeps non-ASCII file names intact.
		sfu.setHeaderEncoding("UTF-8");
		for (FileItem fi : sfu.parseRequest(request)) {
			if (!fi.isFormField() && fi.getName() != null && fi.getName().length() > 0) {
				files.add(fi);
			}
		}
		if (files.isEmpty()) {
			throw new RQException(WebMsg.get().getMessage("nofile"));
		}
	}

	/** The name of a file, without the folders that some browsers send. */
	public String getFileName(int index) {
		String n = files.get(index).getName();
		// Cuts the name after the last slash or backslash, so "C:\docs\a.gex" gives "a.gex"; a
		// name with neither gives itself, because -1 + 1 is 0.
		return n.substring(Math.max(n.lastIndexOf('/'), n.lastIndexOf('\\')) + 1);
	}

	public InputStream getByteArrayInputStream(int index) {
		// Loads the whole file into memory, even a large file that the factory kept on disk.
		return new ByteArrayInputStream(files.get(index).get());
	}
}
