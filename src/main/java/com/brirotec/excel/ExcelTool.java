/*
 * Reads an .xls or .xlsx workbook from a stream and hands back the rows of its first sheet one at
 * a time as arrays of Java values. The constructor opens the workbook and picks the sheet,
 * readLine advances a row cursor and converts each cell through x_value, and close releases the
 * workbook once reading is done.
 */
package com.brirotec.excel;

import java.io.IOException;
import java.io.InputStream;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Reads the rows of the first sheet of an .xls or .xlsx workbook.
 */
public class ExcelTool {
	private Workbook wb;
	private Sheet sheet;
	/**
	 * Zero-based index of the next row readLine will return.
	 */
	private int next = 0;

	public ExcelTool(InputStream in, boolean isXlsx) throws IOException {
		wb = isXlsx ? new XSSFWorkbook(in) : new HSSFWorkbook(in);
		sheet = wb.getSheetAt(0);
	}

	/**
	 * Returns the values of the next row (empty for a blank row), or null after the last row.
	 */
	public Object[] readLine() {
		if (next > sheet.getLastRowNum()) {
			return null;
		}
		Row row = sheet.getRow(next++);
		// getLastCellNum is one past the last cell index, or -1 for a row with no cells, so the
		// max keeps the array size at zero or more; a missing row also gives an empty array.
		int n = row == null ? 0 : Math.max(row.getLastCellNum(), 0);
		Object[] values = new Object[n];
		for (int c = 0; c < n; c++) {
			values[c] = x_value(row.getCell(c));
		}
		return values;
	}

	private static Object x_value(Cell cell) {
		if (cell == null) {
			return null;
		}
		// Formula cells are read by their cached result, so the value is what the workbook last
		// computed, not a fresh evaluation.
		CellType t = cell.getCellType() == CellType.FORMULA ? cell.getCachedFormulaResultType() : cell.getCellType();
		switch (t) {
		case NUMERIC:
			if (DateUtil.isCellDateFormatted(cell)) {
				return cell.getDateCellValue();
			}
			double d = cell.getNumericCellValue();
			// Whole numbers inside the int range become Integer, e.g. 3.0 gives 3, while 2.5 or
			// 3e10 stay Double.
			if (d == Math.rint(d) && Math.abs(d) < Integer.MAX_VALUE) {
				return (int) d;
			}
			return d;
		case STRING: return cell.getStringCellValue();
		case BOOLEAN: return cell.getBooleanCellValue();
		// Blank, error and other cell types give null.
		default: return null;
		}
	}

	public void close() throws IOException {
		wb.close();
	}
}
