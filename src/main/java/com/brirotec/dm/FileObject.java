package com.brirotec.dm;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import com.brirotec.excel.ExcelTool;

/**
 * A text or Excel file read into a table.
 */
public class FileObject {
	private String path;

	public FileObject(String path) {
		this.path = path;
	}

	/**
	 * Reads a tab-separated text file into a table.
	 * @param opt t: the first line holds the field names; else they are _1, _2 ...
	 */
	public Sequence importSeries(String opt) throws Exception {
		ArrayList<Object[]> lines = new ArrayList<Object[]>();
		try (BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(path), Env.getDefaultCharsetName()))) {
			for (String line = br.readLine(); line != null; line = br.readLine()) {
				lines.add(line.split("\t", -1));
			}
		}
		return x_toTable(lines, opt);
	}

	/**
	 * Reads the first sheet of a workbook into a table.
	 * @param opt t: the first row holds the field names; else they are _1, _2 ...
	 */
	public static Table import_x(ExcelTool importer, String opt) throws Exception {
		ArrayList<Object[]> lines = new ArrayList<Object[]>();
		for (Object[] line = importer.readLine(); line != null; line = importer.readLine()) {
			lines.add(line);
		}
		importer.close();
		return x_toTable(lines, opt);
	}

	private static Table x_toTable(ArrayList<Object[]> lines, String opt) {
		int cols = 0;
		for (Object[] line : lines) {
			cols = Math.max(cols, line.length);
		}
		boolean hasTitle = opt != null && opt.indexOf('t') >= 0 && !lines.isEmpty();
		String[] fields = new String[cols];
		for (int c = 0; c < cols; c++) {
			Object title = hasTitle && c < lines.get(0).length ? lines.get(0)[c] : null;
			fields[c] = title == null ? "_" + (c + 1) : title.toString();
		}
		Table t = new Table(fields);
		for (int i = hasTitle ? 1 : 0; i < lines.size(); i++) {
			t.newLast(lines.get(i));
		}
		return t;
	}
}
