package com.brirotec.web.view.escalc;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

import javax.servlet.http.HttpSession;

/**
 * The actions recorded in a session, to save to a file and to replay on a calc table.
 */
public class RecordActions implements Serializable {
	private static final long serialVersionUID = 1L;

	private ArrayList<GexAction> actions = new ArrayList<GexAction>();

	public int size() { return actions.size(); }

	void add(GexAction ga) { actions.add(ga); }

	/** Writes the actions to a file. */
	public static void save(String fileName, RecordActions ra) throws Exception {
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(fileName))) {
			out.writeObject(ra);
		}
	}

	/** Reads actions written by save. */
	public static RecordActions open(String fileName) throws Exception {
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(fileName))) {
			return (RecordActions) in.readObject();
		}
	}

	/** Does the actions again, in order, on the session's table of the key; each can be undone. */
	public void excute(HttpSession session, String gexKey) throws Exception {
		UndoManager um = WebEsCalcServlet.getUndoManager(session, gexKey);
		for (GexAction ga : actions.toArray(new GexAction[0])) {
			um.doing(ga.copyFor(session, gexKey));
		}
	}
}
