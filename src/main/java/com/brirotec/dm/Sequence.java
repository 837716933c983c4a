package com.brirotec.dm;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;

import com.brirotec.common.RQException;
import com.brirotec.resources.EngineMessage;

/**
 * An ordered list of members, and the licence checks of the products.
 * <p>
 * The licence methods stand in for the maker's licence check, which is not part of this program:
 * no licence can be verified here, so every licence is refused. readLicense always throws, no
 * function point is granted, and the limits, expiration and IP range of a licence cannot be read.
 */
public class Sequence implements Serializable {
	private static final long serialVersionUID = 1L;

	protected ArrayList<Object> mems = new ArrayList<Object>();

	/** The number of members. */
	public int length() { return mems.size(); }

	/** Returns member i, counted from 1. */
	public Object get(int i) { return mems.get(i - 1); }

	public void add(Object o) { mems.add(o); }

	/** The structure of the members; null for a plain sequence. */
	public DataStruct dataStruct() { return null; }

	/**
	 * Reads the licence of a product and refuses it.
	 * @throws RQException always: no licence can be verified
	 */
	public static void readLicense(byte product, InputStream in) {
		throw new RQException(EngineMessage.get().getMessage("license.refused", product));
	}

	/** Reads the licence file of a product and refuses it. */
	public static void readLicense(byte product, String file) throws Exception {
		try (InputStream in = new FileInputStream(file)) {
			readLicense(product, in);
		}
	}

	/** Checks the expiration of the product's licence; throws, as none is accepted. */
	public static void checkExpiration(byte product) {
		throw new RQException(EngineMessage.get().getMessage("license.none", product));
	}

	/** Whether the product's licence grants the function point; none is. */
	public static boolean getFunctionPoint(byte product, int point) {
		return false;
	}

	/** The parallel limit of the product's licence; throws, as none is accepted. */
	public static int getLimit1(byte product) {
		throw new RQException(EngineMessage.get().getMessage("license.none", product));
	}

	/** The IP range of the product's licence; throws, as none is accepted. */
	public static String getIPRange(byte product) {
		throw new RQException(EngineMessage.get().getMessage("license.none", product));
	}
}
