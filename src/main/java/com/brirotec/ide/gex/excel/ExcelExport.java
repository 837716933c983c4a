package com.brirotec.ide.gex.excel;

import java.io.OutputStream;
import java.util.Date;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;

import com.brirotec.cellset.datacalc.CalcCellSet;
import com.brirotec.ide.gex.GexControl;

/**
 * Exports a calc table to an Excel (.xls) workbook: its values, column widths and formats, and
 * the outline of its group rows.
 */
public class ExcelExport {
	private GexControl control;
	private HSSFWorkbook wb;

	/** Sets the control that shows the table. */
	public void setControl(GexControl control) { this.control = control; }

	/** Makes the workbook of the table (the control's table when null). */
	public void export(CalcCellSet cs) {
		if (cs == null) {
			cs = control.gex;
		}
		wb = new HSSFWorkbook();
		Sheet sheet = wb.createSheet();
		CellStyle[] styles = new CellStyle[cs.getColCount() + 1];
		for (int c = 1; c <= cs.getColCount(); c++) {
			sheet.setColumnWidth(c - 1, cs.getColWidth(c) * 256 / 7);
			String f = cs.getColFormat(c);
			styles[c] = wb.createCellStyle();
			styles[c].setDataFormat(wb.createDataFormat().getFormat(f == null || f.length() == 0 ? "yyyy-mm-dd" : f));
		}
		for (int r = 1; r <= cs.getRowCount(); r++) {
			Row row = sheet.createRow(r - 1);
			for (int c = 1; c <= cs.getColCount(); c++) {
				Object v = cs.getCalcCell(r, c).getValue(false);
				Cell cell = row.createCell(c - 1);
				if (v instanceof Number) {
					cell.setCellValue(((Number) v).doubleValue());
				} else if (v instanceof Date) {
					cell.setCellValue((Date) v);
				} else if (v instanceof Boolean) {
					cell.setCellValue((Boolean) v);
				} else if (v != null) {
					cell.setCellValue(v.toString());
				}
				if (r > 1 && (v instanceof Date || v instanceof Number && cs.getColFormat(c) != null)) {
					cell.setCellStyle(styles[c]);
				}
			}
		}
		for (int r = 1; r <= cs.getRowCount(); r++) {
			int end = r;
			while (end < cs.getRowCount() && cs.getRowLevel(end + 1) < cs.getRowLevel(r) && cs.getRowLevel(r) > 1) {
				end++;
			}
			if (end > r) {
				sheet.groupRow(r, end - 1);
			}
		}
		sheet.setRowSumsBelow(false);
	}

	/** Writes the workbook made by export. */
	public void saveTo(OutputStream os) throws Exception {
		wb.write(os);
	}
}
