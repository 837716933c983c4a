package com.brirotec.cellset.datacalc;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.function.IntUnaryOperator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.jexl3.JexlBuilder;
import org.apache.commons.jexl3.JexlEngine;
import org.apache.commons.jexl3.MapContext;

import com.brirotec.common.CellLocation;
import com.brirotec.common.RQException;
import com.brirotec.dm.Context;
import com.brirotec.dm.Env;
import com.brirotec.dm.Param;
import com.brirotec.dm.Table;
import com.brirotec.resources.EngineMessage;

/**
 * A calc table: a grid of cells whose rows carry levels. Rows and columns count from 1; row 1
 * holds the titles (level 0), data rows have level 1 and group rows the levels above them. A group
 * row stands before its members: the rows after it of lower levels. A folded group row hides them.
 */
public class CalcCellSet implements Serializable {
	private static final long serialVersionUID = 1L;
	/** The width of a new column, in pixels. */
	public static final int DEFAULT_WIDTH = 80;
	private static final JexlEngine JEXL = new JexlBuilder().create();
	/** A text in quotes, or a cell name (column letters and row number). */
	private static final Pattern REF = Pattern.compile("'[^']*'|\"[^\"]*\"|\\b([A-Z]+)([0-9]+)\\b");

	/** A row: its cells, level and folding. */
	static class Row implements Serializable {
		private static final long serialVersionUID = 1L;
		ArrayList<CalcNormalCell> cells = new ArrayList<CalcNormalCell>();
		int level;
		boolean folded;
	}

	protected ArrayList<Row> rows = new ArrayList<Row>();
	protected int colCount;
	private ArrayList<Integer> widths = new ArrayList<Integer>();
	private ArrayList<String> formats = new ArrayList<String>();
	private transient Context ctx;

	public CalcCellSet(int rowCount, int colCount) {
		for (int c = 1; c <= colCount; c++) {
			insertCol(c);
		}
		for (int r = 1; r <= rowCount; r++) {
			insertRow(r, r == 1 ? 0 : 1);
		}
	}

	/** Inserts an empty row of the level before row r (r = rowCount + 1 appends). */
	public void insertRow(int r, int level) {
		rows.add(r - 1, newRow(level));
	}

	private Row newRow(int level) {
		Row row = new Row();
		for (int c = 1; c <= colCount; c++) {
			row.cells.add(new CalcNormalCell(this));
		}
		row.level = level;
		return row;
	}

	public void removeRow(int r) { rows.remove(r - 1); }

	public int getRowCount() { return rows.size(); }
	public int getColCount() { return colCount; }
	public int getRowLevel(int r) { return rows.get(r - 1).level; }
	public void setRowLevel(int r, int level) { rows.get(r - 1).level = level; }
	public boolean isFolded(int r) { return rows.get(r - 1).folded; }
	public void setFolded(int r, boolean folded) { rows.get(r - 1).folded = folded; }

	public CalcNormalCell getCalcCell(int r, int c) { return rows.get(r - 1).cells.get(c - 1); }

	public int getColWidth(int c) { return widths.get(c - 1); }
	public void setColWidth(int c, int w) { widths.set(c - 1, w); }
	/** The display pattern of a column (DecimalFormat or SimpleDateFormat), or null. */
	public String getColFormat(int c) { return formats.get(c - 1); }
	public void setColFormat(int c, String f) { formats.set(c - 1, f); }

	public Context getContext() { return ctx; }
	/** Sets the context whose parameters expressions may name. */
	public void setContext(Context ctx) { this.ctx = ctx; }

	/** The privilege of the current user; 0 is full. */
	public int getCurrentPrivilege() { return 0; }

	/** Returns the row of a cell, or 0. */
	int rowOf(CalcNormalCell cell) {
		for (int r = 0; r < rows.size(); r++) {
			if (rows.get(r).cells.contains(cell)) {
				return r + 1;
			}
		}
		return 0;
	}

	/** Returns the column of a cell, or 0. */
	int colOf(CalcNormalCell cell) {
		int r = rowOf(cell);
		return r == 0 ? 0 : rows.get(r - 1).cells.indexOf(cell) + 1;
	}

	/** Takes over the rows and columns of another table, as undo does. */
	public void copyFrom(CalcCellSet o) {
		rows = o.rows;
		colCount = o.colCount;
		widths = o.widths;
		formats = o.formats;
		for (Row row : rows) {
			for (CalcNormalCell cell : row.cells) {
				cell.cs = this;
			}
		}
	}

	/** Inserts an empty column before column c (c = colCount + 1 appends). */
	public void insertCol(int c) {
		for (Row row : rows) {
			row.cells.add(c - 1, new CalcNormalCell(this));
		}
		widths.add(c - 1, DEFAULT_WIDTH);
		formats.add(c - 1, null);
		colCount++;
		moveRefs(k -> k >= c ? k + 1 : k);
	}

	public void removeCol(int c) {
		for (Row row : rows) {
			row.cells.remove(c - 1);
		}
		widths.remove(c - 1);
		formats.remove(c - 1);
		colCount--;
		moveRefs(k -> k == c ? 0 : k > c ? k - 1 : k);
	}

	/** Swaps column c with the one on its left. */
	public void moveColLeft(int c) {
		for (Row row : rows) {
			Collections.swap(row.cells, c - 1, c - 2);
		}
		Collections.swap(widths, c - 1, c - 2);
		Collections.swap(formats, c - 1, c - 2);
		moveRefs(k -> k == c ? c - 1 : k == c - 1 ? c : k);
	}

	/** Points the cell names in every expression at the new numbers of their columns (0: removed, an invalid name). */
	private void moveRefs(IntUnaryOperator to) {
		for (Row row : rows) {
			for (CalcNormalCell cell : row.cells) {
				if (cell.getExpression() == null) {
					continue;
				}
				Matcher m = REF.matcher(cell.getExpression());
				StringBuffer sb = new StringBuffer();
				while (m.find()) {
					String s = m.group();
					if (m.group(1) != null) {
						int c = to.applyAsInt(new CellLocation(s).getCol());
						s = c == 0 ? "#REF!" : CellLocation.getCellId(Integer.parseInt(m.group(2)), c);
					}
					m.appendReplacement(sb, Matcher.quoteReplacement(s));
				}
				cell.setExpression(m.appendTail(sb).toString());
			}
		}
	}

	/** Which rows show: a row is hidden when a group row above it that holds it is folded. */
	public boolean[] getVisibles() {
		boolean[] vis = new boolean[rows.size() + 1];
		ArrayList<int[]> open = new ArrayList<int[]>(); // level, hides members
		for (int r = 1; r <= rows.size(); r++) {
			Row row = rows.get(r - 1);
			while (!open.isEmpty() && open.get(open.size() - 1)[0] <= row.level) {
				open.remove(open.size() - 1);
			}
			boolean hidden = !open.isEmpty() && open.get(open.size() - 1)[1] == 1;
			vis[r] = !hidden;
			if (row.level > 1) {
				open.add(new int[] { row.level, hidden || row.folded ? 1 : 0 });
			}
		}
		return vis;
	}

	/** The highest row level. */
	public int getMaxLevel() {
		int max = 1;
		for (Row row : rows) {
			max = Math.max(max, row.level);
		}
		return max;
	}

	/** The text of a value: numbers without needless decimals, dates in the environment's format. */
	public static String text(Object v) {
		if (v == null) {
			return "";
		}
		if (v instanceof Double && (Double) v == Math.rint((Double) v) && !((Double) v).isInfinite()) {
			return Long.toString(((Double) v).longValue());
		}
		if (v instanceof Date) {
			return new SimpleDateFormat(Env.getDateFormat() == null ? "yyyy-MM-dd" : Env.getDateFormat()).format(v);
		}
		return v.toString();
	}

	/** The text shown in a cell: its value in the format of its column. */
	public String getDispText(int r, int c) {
		Object v = getCalcCell(r, c).getValue(false);
		String f = getColFormat(c);
		if (f != null && f.length() > 0 && r > 1) {
			try {
				if (v instanceof Number) {
					return new DecimalFormat(f).format(v);
				}
				if (v instanceof Date) {
					return new SimpleDateFormat(f).format(v);
				}
			} catch (IllegalArgumentException e) {
			}
		}
		return text(v);
	}

	/**
	 * Returns the rows from startRow to endRow whose value in the cell's column matches the value.
	 * @param whole true: the text equals the value; false: the text contains it
	 */
	public int[] select(CalcNormalCell cell, int startRow, int endRow, String value, boolean whole) {
		int c = cell.getCol();
		ArrayList<Integer> found = new ArrayList<Integer>();
		for (int r = startRow; r <= endRow; r++) {
			String t = text(getCalcCell(r, c).getValue(false));
			if (whole ? t.equals(value) : t.contains(value)) {
				found.add(r);
			}
		}
		int[] a = new int[found.size()];
		for (int i = 0; i < a.length; i++) {
			a[i] = found.get(i);
		}
		return a;
	}

	/** Computes every expression cell, each after the cells that its expression names; a cycle is an error. */
	public void calculate() {
		IdentityHashMap<CalcNormalCell, Boolean> done = new IdentityHashMap<CalcNormalCell, Boolean>(); // false while computing
		MapContext mc = new MapContext() {
			public boolean has(String name) { return true; }
			public Object get(String name) {
				if (name.matches("[A-Z]+[0-9]+")) {
					CellLocation cl = new CellLocation(name);
					return calculate(getCalcCell(cl.getRow(), cl.getCol()), this, done);
				}
				Param p = ctx == null ? null : ctx.getParamList().get(name);
				return p == null ? null : p.getValue();
			}
		};
		for (Row row : rows) {
			for (CalcNormalCell cell : row.cells) {
				calculate(cell, mc, done);
			}
		}
	}

	/** Computes the cell unless it is done, and returns its value. */
	private Object calculate(CalcNormalCell cell, MapContext mc, IdentityHashMap<CalcNormalCell, Boolean> done) {
		if (cell.getExpression() != null && !Boolean.TRUE.equals(done.get(cell))) {
			if (done.put(cell, false) != null) {
				throw new RQException(EngineMessage.get().getMessage("calc.cycle", CellLocation.getCellId(cell.getRow(), cell.getCol())));
			}
			cell.setValue(JEXL.createExpression(cell.getExpression()).evaluate(mc));
			done.put(cell, true);
		}
		return cell.getValue(false);
	}

	private static int compare(Object a, Object b) {
		if (a == null || b == null) {
			return a == null ? (b == null ? 0 : -1) : 1;
		}
		if (a instanceof Number && b instanceof Number) {
			return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
		}
		if (a instanceof Date && b instanceof Date) {
			return ((Date) a).compareTo((Date) b);
		}
		return text(a).compareTo(text(b));
	}

	private static Comparator<Row> byCol(int c, boolean desc) {
		Comparator<Row> cmp = (x, y) -> compare(x.cells.get(c - 1).getValue(false), y.cells.get(c - 1).getValue(false));
		return desc ? cmp.reversed() : cmp;
	}

	/** Sorts the data rows by column c within each group (stable). */
	public void sort(int c, boolean desc) {
		int r = 1;
		while (r < rows.size()) {
			int end = r;
			while (end < rows.size() && rows.get(end).level == 1) {
				end++;
			}
			rows.subList(r, end).sort(byCol(c, desc));
			r = end + 1;
		}
	}

	/** Removes the group rows: the table holds the titles and the data rows only. */
	public void clearGroups() {
		rows.removeIf(row -> row.level > 1);
	}

	/** The data rows. */
	private List<Row> dataRows() {
		clearGroups();
		return rows.subList(1, rows.size());
	}

	/** Keeps the data rows whose value in column c has the text; grouping is dropped. */
	public void filter(int c, String value) {
		dataRows().removeIf(row -> !text(row.cells.get(c - 1).getValue(false)).equals(value));
	}

	/**
	 * Groups the data rows by column c inside the groups there are: before each run of equal values
	 * stands a new group row of level 2 with the value and the sums of the numeric columns; the
	 * group rows there were rise one level.
	 */
	public void group(int c) {
		for (Row row : rows) {
			if (row.level > 1) {
				row.level++;
			}
		}
		int r = 1;
		while (r < rows.size()) {
			if (rows.get(r).level != 1) {
				r++;
				continue;
			}
			int end = r;
			while (end < rows.size() && rows.get(end).level == 1) {
				end++;
			}
			List<Row> block = rows.subList(r, end);
			block.sort(byCol(c, false));
			ArrayList<Row> out = new ArrayList<Row>();
			for (int i = 0; i < block.size();) {
				Object key = block.get(i).cells.get(c - 1).getValue(false);
				int j = i;
				while (j < block.size() && compare(key, block.get(j).cells.get(c - 1).getValue(false)) == 0) {
					j++;
				}
				Row g = newRow(2);
				for (int k = 1; k <= colCount; k++) {
					g.cells.get(k - 1).setValue(k == c ? key : sum(block.subList(i, j), k));
				}
				out.add(g);
				out.addAll(block.subList(i, j));
				i = j;
			}
			block.clear();
			block.addAll(out);
			r += out.size();
		}
	}

	/** The sum of column c over the rows, or null when there is no number or a value is not one. */
	private static Double sum(List<Row> members, int c) {
		Double s = null;
		for (Row row : members) {
			Object v = row.cells.get(c - 1).getValue(false);
			if (v instanceof Number) {
				s = (s == null ? 0 : s) + ((Number) v).doubleValue();
			} else if (v != null) {
				return null;
			}
		}
		return s;
	}

	/** Groups by column c and keeps only the new group rows, which become the data rows. */
	public void groupRows(int c) {
		group(c);
		rows.removeIf(row -> row.level == 1);
		for (Row row : rows) {
			if (row.level > 1) {
				row.level--;
			}
		}
	}

	/** Removes the group rows of a level (2 when lower); the levels above it fall by one. */
	public void degroup(int level) {
		int l = Math.max(level, 2);
		rows.removeIf(row -> row.level == l);
		for (Row row : rows) {
			if (row.level > l) {
				row.level--;
			}
		}
	}

	/** Folds the group rows of the level and unfolds the others, so that the rows of that level and above show. */
	public void showLevel(int level) {
		for (Row row : rows) {
			row.folded = row.level == level && level > 1;
		}
	}

	/**
	 * Keeps the first data row of each value of column c; grouping is dropped.
	 * @param list whether the table becomes the one column of the values
	 */
	public void distinct(int c, boolean list) {
		HashSet<String> seen = new HashSet<String>();
		dataRows().removeIf(row -> !seen.add(text(row.cells.get(c - 1).getValue(false))));
		if (list) {
			for (int k = colCount; k >= 1; k--) {
				if (k != c) {
					removeCol(k);
				}
			}
		}
	}

	/**
	 * Orders the data rows as the values of the list's first field: for each value the first row left
	 * whose column c has its text, else a new row of the value. Other rows go; grouping is dropped.
	 */
	public void align(int c, Table list) {
		ArrayList<Row> data = new ArrayList<Row>(dataRows());
		ArrayList<Row> out = new ArrayList<Row>();
		for (int i = 1; i <= list.length(); i++) {
			Object v = list.getRecord(i)[0];
			Row match = null;
			for (Row row : data) {
				if (text(row.cells.get(c - 1).getValue(false)).equals(text(v))) {
					match = row;
					break;
				}
			}
			if (match == null) {
				match = newRow(1);
				match.cells.get(c - 1).setValue(v);
			}
			data.remove(match);
			out.add(match);
		}
		dataRows().clear();
		rows.addAll(out);
	}
}
