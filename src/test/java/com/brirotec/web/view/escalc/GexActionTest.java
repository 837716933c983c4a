/*
 * Runs GexAction straight against small in-memory CalcCellSet tables and checks the rows, levels
 * and expressions it leaves behind. table() puts the values under an empty title row. run()
 * applies one action type with its value, and at() builds the parameter map that action reads.
 * rows() prints a column with each row's level, so one assertion checks order, grouping and totals
 * together.
 */
package com.brirotec.web.view.escalc;

import static org.junit.Assert.*;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpSession;

import org.junit.Test;

import com.brirotec.cellset.datacalc.CalcCellSet;
import com.brirotec.common.RQException;

/**
 * The rules of the actions on a calc table.
 */
public class GexActionTest {
	/** A table of the rows of values, under a title row. */
	private static CalcCellSet table(Object[][] rows) {
		// Row 1 stays empty as the title row, so data starts at row 2; rows must hold at least one
		// row, since rows[0] sets the column count.
		CalcCellSet cs = new CalcCellSet(rows.length + 1, rows[0].length);
		for (int r = 0; r < rows.length; r++) {
			for (int c = 0; c < rows[0].length; c++) {
				cs.getCalcCell(r + 2, c + 1).setValue(rows[r][c]);
			}
		}
		return cs;
	}

	/**
	 * The action gets a null session and runs directly on cs, not through an UndoManager.
	 */
	private static void run(CalcCellSet cs, int type, Object value) {
		GexAction ga = new GexAction(null, "t");
		ga.setType((byte) type);
		ga.setValue(value);
		ga.run(cs);
	}

	/**
	 * Keys and values alternate in kv, so an odd count fails on kv[i + 1].
	 */
	private static HashMap<String, String> at(String cellId, String... kv) {
		HashMap<String, String> m = new HashMap<String, String>();
		m.put("cellId", cellId);
		for (int i = 0; i < kv.length; i += 2) {
			m.put(kv[i], kv[i + 1]);
		}
		return m;
	}

	/** Column c of rows 2.. with the level of each row: "level:text,...". */
	private static String rows(CalcCellSet cs, int c) {
		StringBuilder sb = new StringBuilder();
		for (int r = 2; r <= cs.getRowCount(); r++) {
			sb.append(r > 2 ? "," : "").append(cs.getRowLevel(r)).append(':').append(CalcCellSet.text(cs.getCalcCell(r, c).getValue(false)));
		}
		return sb.toString();
	}

	@Test
	public void sortIsNumericAndStable() {
		// 9 and 9.0 compare as equal numbers and keep their order, q before s, both ways; the null
		// row r goes first ascending and last descending.
		CalcCellSet cs = table(new Object[][] { { 10, "p" }, { 9, "q" }, { null, "r" }, { 9.0, "s" } });
		run(cs, 9, at("A2", "order", "a"));
		assertEquals("1:r,1:q,1:s,1:p", rows(cs, 2));
		run(cs, 9, at("A2", "order", "d"));
		assertEquals("1:p,1:q,1:s,1:r", rows(cs, 2));
	}

	@Test
	public void groupNestsLevelsAndDegroupRemovesOne() {
		CalcCellSet cs = table(new Object[][] { { "x", "a", 1 }, { "y", "b", 2 }, { "x", "b", 3 }, { "x", "a", 4 } });
		run(cs, 13, at("A2"));
		// Grouping on column A puts a level-2 row above each run of equal keys, x before y,
		// totalling column C: 1 + 3 + 4 = 8, then 2.
		assertEquals("2:8,1:1,1:3,1:4,2:2,1:2", rows(cs, 3));
		run(cs, 13, at("B3"));
		// Grouping again on B nests inside: x splits into a (1 + 4 = 5) and b (3), the inner total
		// rows leave column A empty, and the outer ones rise to level 3.
		assertEquals("3:x,2:,1:x,1:x,2:,1:x,3:y,2:,1:y", rows(cs, 1));
		assertEquals("3:8,2:5,1:1,1:4,2:3,1:3,3:2,2:2,1:2", rows(cs, 3));
		run(cs, 6, "3");
		boolean[] vis = cs.getVisibles();
		// With "3", indexes 2 and 8, where the level-3 rows stand, stay visible while the level-2
		// rows after them are hidden.
		assertTrue(vis[2] && !vis[3] && vis[8] && !vis[9]);
		run(cs, 15, at("A2"));
		// Removing one grouping drops the outer level; removing the second leaves only data rows,
		// still in grouped order 1, 4, 3, 2.
		assertEquals("2:5,1:1,1:4,2:3,1:3,2:2,1:2", rows(cs, 3));
		run(cs, 15, at("A3"));
		assertEquals("1:1,1:4,1:3,1:2", rows(cs, 3));
	}

	@Test
	public void filterKeepsEqualDataRows() {
		CalcCellSet cs = table(new Object[][] { { "x", 1 }, { "y", 2 }, { "x", 3 } });
		run(cs, 13, at("A2"));
		// A3 is the first x data row after grouping; only data rows equal to it remain, and the
		// total rows are gone.
		run(cs, 11, at("A3"));
		assertEquals("1:1,1:3", rows(cs, 2));
	}

	@Test
	public void expressionsNameCells() throws Exception {
		CalcCellSet cs = table(new Object[][] { { 2, null } });
		HashMap<String, Object> attrs = new HashMap<String, Object>(Map.of("t", cs));
		// The faked session answers getAttribute with the table, so the action finds "t" through
		// it.
		HttpSession s = WebEsCalcServletTest.fake(HttpSession.class, Map.of("getAttribute", a -> attrs.get(a[0])));
		UndoManager um = new UndoManager();
		GexAction ga = new GexAction(s, "t");
		ga.setType((byte) 2);
		ga.setValue(at("B2", "exp", "A2 * 10 + 1"));
		um.doing(ga);
		assertEquals(21, ((Number) cs.getCalcCell(2, 2).getValue(false)).doubleValue(), 0);
		ga = new GexAction(s, "t");
		ga.setType((byte) 2);
		ga.setValue(at("A2", "exp", "B2 +"));
		try {
			um.doing(ga);
			fail();
		} catch (Exception e) {
			// The malformed expression throws and leaves A2 with no expression.
			assertNull(cs.getCalcCell(2, 1).getExpression());
		}
		ga = new GexAction(s, "t");
		ga.setType((byte) 1);
		ga.setValue(at("A2", "value", "3"));
		um.doing(ga);
		// Setting A2 to 3 recomputes B2 to 3 * 10 + 1 = 31.
		assertEquals("31", CalcCellSet.text(cs.getCalcCell(2, 2).getValue(false)));
	}

	@Test
	public void expressionsComputeAfterWhatTheyNameOnEveryAction() {
		CalcCellSet cs = table(new Object[][] { { 10, null }, { 1, null }, { 5, null } });
		run(cs, 2, at("B2", "exp", "A2 * 2"));
		run(cs, 2, at("B4", "exp", "A4"));
		run(cs, 2, at("B3", "exp", "B4 + 1"));
		run(cs, 2, at("B4", "exp", "A4 * 40"));
		// B3 was set while B4 still read A4, yet it shows 201 = 200 + 1, because B4 is computed
		// before B3, which names it.
		assertEquals("1:20,1:201,1:200", rows(cs, 2));
		run(cs, 9, at("A2", "order", "a"));
		// Sorting on A moves each B expression with its row, text unchanged: row 2 holds B4 + 1,
		// row 3 A4 * 40, row 4 A2 * 2, giving 2, 400, then 3.
		assertEquals("1:3,1:400,1:2", rows(cs, 2));
		try {
			// B2 now reads B4, so B4 = B2 would make the two name each other; the exception names
			// B2.
			run(cs, 2, at("B4", "exp", "B2"));
			fail();
		} catch (RQException e) {
			assertTrue(e.getMessage().contains("B2"));
		}
	}

	@Test
	public void referencesFollowTheirColumns() {
		CalcCellSet cs = table(new Object[][] { { 2, null }, { 3, null } });
		run(cs, 2, at("B2", "exp", "A2 * A3 + size('A2')"));
		run(cs, 19, at("A2"));
		// References shift one column right with the data, while the quoted 'A2' inside size()
		// stays as text.
		assertEquals("B2 * B3 + size('A2')", cs.getCalcCell(2, 3).getExpression());
		run(cs, 1, at("B3", "value", "4"));
		// C2 is 2 * 4 + size('A2') = 10, so size('A2') adds 2; C3 is empty.
		assertEquals("1:10,1:", rows(cs, 3));
		run(cs, 30, at("A2", "colno", "3"));
		run(cs, 21, at("A2"));
		assertEquals("B2 * B3 + size('A2')", cs.getCalcCell(2, 1).getExpression());
		assertEquals("1:10,1:", rows(cs, 1));
	}
}
