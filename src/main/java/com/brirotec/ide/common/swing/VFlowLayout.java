package com.brirotec.ide.common.swing;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * Lays the visible components out top down, each at its preferred height and all as wide as the
 * widest.
 */
public class VFlowLayout implements LayoutManager {
	/** Alignment: the components start at the top. */
	public static final int TOP = 0;
	/** Alignment: the components are centred vertically. */
	public static final int MIDDLE = 1;
	/** Alignment: the components end at the bottom. */
	public static final int BOTTOM = 2;

	private int align;
	private int gap = 5;

	public VFlowLayout() {
		this(TOP);
	}

	public VFlowLayout(int align) {
		this.align = align;
	}

	public void addLayoutComponent(String name, Component c) {
	}

	public void removeLayoutComponent(Component c) {
	}

	public Dimension preferredLayoutSize(Container parent) {
		Insets in = parent.getInsets();
		int w = 0, h = 0;
		for (Component c : parent.getComponents()) {
			if (c.isVisible()) {
				Dimension d = c.getPreferredSize();
				w = Math.max(w, d.width);
				h += d.height + gap;
			}
		}
		return new Dimension(w + in.left + in.right + 2 * gap, h + gap + in.top + in.bottom);
	}

	public Dimension minimumLayoutSize(Container parent) {
		return preferredLayoutSize(parent);
	}

	public void layoutContainer(Container parent) {
		Insets in = parent.getInsets();
		Dimension pref = preferredLayoutSize(parent);
		int free = parent.getHeight() - pref.height;
		int y = in.top + gap + (align == MIDDLE ? free / 2 : align == BOTTOM ? free : 0);
		int w = pref.width - in.left - in.right - 2 * gap;
		for (Component c : parent.getComponents()) {
			if (c.isVisible()) {
				int h = c.getPreferredSize().height;
				c.setBounds(in.left + gap, y, w, h);
				y += h + gap;
			}
		}
	}
}
