package com.brirotec.common;

/**
 * The place of a cell, named as in A1: column letters, then the row number.
 */
public class CellLocation {
	private int row;
	private int col;

	/** Parses a name such as B12. */
	public CellLocation(String cellId) {
		String id = cellId.trim().toUpperCase();
		int i = 0;
		while (i < id.length() && Character.isLetter(id.charAt(i))) {
			col = col * 26 + id.charAt(i++) - 'A' + 1;
		}
		row = Integer.parseInt(id.substring(i));
	}

	public int getRow() { return row; }
	public int getCol() { return col; }

	/** Returns the letters of a column, counted from 1. */
	public static String getColName(int col) {
		String s = "";
		for (; col > 0; col = (col - 1) / 26) {
			s = (char) ('A' + (col - 1) % 26) + s;
		}
		return s;
	}

	public static String getCellId(int row, int col) {
		return getColName(col) + row;
	}
}
