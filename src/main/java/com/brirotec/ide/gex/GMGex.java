package com.brirotec.ide.gex;

import java.awt.Font;
import java.awt.GraphicsEnvironment;

import com.brirotec.cellset.datacalc.CalcCellSet;
import com.brirotec.common.ArgumentTokenizer;
import com.brirotec.dm.Table;

/**
 * Common methods of the calc table.
 */
public class GMGex {
	/** Whether this is a test version; it is not. */
	public static boolean isTestVersion() {
		return false;
	}

	/** Whether a font of this system can show Chinese. */
	public static boolean isChineseSurport() {
		for (Font f : GraphicsEnvironment.getLocalGraphicsEnvironment().getAllFonts()) {
			if (f.canDisplayUpTo("中文") == -1) {
				return true;
			}
		}
		return false;
	}

	/** Makes a calc table of a table: the field names in row 1, then one data row per record. */
	public static CalcCellSet table2Gex(Table table, String[] fieldNames) {
		CalcCellSet cs = new CalcCellSet(table.length() + 1, fieldNames.length);
		for (int c = 1; c <= fieldNames.length; c++) {
			cs.getCalcCell(1, c).setValue(fieldNames[c - 1]);
			for (int r = 1; r <= table.length(); r++) {
				cs.getCalcCell(r + 1, c).setValue(table.getRecord(r)[c - 1]);
			}
		}
		return cs;
	}

	/** Makes a one-field table of the comma-separated values of a text; null when the text is empty. */
	public static Table getStringTable(String values) {
		if (values == null || values.trim().length() == 0) {
			return null;
		}
		Table t = new Table(new String[] { "value" });
		ArgumentTokenizer at = new ArgumentTokenizer(values, ',');
		while (at.hasMoreTokens()) {
			t.newLast(new Object[] { at.nextToken().trim() });
		}
		return t;
	}
}
