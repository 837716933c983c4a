package com.brirotec.web.view.escalc;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;

import javax.servlet.http.HttpSession;

import com.brirotec.cellset.datacalc.CalcCellSet;
import com.brirotec.cellset.datacalc.CalcNormalCell;
import com.brirotec.common.CellLocation;
import com.brirotec.common.RQException;
import com.brirotec.dm.Table;
import com.brirotec.resources.WebMsg;

/**
 * An action on the calc table that a session keeps under a key. Its type tells what it does
 * (see {@link #run(CalcCellSet)}); its value holds the parameters; its view parameters (jmParams)
 * are those of the page when it was asked for. It keeps the table from before it, for undo.
 */
public class GexAction implements Serializable {
	private static final long serialVersionUID = 1L;

	private transient HttpSession session;
	private String gexKey;
	private byte type;
	private Object value;
	private HashMap jmParams;
	private transient byte[] before, after;

	public GexAction(HttpSession session, String gexKey) {
		this.session = session;
		this.gexKey = gexKey;
	}

	/** A copy of the action that acts on the table of a session. */
	GexAction copyFor(HttpSession session, String gexKey) {
		GexAction ga = new GexAction(session, gexKey);
		ga.type = type;
		ga.value = value;
		ga.jmParams = jmParams;
		return ga;
	}

	public void setJmParams(HashMap jmParams) { this.jmParams = jmParams; }
	public HashMap getJmParams() { return jmParams; }
	public void setType(byte type) { this.type = type; }
	public byte getType() { return type; }
	/** Sets the parameters: a map, or the text of a row number (5) or a level (6). */
	public void setValue(Object value) { this.value = value; }

	/** Whether the action changes the table (a scroll does not). */
	boolean changes() { return type != 4; }

	private CalcCellSet gex() {
		CalcCellSet gex = (CalcCellSet) session.getAttribute(gexKey);
		if (gex == null) {
			throw new RQException(WebMsg.get().getMessage("nogex"));
		}
		return gex;
	}

	/** Does the action on the session's table and records it while the session records; on failure the table is as before. */
	void execute() throws Exception {
		if (!changes()) {
			return;
		}
		CalcCellSet gex = gex();
		before = snapshot(gex);
		try {
			run(gex);
		} catch (Exception e) {
			restore(gex, before);
			throw e;
		}
		if ("1".equals(session.getAttribute("recording"))) {
			RecordActions ra = (RecordActions) session.getAttribute("recordActions");
			if (ra != null) {
				ra.add(this);
			}
		}
	}

	/** Puts the table back as it was before the action. */
	void undo() throws Exception {
		CalcCellSet gex = gex();
		after = snapshot(gex);
		restore(gex, before);
	}

	/** Puts the table back as it was after the action. */
	void redo() throws Exception {
		restore(gex(), after);
	}

	private static byte[] snapshot(CalcCellSet gex) throws Exception {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bos)) {
			out.writeObject(gex);
		}
		return bos.toByteArray();
	}

	private static void restore(CalcCellSet gex, byte[] state) throws Exception {
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(state))) {
			gex.copyFrom((CalcCellSet) in.readObject());
		}
	}

	private String param(String key) {
		return (String) ((HashMap) value).get(key);
	}

	/**
	 * Does the action on a table: 1 set a value, 2 set an expression, 5 fold or unfold a group row,
	 * 6 show the levels from N up, 8 column width, 9 sort, 11 filter, 13 group, 15 degroup,
	 * 17 append a column, 19 insert a column, 21 remove a column, 23 group to the group rows,
	 * 25 distinct, 27 align to a list, 29 column format, 30 move a column left; then computes the expressions.
	 */
	void run(CalcCellSet gex) {
		CellLocation cl = value instanceof HashMap && param("cellId") != null ? new CellLocation(param("cellId")) : null;
		int col = cl == null ? 0 : cl.getCol();
		switch (type) {
		case 1:
		case 2:
			CalcNormalCell cell = gex.getCalcCell(cl.getRow(), col);
			cell.setExpression(type == 2 ? param("exp") : null);
			cell.setValue(type == 2 ? null : parse(param("value")));
			break;
		case 5:
			int r = Integer.parseInt((String) value);
			gex.setFolded(r, !gex.isFolded(r));
			break;
		case 6:
			gex.showLevel(Integer.parseInt((String) value));
			break;
		case 8:
			gex.setColWidth(Integer.parseInt(param("colNo")), Integer.parseInt(param("colW")));
			break;
		case 9:
			gex.sort(col, "d".equals(param("order")));
			break;
		case 11:
			gex.filter(col, CalcCellSet.text(gex.getCalcCell(cl.getRow(), col).getValue(false)));
			break;
		case 13:
			gex.group(col);
			break;
		case 15:
			gex.degroup(gex.getRowLevel(cl.getRow()));
			break;
		case 17:
			gex.insertCol(gex.getColCount() + 1);
			break;
		case 19:
			gex.insertCol(col);
			break;
		case 21:
			gex.removeCol(col);
			break;
		case 23:
			gex.groupRows(col);
			break;
		case 25:
			String xl = param("xl");
			gex.distinct(col, "1".equals(xl) || "true".equals(xl));
			break;
		case 27:
			gex.align(col, (Table) ((HashMap) value).get("table"));
			break;
		case 29:
			gex.setColFormat(col, param("format"));
			break;
		case 30:
			int c = Integer.parseInt(param("colno"));
			if (c > 1) {
				gex.moveColLeft(c);
			}
			break;
		}
		gex.calculate();
	}

	/** The value of a typed text: null when empty, a number when it reads as one, else the text. */
	static Object parse(String s) {
		if (s == null || s.length() == 0) {
			return null;
		}
		try {
			return Double.valueOf(s.trim());
		} catch (NumberFormatException e) {
			return s;
		}
	}
}
