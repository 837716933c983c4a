package com.brirotec.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import com.brirotec.cellset.datacalc.CalcCellSet;

/**
 * Reads and writes calc table (.gex) files, which hold a CalcCellSet in Java serialization.
 */
public class CellSetUtil {
	/**
	 * Reads a calc table.
	 * @param psw password; unused, as the files are not encrypted
	 */
	public static CalcCellSet readCalcCellSet(String path, String psw) throws Exception {
		try (ObjectInputStream in = new ObjectInputStream(new BufferedInputStream(new FileInputStream(path)))) {
			return (CalcCellSet) in.readObject();
		}
	}

	/** Writes a calc table. */
	public static void writeCalcCellSet(String path, CalcCellSet cs) throws Exception {
		try (ObjectOutputStream out = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(path)))) {
			out.writeObject(cs);
		}
	}
}
