package com.brirotec.ide.common;

import javax.swing.DefaultListModel;

/**
 * The list of data sources the IDE knows.
 */
public class DataSourceListModel extends DefaultListModel<Object> {
	private static final long serialVersionUID = 1L;
}
