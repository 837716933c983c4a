package com.brirotec.ide.common;

import java.util.Vector;

import javax.swing.UIManager;
import javax.swing.UIManager.LookAndFeelInfo;

/**
 * The installed looks and feels, each coded by its place in the installed list.
 */
public class LookAndFeelManager {
	/** The Byte codes of the installed looks. */
	public static Vector<Byte> listLNFCode() {
		Vector<Byte> v = new Vector<Byte>();
		for (byte i = 0; i < UIManager.getInstalledLookAndFeels().length; i++) {
			v.add(i);
		}
		return v;
	}

	/** The names of the installed looks, in the order of their codes. */
	public static Vector<String> listLNFDisp() {
		Vector<String> v = new Vector<String>();
		for (LookAndFeelInfo i : UIManager.getInstalledLookAndFeels()) {
			v.add(i.getName());
		}
		return v;
	}

	/**
	 * Returns the code when an installed look has it, else the code of the current look (0 when
	 * that is not installed).
	 */
	public static Byte getValidLookAndFeel(Byte code) {
		LookAndFeelInfo[] ls = UIManager.getInstalledLookAndFeels();
		if (code != null && code >= 0 && code < ls.length) {
			return code;
		}
		String cur = UIManager.getLookAndFeel().getClass().getName();
		for (byte i = 0; i < ls.length; i++) {
			if (ls[i].getClassName().equals(cur)) {
				return i;
			}
		}
		return 0;
	}
}
