package com.brirotec.web.view.escalc;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Does the actions on a calc table and steps back and forth through those that change it.
 */
public class UndoManager implements Serializable {
	private static final long serialVersionUID = 1L;

	private ArrayList<GexAction> undos = new ArrayList<GexAction>();
	private ArrayList<GexAction> redos = new ArrayList<GexAction>();

	/** Does the action; one that changes the table can then be undone. */
	public void doing(GexAction ga) throws Exception {
		ga.execute();
		if (ga.changes()) {
			undos.add(ga);
			redos.clear();
		}
	}

	/** Undoes the last action done and returns it, or null when there is none. */
	public GexAction undo() throws Exception {
		if (undos.isEmpty()) {
			return null;
		}
		GexAction ga = undos.remove(undos.size() - 1);
		ga.undo();
		redos.add(ga);
		return ga;
	}

	/** Does again the last action undone and returns it, or null when there is none. */
	public GexAction redo() throws Exception {
		if (redos.isEmpty()) {
			return null;
		}
		GexAction ga = redos.remove(redos.size() - 1);
		ga.redo();
		undos.add(ga);
		return ga;
	}
}
