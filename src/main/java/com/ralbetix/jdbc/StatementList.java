package com.ralbetix.jdbc;

import java.util.ArrayList;

/**
 * The statements of a connection.
 */
public class StatementList extends ArrayList<InternalCStatement> {
	private static final long serialVersionUID = 1L;

	public int count() { return size(); }
}
