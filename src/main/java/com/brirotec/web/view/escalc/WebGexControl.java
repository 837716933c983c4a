package com.brirotec.web.view.escalc;

import com.brirotec.cellset.datacalc.CalcCellSet;
import com.brirotec.ide.gex.GexControl;

/**
 * The control of a calc table shown in a web page, as the export takes it.
 */
public class WebGexControl extends GexControl {
	public WebGexControl(CalcCellSet gex) {
		super(gex);
	}
}
