/*
 * Turns a CalcCellSet into the HTML of a scrolling view. generateHtml collects the visible rows.
 * When setCurrCellId asked for it, it moves the window of viewH rows onto the current cell, then
 * clamps the window. It then writes the column widths, the level and column headers, row 1 and the
 * window's rows, each row through row. The setters must run before generateHtml, since it reads
 * their fields.
 */
package com.brirotec.web.view.escalc;

import javax.servlet.http.HttpServletRequest;

import com.brirotec.cellset.datacalc.CalcCellSet;
import com.brirotec.cellset.datacalc.CalcNormalCell;
import com.brirotec.common.CellLocation;
import com.brirotec.common.Escape;

/**
 * The HTML of a calc table as the page shows it: a level column with the level buttons and the fold
 * buttons of the group rows, the column headers, the title row, and viewH of the shown rows from
 * the currH-th (counted from 0), with the current cell marked.
 */
public class WebEsCalc {
	private String name;
	private CalcCellSet gex;
	private String width, height, border, currCellId;
	private int levelColWidth, headerHeight, viewH, currH;
	private boolean locate;

	public WebEsCalc(String name, CalcCellSet gex, HttpServletRequest request) {
		// A null name falls back to "esc". The name becomes the table id and scopes the border
		// style.
		this.name = name == null ? "esc" : name;
		this.gex = gex;
		// The cell from the request is marked but, unlike setCurrCellId, it does not move the
		// window.
		currCellId = request.getParameter("cellId");
	}

	public void setWidth(String width) { this.width = width; }
	public void setHeight(String height) { this.height = height; }
	public void setLevelColWidth(int w) { levelColWidth = w; }
	public void setHeaderHeight(int h) { headerHeight = h; }
	public void setBorder(String border) { this.border = border; }
	public void setViewH(int viewH) { this.viewH = viewH; }
	public void setCurrH(int currH) { this.currH = currH; }
	/** Sets the current cell; the rows shown move to show it. */
	public void setCurrCellId(String id) {
		currCellId = id;
		locate = true;
	}

	public String generateHtml() {
		boolean[] vis = gex.getVisibles();
		int[] shown = new int[vis.length];
		int total = 0;
		// Rows 0 and 1 are skipped because row 1 is written on its own before the window, so shown
		// holds only the visible rows from 2 on, in order.
		for (int r = 2; r < vis.length; r++) {
			if (vis[r]) {
				shown[total++] = r;
			}
		}
		int curRow = 0;
		try {
			// An id that CellLocation cannot parse leaves curRow 0, which matches no shown row.
			curRow = new CellLocation(currCellId).getRow();
		} catch (RuntimeException e) {
		}
		for (int i = 0; i < total; i++) {
			// When the current row lies outside the window, the window starts at it: with viewH
			// 10, currH 0 and the row at index 25, currH becomes 25.
			if (locate && shown[i] == curRow && (i < currH || i >= currH + viewH)) {
				currH = i;
			}
		}
		// Keeps the window inside the rows: total 30 and viewH 10 turn currH 25 into 20, showing
		// indexes 20 to 29. When total is below viewH the result is 0.
		currH = Math.max(0, Math.min(currH, total - viewH));
		String id = Escape.html(name);
		// The table width is the level column plus every column: 40 plus widths 80 and 100 gives
		// 220px.
		int tw = levelColWidth;
		StringBuilder cols = new StringBuilder("<col style=\"width:" + levelColWidth + "px\">");
		for (int c = 1; c <= gex.getColCount(); c++) {
			tw += gex.getColWidth(c);
			cols.append("<col style=\"width:").append(gex.getColWidth(c)).append("px\">");
		}
		StringBuilder sb = new StringBuilder();
		sb.append("<style>#").append(id).append(" td,#").append(id).append(" th{border:").append(Escape.html(border)).append("}</style>");
		sb.append("<div style=\"width:").append(Escape.html(width)).append(";height:").append(Escape.html(height)).append(";overflow:auto\">");
		sb.append("<table id=\"").append(id).append("\" class=\"esc\" data-total=\"").append(total).append("\" data-currh=\"").append(currH);
		sb.append("\" data-cur=\"").append(Escape.html(currCellId)).append("\" style=\"width:").append(tw).append("px\">").append(cols);
		sb.append("<tr style=\"height:").append(headerHeight).append("px\"><th class=\"lv\">");
		// Level links run from getMaxLevel down to 1, each calling escLevel with its number.
		for (int l = gex.getMaxLevel(); l >= 1; l--) {
			sb.append("<a href=\"#\" onclick=\"escLevel(").append(l).append(");return false\">").append(l).append("</a> ");
		}
		sb.append("</th>");
		for (int c = 1; c <= gex.getColCount(); c++) {
			sb.append("<th data-c=\"").append(c).append("\">").append(CellLocation.getColName(c)).append("</th>");
		}
		sb.append("</tr>");
		row(sb, 1);
		for (int i = currH; i < Math.min(total, currH + viewH); i++) {
			row(sb, shown[i]);
		}
		return sb.append("</table></div>").toString();
	}

	private void row(StringBuilder sb, int r) {
		int level = gex.getRowLevel(r);
		sb.append("<tr data-r=\"").append(r).append("\" class=\"l").append(level).append("\"><td class=\"lv\">");
		// Only rows above level 1 get a fold link, showing + when folded and - otherwise.
		if (level > 1) {
			sb.append("<a href=\"#\" onclick=\"escFold(").append(r).append(");return false\">").append(gex.isFolded(r) ? "+" : "-").append("</a>");
		}
		sb.append("</td>");
		for (int c = 1; c <= gex.getColCount(); c++) {
			String cellId = CellLocation.getCellId(r, c);
			CalcNormalCell cell = gex.getCalcCell(r, c);
			sb.append("<td id=\"").append(cellId).append('"');
			if (cellId.equals(currCellId)) {
				sb.append(" class=\"cur\"");
			}
			if (cell.getExpression() != null) {
				sb.append(" data-e=\"").append(Escape.html(cell.getExpression())).append('"');
			}
			sb.append('>').append(Escape.html(gex.getDispText(r, c))).append("</td>");
		}
		sb.append("</tr>");
	}
}
