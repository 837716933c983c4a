/*
 * Shows a dialog over the main window with a scrollable text area and OK and Cancel buttons from
 * the common message bundle. Callers fill it with setText, show it, then read getOption and
 * getText; OK records OK_OPTION and closes, while Cancel or closing the window leaves the option
 * as cancel.
 */
package com.brirotec.ide.common.dialog;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import com.brirotec.common.MessageManager;
import com.brirotec.ide.common.GM;
import com.brirotec.ide.common.GV;
import com.brirotec.ide.common.resources.IdeCommonMessage;
import com.brirotec.ide.common.swing.VFlowLayout;

/**
 * A dialog to edit a text; getOption tells whether OK closed it.
 */
public class DialogInputText extends JDialog {
	private static final long serialVersionUID = 1L;

	private JTextArea textArea = new JTextArea();
	/**
	 * Starts as cancel, so any close other than OK reports cancel.
	 */
	private int option = JOptionPane.CANCEL_OPTION;

	public DialogInputText(boolean modal) {
		super(GV.appFrame, modal);
		MessageManager mm = IdeCommonMessage.get();
		setTitle(mm.getMessage("dialoginputtext.title"));
		JButton ok = new JButton(mm.getMessage("button.ok"));
		JButton cancel = new JButton(mm.getMessage("button.cancel"));
		ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Set before dispose so a caller of a modal dialog sees OK once setVisible
				// returns.
				option = JOptionPane.OK_OPTION;
				dispose();
			}
		});
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		JPanel buttons = new JPanel(new VFlowLayout());
		buttons.add(ok);
		buttons.add(cancel);
		getContentPane().add(new JScrollPane(textArea), BorderLayout.CENTER);
		// The buttons panel sits on the east side, and the text area takes the rest.
		getContentPane().add(buttons, BorderLayout.EAST);
		setSize(400, 250);
		setLocationRelativeTo(GV.appFrame);
		// Enter presses OK and Escape presses Cancel.
		GM.setDialogDefaultButton(this, ok, cancel);
	}

	public void setText(String text) {
		textArea.setText(text);
	}

	public String getText() {
		return textArea.getText();
	}

	public int getOption() {
		return option;
	}
}
