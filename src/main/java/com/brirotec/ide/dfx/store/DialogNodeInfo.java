package com.brirotec.ide.dfx.store;

import com.brirotec.common.MessageManager;
import com.brirotec.ide.common.GV;
import com.brirotec.ide.common.resources.IdeCommonMessage;
import com.brirotec.ide.dfx.resources.IdeDfxMessage;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Asks for the host and port of a unit; OK refuses an empty host, a bad port and a unit that is
 * already in the list.
 */
public class DialogNodeInfo extends JDialog {
	private static final long serialVersionUID = 1L;

	private MessageManager mm = IdeDfxMessage.get();
	private JTextField jTFHost = new JTextField(15);
	private JTextField jTFPort = new JTextField(6);
	private List<NodeInfo> existNodes;
	private int option = JOptionPane.CANCEL_OPTION;

	public DialogNodeInfo() {
		super(GV.appFrame, IdeDfxMessage.get().getMessage("dialognodeinfo.title"), true);
		MessageManager cm = IdeCommonMessage.get();
		JPanel fields = new JPanel(new GridLayout(2, 2, 5, 5));
		fields.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		fields.add(new JLabel(mm.getMessage("dialognodeinfo.host")));
		fields.add(jTFHost);
		fields.add(new JLabel(mm.getMessage("dialognodeinfo.port")));
		fields.add(jTFPort);
		JButton jBOK = new JButton(cm.getMessage("button.ok"));
		JButton jBCancel = new JButton(cm.getMessage("button.cancel"));
		jBOK.addActionListener(e -> {
			String error = checkInput();
			if (error != null) {
				JOptionPane.showMessageDialog(this, error);
				return;
			}
			option = JOptionPane.OK_OPTION;
			dispose();
		});
		jBCancel.addActionListener(e -> dispose());
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(jBOK);
		buttons.add(jBCancel);
		getContentPane().add(fields, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		getRootPane().setDefaultButton(jBOK);
		pack();
		setLocationRelativeTo(GV.appFrame);
	}

	/** The units the entered one must differ from; may be null. */
	public void setExistNodes(List<NodeInfo> nodes) {
		existNodes = nodes;
	}

	public void setNodeInfo(String host, int port) {
		jTFHost.setText(host);
		jTFPort.setText(String.valueOf(port));
	}

	/** The message refusing the entered unit, or null when it is good. */
	String checkInput() {
		if (getHost().isEmpty()) return mm.getMessage("dialognodeinfo.emptyhost");
		if (getPort() < 1 || getPort() > 65535) return mm.getMessage("dialognodeinfo.badport");
		NodeInfo ni = new NodeInfo(getHost(), getPort());
		if (existNodes != null && existNodes.contains(ni)) return mm.getMessage("dialognodeinfo.exists", ni);
		return null;
	}

	public int getOption() {
		return option;
	}

	public String getHost() {
		return jTFHost.getText().trim();
	}

	/** The entered port, or -1 when it is not a number. */
	public int getPort() {
		try {
			return Integer.parseInt(jTFPort.getText().trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}
}
