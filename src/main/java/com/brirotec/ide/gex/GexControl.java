package com.brirotec.ide.gex;

import com.brirotec.cellset.datacalc.CalcCellSet;

/**
 * The control that shows a calc table.
 */
public class GexControl {
	/** The calc table shown. */
	public CalcCellSet gex;

	public GexControl(CalcCellSet gex) {
		this.gex = gex;
	}
}
