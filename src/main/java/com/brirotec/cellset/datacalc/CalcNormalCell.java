package com.brirotec.cellset.datacalc;

import java.io.Serializable;

/**
 * A cell of a calc table: its value, its expression if any, and its place found in the table it belongs to.
 */
public class CalcNormalCell implements Serializable {
	private static final long serialVersionUID = 1L;

	CalcCellSet cs;
	private Object value;
	private String expression;

	public CalcNormalCell(CalcCellSet cs) {
		this.cs = cs;
	}

	/**
	 * Returns the value.
	 * @param calc whether to compute it first
	 */
	public Object getValue(boolean calc) {
		if (calc && expression != null) {
			cs.calculate();
		}
		return value;
	}
	public void setValue(Object value) { this.value = value; }

	/** The expression (without the leading =) that computes the value, or null. */
	public String getExpression() { return expression; }
	public void setExpression(String expression) { this.expression = expression; }

	public int getRow() { return cs.rowOf(this); }
	public int getCol() { return cs.colOf(this); }
}
