/*
 * Shows a modal licence-file dialog owned by the application frame, with a text field preset to
 * the current file, a button that fills the field from a file chooser, and OK and Cancel buttons.
 * OK stores the field's text and closes the dialog, while Cancel only closes it, so the stored
 * value stays null. The caller shows the dialog with setVisible(true), which blocks until it is
 * disposed, and then reads getSelectedFile.
 */
package com.brirotec.ide.manager;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import com.brirotec.common.MessageManager;
import com.brirotec.ide.common.GM;
import com.brirotec.ide.common.GV;
import com.brirotec.ide.common.resources.IdeCommonMessage;

/**
 * Modal dialog that picks the licence file of a product.
 */
public class DialogScanLicense extends JDialog {
	private static final long serialVersionUID = 1L;
	private JTextField fileField = new JTextField(30);
	private String selectedFile;

	/**
	 * @param file the current licence file
	 * @param product the product the licence is for
	 */
	public DialogScanLicense(String file, byte product) {
		// Passing true makes the dialog modal, so setVisible(true) does not return until OK or
		// Cancel disposes the dialog.
		super(GV.appFrame, true);
		MessageManager mm = IdeCommonMessage.get();
		setTitle(mm.getMessage("dialogoptions.setlic"));
		fileField.setText(file);
		JButton select = new JButton(mm.getMessage("dialogoptions.select"));
		select.addActionListener(e -> {
			// When the chooser returns null, the field keeps its current text.
			File f = GM.dialogSelectFile("lic");
			if (f != null) {
				fileField.setText(f.getAbsolutePath());
			}
		});
		JButton ok = new JButton(mm.getMessage("button.ok"));
		ok.addActionListener(e -> {
			// The text is taken as typed, with no check that the file exists, so an empty field
			// yields an empty string rather than null.
			selectedFile = fileField.getText();
			dispose();
		});
		JButton cancel = new JButton(mm.getMessage("button.cancel"));
		cancel.addActionListener(e -> dispose());
		JPanel p = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p.add(new JLabel(mm.getMessage("dialogoptions.licensefilename")));
		p.add(fileField);
		p.add(select);
		JPanel b = new JPanel();
		b.add(ok);
		b.add(cancel);
		getContentPane().add(p, BorderLayout.CENTER);
		getContentPane().add(b, BorderLayout.SOUTH);
		GM.setDialogDefaultButton(this, ok, cancel);
		pack();
		setLocationRelativeTo(getOwner());
	}

	/** The file chosen with OK; null when cancelled. */
	public String getSelectedFile() {
		return selectedFile;
	}
}
