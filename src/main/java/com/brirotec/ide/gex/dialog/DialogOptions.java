/*
 * Modal dialog for viewing and editing global IDE settings, which live mostly in static
 * ConfigOptions fields, plus the logger level and the license stored in GV.config. The constructor
 * must run initComponents first, because it creates fontNameBox, the titled borders and both tabs,
 * and fills every combo box. Only then can loadOptions select values and refreshTexts rename the
 * borders and tabs. OK copies every widget back through saveOptions, persists the result, then
 * checks the license field; if the license fails, it restores the previous license and keeps the
 * dialog open on the file tab. Cancel and window closing only record the window size and dispose,
 * so nothing is written.
 */
package com.brirotec.ide.gex.dialog;

import com.brirotec.common.Logger;
import com.brirotec.common.MessageManager;
import com.brirotec.common.StringUtils;
import com.brirotec.dm.Sequence;
import com.brirotec.ide.common.AppFrame;
import com.brirotec.ide.common.ConfigOptions;
import com.brirotec.ide.common.ConfigUtilIde;
import com.brirotec.ide.common.GC;
import com.brirotec.ide.common.GM;
import com.brirotec.ide.common.GV;
import com.brirotec.ide.common.LookAndFeelManager;
import com.brirotec.ide.common.resources.IdeCommonMessage;
import com.brirotec.ide.common.swing.JComboBoxEx;
import com.brirotec.ide.common.swing.VFlowLayout;
import com.brirotec.ide.gex.GMGex;
import com.brirotec.ide.gex.GVGex;
import com.brirotec.ide.gex.resources.IdeGexMessage;
import com.brirotec.ide.manager.DialogScanLicense;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

/**
 * 系统全局选项对话框类
 *
 */
public class DialogOptions extends JDialog {
	private JPanel buttonPanel = new JPanel();
	private JButton okButton = new JButton();
	private JButton cancelButton = new JButton();
	private JComboBoxEx lookAndFeelBox = new JComboBoxEx();
	private JCheckBox autoBackupCheck = new JCheckBox();
	private JLabel logFileLabel = new JLabel();
	private JTextField logFileField = new JTextField();
	private JTabbedPane tabbedPane = new JTabbedPane();
	private JPanel filePanel = new JPanel();
	/**
	 * The connection timeout spinner accepts whole seconds from 1 to 120 and starts at 10 until
	 * loadOptions replaces the value.
	 */
	private JSpinner connectTimeoutSpinner = new JSpinner(new SpinnerNumberModel(10, 1, 120, 1));//连接超时时间
	/**
	 * The font size runs from 1 to 36. That range is why saveOptions can narrow the value with
	 * shortValue without losing anything.
	 */
	private JSpinner fontSizeSpinner = new JSpinner(new SpinnerNumberModel(12, 1, 36, 1));//字体大小
	private JCheckBox logExceptionCheck = new JCheckBox();
	private JLabel timeoutLabel = new JLabel();
	private JLabel secondLabel = new JLabel();
	private JCheckBox ideConsoleCheck = new JCheckBox();
	private JCheckBox autoOpenCheck = new JCheckBox();
	private JCheckBox autoOpenSpaceCheck = new JCheckBox();
	private JLabel dfxPathLabel = new JLabel();
	private JTextField pathField = new JTextField();
	private JButton selectPathButton = new JButton();
	private JButton selectLogButton = new JButton();
	private JLabel licenseFileLabel = new JLabel();
	private JTextField licenseField = new JTextField();
	private JButton setLicenseButton = new JButton();
	private JLabel attentionLabel = new JLabel();
	private JLabel lnfLabel = new JLabel();
	private VFlowLayout buttonLayout = new VFlowLayout();
	private JPanel generalPanel = new JPanel(); //常规选项面板
	private JPanel testPanel = new JPanel(); //测试用选项面板
	private GridBagLayout fileLayout = new GridBagLayout();
	private JCheckBox windowSizeCheck = new JCheckBox();
	private JCheckBox dispOutCellCheck = new JCheckBox();
	private JCheckBox multiLineCheck = new JCheckBox();
	private JCheckBox autoSizeRowCheck = new JCheckBox();
	private JCheckBox useUndoCheck = new JCheckBox();
	private JPanel expTypePanel = new JPanel();
	private JRadioButton rowExpRadio = new JRadioButton();
	private JRadioButton freeExpRadio = new JRadioButton();
	private ButtonGroup expTypeGroup = new ButtonGroup();
	private JPanel mainPanel = new JPanel();

	private JPanel checkPanel = new JPanel();
	/**
	 * initComponents sets this grid to 6 rows and 2 columns. With the 10 check boxes added there,
	 * GridLayout places them two per row, so they fill 5 rows and leave the sixth row empty.
	 */
	private GridLayout checkLayout = new GridLayout();
	private JLabel logLevelLabel = new JLabel();
	private JComboBoxEx logLevelBox = new JComboBoxEx();
	private JCheckBox autoCalcCheck = new JCheckBox();
	private JCheckBox autoClearCheck = new JCheckBox();
	private JCheckBox drawFlagCheck = new JCheckBox();
	private JCheckBox skapDataCheck = new JCheckBox();
	private JCheckBox cellEditableCheck = new JCheckBox();

	/**
	 * Field initializers run in textual order, so this must stay declared above localeLabel, whose
	 * initializer calls msg.getMessage; otherwise msg would still be null there.
	 */
	private MessageManager msg = IdeCommonMessage.get();

	/**
	 * Order matters here. Components are built first, then stored values are loaded, then the
	 * privilege rule may force skapDataCheck back on over the loaded value. The size, default
	 * buttons and localized texts are applied last.
	 */
	public DialogOptions() {
		super(GV.appFrame, "选项", true);
		try {
			initComponents();
			loadOptions();
			onSkapDataClicked(null);
			// The dialog is 640 pixels wide when GC.LANGUAGE is 0 and 700 pixels for any other
			// value; the height is always 380.
			setSize(GC.LANGUAGE == 0 ? 640 : 700, 380);
			
			GM.setDialogDefaultButton(this, okButton, cancelButton);
			refreshTexts();

			testPanel.setVisible(GMGex.isTestVersion());
		} catch (Exception ex) {
			GM.showException(ex);
		}
	}

	/**
	 * Overwrites the Chinese placeholder texts set in initComponents with texts from the message
	 * resources. Its setTitleAt calls need both tabs to exist already, and the two border titles
	 * need their borders created.
	 */
	void refreshTexts() {
		setTitle(msg.getMessage("dialogoptions.title"));
		okButton.setText(msg.getMessage("button.ok"));
		cancelButton.setText(msg.getMessage("button.cancel"));
		ideConsoleCheck.setText(msg.getMessage("dialogoptions.ideconsole"));
		autoOpenCheck.setText(msg.getMessage("dialogoptions.autoopen"));
		autoOpenSpaceCheck.setText(msg.getMessage("dialogoptions.autoopenspace"));
		autoBackupCheck.setText(msg.getMessage("dialogoptions.autobackup"));//保存时自动备份（加文件后缀.BAK）
		logExceptionCheck.setText(msg.getMessage("dialogoptions.logexception"));
		windowSizeCheck.setText(msg.getMessage("dialogoptions.windowsize"));
		lnfLabel.setText(msg.getMessage("dialogoptions.applnf"));
		timeoutLabel.setText(msg.getMessage("dialogoptions.timeoutnum"));
		secondLabel.setText(msg.getMessage("dialogoptions.second"));
		attentionLabel.setText(msg.getMessage("dialogoptions.attention"));
		logLevelLabel.setText(msg.getMessage("dialogoptions.loglevel"));
		dispOutCellCheck.setText(msg.getMessage("dialogoptions.dispoutcell"));
		autoSizeRowCheck.setText(msg.getMessage("dialogoptions.autosizerowheight"));
		// This one text comes from IdeGexMessage instead of the common msg bundle.
		useUndoCheck.setText(IdeGexMessage.get().getMessage("dialogoptions.useundo"));
		expEditTitledBorder.setTitle(msg.getMessage("dialogoptions.expedittype"));
		logFileLabel.setText(msg.getMessage("dialogoptions.logfile"));
		licenseFileLabel.setText(msg.getMessage("dialogoptions.licensefilename"));
		dfxPathLabel.setText(msg.getMessage("dialogoptions.dfxpath"));
		configFileTitledBorder.setTitle(msg.getMessage("dialogoptions.configfilename"));
		selectPathButton.setText(msg.getMessage("dialogoptions.select"));
		selectLogButton.setText(msg.getMessage("dialogoptions.select"));
		tabbedPane.setTitleAt(0, msg.getMessage("dialogoptions.panel0"));
		tabbedPane.setTitleAt(1, msg.getMessage("dialogoptions.panel1"));
		multiLineCheck.setText(msg.getMessage("dialogoptions.multiline"));
		freeExpRadio.setText(msg.getMessage("dialogoptions.freeexp"));
		rowExpRadio.setText(msg.getMessage("dialogoptions.rowexp"));
		setLicenseButton.setText(msg.getMessage("dialogoptions.setlic"));
		dateFormatLabel.setText(msg.getMessage("dialogoptions.date"));
		timeFormatLabel.setText(msg.getMessage("dialogoptions.time"));
		dateTimeFormatLabel.setText(msg.getMessage("dialogoptions.datetime"));
		autoCalcCheck.setText(msg.getMessage("dialogoptions.autocalc"));
		autoClearCheck.setText(msg.getMessage("dialogoptions.autoclearvalue"));
		drawFlagCheck.setText(msg.getMessage("dialogoptions.drawflag"));
		skapDataCheck.setText(msg.getMessage("dialogoptions.skapdata"));
		cellEditableCheck.setText(msg.getMessage("dialogoptions.celleditable"));
		dbrcLabel.setText(msg.getMessage("dialogoptions.dbrc"));
	}

	/**
	 * Copies every widget into the global settings, then persists them. An exception from
	 * ConfigOptions.save propagates to onOk. An exception from ConfigUtilIde.writeConfig is only
	 * shown, and the method still returns true.
	 */
	private boolean saveOptions() throws Throwable{
		ConfigOptions.bIdeConsole = new Boolean(ideConsoleCheck.isSelected());
		ConfigOptions.bAutoOpen = new Boolean(autoOpenCheck.isSelected());
		ConfigOptions.bAutoBackup = new Boolean(autoBackupCheck.isSelected());
		ConfigOptions.bLogException = new Boolean(logExceptionCheck.isSelected());
		ConfigOptions.bWindowSize = new Boolean(windowSizeCheck.isSelected());
		
		// For these combo boxes, x_getSelectedItem yields the code list passed to x_setData, not
		// the display text. So this reads the look-and-feel code as a Byte.
		ConfigOptions.iLookAndFeel = (Byte)lookAndFeelBox.x_getSelectedItem();
		ConfigOptions.iConnectTimeout = ((Integer)connectTimeoutSpinner.getValue()).intValue();
		ConfigOptions.iFontSize = ((Integer)fontSizeSpinner.getValue()).shortValue();
		// The log level is applied to Logger immediately instead of being stored in ConfigOptions.
		// It works because logLevelBox uses the same list for codes and display texts.
		Logger.setLevel((String)(logLevelBox.x_getSelectedItem()));
		ConfigOptions.bDispOutCell = new Boolean(dispOutCellCheck.isSelected());
		ConfigOptions.bMultiLineExpEditor = new Boolean(multiLineCheck.isSelected());
		ConfigOptions.bAutoSizeRowHeight = new Boolean(autoSizeRowCheck.isSelected());
		ConfigOptions.bUseUndo = new Boolean(useUndoCheck.isSelected());

		ConfigOptions.sLogFileName = logFileField.getText();

		// The license path goes into GV.config here, before it is validated. onOk captures the old
		// value first so verifyLicense can put it back.
		GV.config.setRalbetixLicense(licenseField.getText());
		ConfigOptions.sPaths = pathField.getText();
		// These format and charset boxes are editable, so the saved string may be text the user
		// typed rather than one of the listed entries.
		ConfigOptions.sDateFormat = (String) dateFormatBox.getSelectedItem();
		ConfigOptions.sTimeFormat = (String) timeFormatBox.getSelectedItem();
		ConfigOptions.sDateTimeFormat = (String) dateTimeFormatBox.getSelectedItem();
		ConfigOptions.sDefCharsetName = (String) defCharsetBox.getSelectedItem();
		ConfigOptions.bAutoCalc = new Boolean(autoCalcCheck.isSelected());
		ConfigOptions.bAutoClearValue = new Boolean(autoClearCheck.isSelected());
		ConfigOptions.bDrawLinkageFlag = new Boolean(drawFlagCheck.isSelected());
		ConfigOptions.bSkapData = new Boolean(skapDataCheck.isSelected());
		ConfigOptions.bCellEditable = new Boolean(cellEditableCheck.isSelected());
		ConfigOptions.sFontName = (String) fontNameBox.getSelectedItem();
		ConfigOptions.iDBRecordCount = ((Integer) (dbRecordCountSpinner.getValue())).intValue();
		
		// If loadOptions forced the locale to code 4 and disabled the box, that forced code is
		// what gets saved here.
		ConfigOptions.iLocale = (Byte)localeBox.x_getSelectedItem();
		
		ConfigOptions.save();
		try {
			ConfigUtilIde.writeConfig();
		} catch (Exception ex) {
			GM.showException(ex);
		}
		return true;
	}

	/**
	 * Copies the current global settings into the widgets. It depends on initComponents having
	 * already filled the combo boxes and created fontNameBox.
	 */
	private void loadOptions() {
		ideConsoleCheck.setSelected(ConfigOptions.bIdeConsole.booleanValue());
		autoOpenCheck.setSelected(ConfigOptions.bAutoOpen.booleanValue());
		autoBackupCheck.setSelected(ConfigOptions.bAutoBackup.booleanValue());
		logExceptionCheck.setSelected(ConfigOptions.bLogException.booleanValue());
		windowSizeCheck.setSelected(ConfigOptions.bWindowSize.booleanValue());
		dispOutCellCheck.setSelected(ConfigOptions.bDispOutCell.booleanValue());
		multiLineCheck.setSelected(ConfigOptions.bMultiLineExpEditor.booleanValue());
		autoSizeRowCheck.setSelected(ConfigOptions.bAutoSizeRowHeight.booleanValue());
		useUndoCheck.setSelected(ConfigOptions.bUseUndo.booleanValue());

		// Overrides the DEBUG preselection made in initComponents with the logger's current level
		// name.
		logLevelBox.x_setSelectedCodeItem(Logger.getLevelName(Logger.getLevel()));

		// Raising settingLnf around this programmatic selection lets onLookAndFeelChanged ignore
		// the action event it fires.
		settingLnf = true;
		// The stored code is first filtered through LookAndFeelManager.getValidLookAndFeel.
		// Whatever the box ends up showing is what saveOptions writes back on OK.
		lookAndFeelBox.x_setSelectedCodeItem(
				LookAndFeelManager.getValidLookAndFeel(ConfigOptions.iLookAndFeel));
		settingLnf = false;

		connectTimeoutSpinner.setValue(ConfigOptions.iConnectTimeout);
		fontSizeSpinner.setValue(new Integer(ConfigOptions.iFontSize));
		logFileField.setText(ConfigOptions.sLogFileName);

		licenseField.setText(GV.config.getRalbetixLicense());
		pathField.setText(ConfigOptions.sPaths);
		dateFormatBox.setSelectedItem(ConfigOptions.sDateFormat);
		timeFormatBox.setSelectedItem(ConfigOptions.sTimeFormat);
		dateTimeFormatBox.setSelectedItem(ConfigOptions.sDateTimeFormat);
		defCharsetBox.setSelectedItem(ConfigOptions.sDefCharsetName);
		autoCalcCheck.setSelected(ConfigOptions.bAutoCalc.booleanValue());
		autoClearCheck.setSelected(ConfigOptions.bAutoClearValue.booleanValue());
		drawFlagCheck.setSelected(ConfigOptions.bDrawLinkageFlag.booleanValue());
		skapDataCheck.setSelected(ConfigOptions.bSkapData.booleanValue());
		cellEditableCheck.setSelected(ConfigOptions.bCellEditable);
		fontNameBox.setSelectedItem(ConfigOptions.sFontName);
		dbRecordCountSpinner.setValue(ConfigOptions.iDBRecordCount);
		
		// Locale selection follows a fixed precedence. A stored iLocale wins; otherwise
		// GC.LANGUAGE 0 selects code 0 and any other language selects code 4.
		if (ConfigOptions.iLocale != null) { // 配置文件的语言优先
			localeBox.x_setSelectedCodeItem(ConfigOptions.iLocale.byteValue());
		}
		else if (GC.LANGUAGE == 0) { // 默认简体中文
			localeBox.x_setSelectedCodeItem(new Byte((byte) 0));
		} else { // 国际英文
			localeBox.x_setSelectedCodeItem(new Byte((byte) 4));
		}

		// This runs after the precedence above and overrides it. For example, a stored iLocale of
		// 0 without Chinese support still shows code 4 in a disabled box, and OK then saves 4.
		if (!GMGex.isChineseSurport()) { // 如果不支持中文，汉字语言变灰
			localeBox.x_setSelectedCodeItem(new Byte((byte) 4));
			localeBox.setEnabled(false);
		}

	}
	/**
	 * The border fields are created in initComponents. refreshTexts later retitles
	 * configFileTitledBorder and expEditTitledBorder.
	 */
	Border configFileBorder;
	TitledBorder configFileTitledBorder;
	Border expEditBorder;
	TitledBorder expEditTitledBorder;
	/**
	 * fontNameBox is left null until initComponents builds it from GM.getFontNames, so loadOptions
	 * and saveOptions must run after that.
	 */
	JComboBox fontNameBox;

	JLabel dateFormatLabel = new JLabel("日期格式");
	JLabel timeFormatLabel = new JLabel("时间格式");
	JLabel dateTimeFormatLabel = new JLabel("日期时间格式");
	JComboBoxEx dateFormatBox = new JComboBoxEx();
	JComboBoxEx timeFormatBox = new JComboBoxEx();
	JComboBoxEx dateTimeFormatBox = new JComboBoxEx();
	JPanel formatPanel = new JPanel();
	GridBagLayout formatLayout = new GridBagLayout();
	JLabel defCharsetLabel = new JLabel();
	JComboBoxEx defCharsetBox = new JComboBoxEx();
	Border envBorder;
	TitledBorder envTitledBorder;
	JLabel dbrcLabel = new JLabel();
	/**
	 * The record-count spinner accepts -1 up to Integer.MAX_VALUE and starts at -1 until
	 * loadOptions sets the stored value.
	 */
	JSpinner dbRecordCountSpinner = new JSpinner(new SpinnerNumberModel(-1, -1, Integer.MAX_VALUE, 1));

	JLabel localeLabel = new JLabel(msg.getMessage("dialogoptions.labellocale"));
	JComboBoxEx localeBox = new JComboBoxEx();
	
	/**
	 * Creates borders and listeners, fills the combo boxes, and arranges two tabs: tab 0 for
	 * general options and tab 1 for files and formats. verifyLicense relies on tab 1 being the
	 * file tab.
	 */
	private void initComponents() throws Exception {
		configFileBorder = BorderFactory.createEtchedBorder(Color.white, new Color(134, 134, 134));
		configFileTitledBorder = new TitledBorder(configFileBorder,"该选项信息所在配置文件名称：");
		expEditBorder = BorderFactory.createEtchedBorder(Color.white, new Color(142, 142, 142));
		expEditTitledBorder = new TitledBorder(expEditBorder,"序表编辑表达式样式");
		envBorder = new EtchedBorder(EtchedBorder.RAISED,Color.white,new Color(142, 142, 142));
		envTitledBorder = new TitledBorder(envBorder,msg.getMessage("dialogoptions.env"));
		autoBackupCheck.setText("保存时自动备份（加文件后缀.BAK）");
		logFileLabel.setForeground(Color.blue);
		logFileLabel.setText("日志文件名称");
		logExceptionCheck.setText("将异常写入日志文件");
		timeoutLabel.setText("连接到数据库时最长等待");
		connectTimeoutSpinner.setBorder(BorderFactory.createLoweredBevelBorder());
		dbRecordCountSpinner.setBorder(BorderFactory.createLoweredBevelBorder());
		fontSizeSpinner.setBorder(BorderFactory.createLoweredBevelBorder());
		ideConsoleCheck.setForeground(Color.blue);
		ideConsoleCheck.setText("接管控制台");
		autoOpenCheck.setForeground(Color.blue);
		autoOpenCheck.setText("自动打开（最近文件）");
		autoOpenSpaceCheck.setForeground(Color.blue);
		autoOpenSpaceCheck.setText("自动打开（最近语义层）");
		dfxPathLabel.setText("应用资源路径");
		pathField.setText("");
		pathField.setToolTipText(msg.getMessage("dialogoptions.pathtip"));
		selectPathButton.setText("选择");
		selectPathButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onSelectPath(e);
			}
		});
		selectLogButton.setText("选择");
		selectLogButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onSelectLogFile(e);
			}
		});
		secondLabel.setText("秒");

		licenseFileLabel.setForeground(Color.blue);
		licenseFileLabel.setRequestFocusEnabled(true);
		licenseFileLabel.setText("授权文件名称");
		attentionLabel.setForeground(new Color(165, 0, 0));
		attentionLabel.setText("注意：选项里面蓝色的选项需要重新启动IDE才能生效。");
		lnfLabel.setForeground(Color.blue);
		lnfLabel.setText("应用程序外观");
		windowSizeCheck.setText("记忆窗口位置大小");
		dispOutCellCheck.setText("内容冲出单元格显示");
		multiLineCheck.setText("多行表达式编辑");
		autoSizeRowCheck.setText("自动调整行高");

		autoCalcCheck.setText("自动计算网格");
		useUndoCheck.setForeground(Color.blue);

		autoClearCheck.setText("清除表达式时自动清除格值");
		expTypePanel.setLayout(new GridBagLayout());
		expTypePanel.setBorder(expEditTitledBorder);
		formatPanel.setLayout(formatLayout);
		defCharsetLabel.setText(msg.getMessage("dialogoptions.defcharset"));
		// The skapDataCheck listener re-applies the privilege rule after each click, so a user
		// without privilege 0 cannot leave it cleared.
		skapDataCheck.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onSkapDataClicked(e);
			}
		});

		expTypeGroup.add(freeExpRadio);
		expTypeGroup.add(rowExpRadio);
		freeExpRadio.setText("自由式");
		rowExpRadio.setText("行式");
		expTypePanel.add(freeExpRadio,GM.getGBC(1,1, true));
		expTypePanel.add(rowExpRadio, GM.getGBC(1, 2, true));
		lookAndFeelBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onLookAndFeelChanged(e);
			}
		});
		Vector lnfCodes = LookAndFeelManager.listLNFCode();
		Vector lnfDisplays = LookAndFeelManager.listLNFDisp();
		// x_setData can fire the box's action listener, so the flag is raised around it just as in
		// loadOptions.
		settingLnf = true;
		lookAndFeelBox.x_setData(lnfCodes, lnfDisplays);
		settingLnf = false;
		checkLayout.setRows(6);
		checkLayout.setColumns(2);
		buttonPanel.setLayout(buttonLayout);
		okButton.setActionCommand("");
		okButton.setText("确定(O)");
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onOk(e);
			}
		});
		okButton.setMnemonic('O');
		cancelButton.setActionCommand("");
		cancelButton.setText("取消(C)");
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onCancel(e);
			}
		});
		cancelButton.setMnemonic('C');
		buttonPanel.add(okButton, null);
		buttonPanel.add(cancelButton,null);
		logLevelLabel.setText("日志级别");
		// Codes and display texts are the same list, so the selected item is the plain level name
		// that Logger.setLevel receives.
		logLevelBox.x_setData(
				ConfigOptions.dispLevels(), ConfigOptions.dispLevels());
		logLevelBox.x_setSelectedCodeItem(Logger.DEBUG);
		// Opens the license scanner seeded with the current field text and type 2. The field
		// changes only when a file is returned, and the new license is checked only when OK is
		// pressed.
		setLicenseButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogScanLicense dsl = new DialogScanLicense(licenseField.getText(), (byte) 2);
				dsl.setVisible(true);
				String newFile = dsl.getSelectedFile();
				if (newFile != null) {
					licenseField.setText(newFile);
				}
			}
		});
		mainPanel.setLayout(new VFlowLayout(0));
		mainPanel.add(checkPanel);
		checkPanel.setLayout(checkLayout);
		checkPanel.add(ideConsoleCheck,null);
		checkPanel.add(autoOpenCheck, null);
		checkPanel.add(autoBackupCheck, null);
		checkPanel.add(logExceptionCheck, null);
		checkPanel.add(dispOutCellCheck,null);
		checkPanel.add(autoSizeRowCheck, null);
		checkPanel.add(drawFlagCheck);
		checkPanel.add(skapDataCheck);
		checkPanel.add(cellEditableCheck);
		checkPanel.add(useUndoCheck);
		
		generalPanel.setLayout(new GridBagLayout());
		generalPanel.add(lnfLabel, GM.getGBC(1, 1));
		generalPanel.add(lookAndFeelBox, GM.getGBC(1, 2, true));
		generalPanel.add(logLevelLabel, GM.getGBC(1, 3));
		generalPanel.add(logLevelBox, GM.getGBC(1, 4, true));
		generalPanel.add(localeLabel, GM.getGBC(2, 1));
		generalPanel.add(localeBox, GM.getGBC(2, 2, true));
		localeLabel.setForeground(Color.blue);

		JLabel labelFontName = new JLabel(msg.getMessage("dialogoptions.fontname"));
		generalPanel.add(labelFontName, GM.getGBC(2, 3));
		labelFontName.setForeground(Color.blue);
		fontNameBox = new JComboBox<String>(GM.getFontNames());
		generalPanel.add(fontNameBox, GM.getGBC(2, 4, true));

		// The expression-style panel with its two radio buttons is laid out but hidden. Neither
		// radio button is read or saved by this dialog.
		expTypePanel.setVisible(false);
		GridBagConstraints gbc = GM.getGBC(7, 1, true);

		gbc.gridwidth = 4;
		generalPanel.add(expTypePanel, gbc);

		mainPanel.add(generalPanel);
		
		JPanel attentionPanel = new JPanel();
		attentionPanel.setLayout(new GridBagLayout());
		attentionPanel.add(attentionLabel, GM.getGBC(1, 1, true));
		mainPanel.add(attentionPanel);

		filePanel.setLayout(fileLayout);

		JPanel panelFileTop = new JPanel();
		panelFileTop.setLayout(new GridBagLayout());
		panelFileTop.add(logFileLabel,GM.getGBC(1, 1));
		panelFileTop.add(logFileField,GM.getGBC(1, 2,true));
		panelFileTop.add(selectLogButton,GM.getGBC(1, 3));
		panelFileTop.add(dfxPathLabel,GM.getGBC(2, 1));
		panelFileTop.add(pathField, GM.getGBC(2, 2, true));
		panelFileTop.add(selectPathButton,GM.getGBC(2, 3));
		panelFileTop.add(licenseFileLabel,GM.getGBC(3, 1));
		panelFileTop.add(licenseField, GM.getGBC(3, 2, true));
		panelFileTop.add(setLicenseButton,GM.getGBC(3, 3));

		filePanel.add(panelFileTop,GM.getGBC(1, 1,true));
		filePanel.add(formatPanel, GM.getGBC(2, 1, true, false));
		filePanel.add(new JPanel(), GM.getGBC(3, 1, false, true));

		dateFormatBox.setListData(GC.dateFormats);
		timeFormatBox.setListData(GC.timeFormats);
		dateTimeFormatBox.setListData(GC.dateTimeFormats);
		dateFormatBox.setEditable(true);
		timeFormatBox.setEditable(true);
		dateTimeFormatBox.setEditable(true);
		formatPanel.add(dateFormatLabel, GM.getGBC(1, 1));
		formatPanel.add(dateFormatBox, GM.getGBC(1, 2, true));
		formatPanel.add(timeFormatLabel, GM.getGBC(1, 3));
		formatPanel.add(timeFormatBox, GM.getGBC(1, 4, true));
		formatPanel.add(dateTimeFormatLabel, GM.getGBC(2, 1));
		formatPanel.add(dateTimeFormatBox, GM.getGBC(2, 2, true));
		formatPanel.add(defCharsetLabel, GM.getGBC(2, 3));
		formatPanel.add(defCharsetBox, GM.getGBC(2, 4, true));
		formatPanel.add(new JPanel(), GM.getGBC(4, 1, false, true));

		Vector code = new Vector();

		try {
			// Collects every charset name the running JVM offers. The same list serves as codes
			// and display texts for defCharsetBox.
			for (Iterator it = Charset.availableCharsets().keySet().iterator(); it.hasNext();) {
				code.add(it.next());
			}
		} catch (Exception e) {
		}

		localeBox.x_setData(GM.getCodeLocale(), GM.getDispLocale());
		defCharsetBox.x_setData(code, code);
		defCharsetBox.setEditable(true);
		tabbedPane.add(mainPanel, "常规");
		tabbedPane.add(filePanel, "文件");
		
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				onWindowClosing(e);
			}
		});
		getContentPane().add(tabbedPane, BorderLayout.CENTER);
		getContentPane().add(buttonPanel, BorderLayout.EAST);
		// Closing does nothing by default, so the window listener added above runs
		// onWindowClosing, which records the size and disposes the dialog.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		setModal(true);
	}

	/**
	 * Discards edits. Only options already saved by an earlier OK whose license check failed stay
	 * in effect.
	 */
	void onCancel(ActionEvent e) {
		GM.setWindowDimension(this);
		dispose();
	}

	/**
	 * Saves all options first and validates the license afterwards. The dialog is disposed only
	 * when the license passes; any exception from saving is shown and leaves the dialog open.
	 */
	void onOk(ActionEvent e) {
		try {
			// The old license is read before saveOptions overwrites GV.config with the field text.
			// That way a failed check can restore it.
			String oldLic = null;
			if (GV.config != null) {
				oldLic = GV.config.getRalbetixLicense();
			}
			if (!saveOptions()) {
				return;
			}
			
			if (verifyLicense(oldLic)) {
				GM.setWindowDimension(this);
				dispose();
			}
			
		} catch (Throwable t) {
			GM.showException(t);
		}

	}

	// 检查授权，不正确就恢复OldRalbetixLic
	private boolean verifyLicense(String oldRalbetixLic) {
		// A field that is not a valid string skips the check and returns true, so an empty license
		// field is accepted as it is.
		if (StringUtils.isValidString(licenseField.getText())) {
			try {
				AppFrame.loadLicenseFile(licenseField.getText(), (byte) 2);
				AppFrame.checkLicense((byte) 2);
				
			} catch (Exception ex) {
				ex.printStackTrace();
				// Index 1 is the file tab, which holds the license field, so the user lands on the
				// value to correct.
				tabbedPane.setSelectedIndex(1);
				JOptionPane.showMessageDialog(GV.appFrame,
						IdeCommonMessage.get().getMessage("dialogoptions.errorlic", ex.getMessage()));
				try {
					// 恢复
					if (GV.config != null) {
						GV.config.setRalbetixLicense(oldRalbetixLic);
					}
					// The previous license is re-read with type 2 only when it was a non-empty
					// string. Otherwise config just gets the empty or null value back.
					if (StringUtils.isValidString(oldRalbetixLic)) {
						Sequence.readLicense((byte) 2, oldRalbetixLic);
					}
					try {
						// The configuration is written again so the restored license replaces the
						// rejected one that saveOptions already persisted.
						ConfigUtilIde.writeConfig();
					} catch (Exception ex2) {
						GM.showException(ex2);
					}
				} catch (Throwable ex1) {
					ex1.printStackTrace();
				}
				return false;
			}
		}
		return true;
	}

	void onSelectLogFile(ActionEvent e) {
		// The field gets the absolute path of the chosen file; a null result, such as a cancelled
		// selection, leaves it unchanged.
		File f = GM.dialogSelectFile("log");
		if (f != null) {
			logFileField.setText(f.getAbsolutePath());
		}
	}

	/**
	 * Appends the chosen directory to the semicolon-separated path list. For example, "/data/a"
	 * plus "/data/b" gives "/data/a;/data/b", and "/data/a;" gets no second separator. An empty
	 * old value is replaced by the new directory alone, and an invalid selection changes nothing.
	 */
	void onSelectPath(ActionEvent e) {
		String newPath = GM.dialogSelectDirectory(GV.lastDirectory);
		if (StringUtils.isValidString(newPath)) {
			String oldPath = pathField.getText();
			if (StringUtils.isValidString(oldPath)) {
				if (!oldPath.endsWith(";"))
					oldPath += ";";
				newPath = oldPath + newPath;
			}
			pathField.setText(newPath);
		}

	}

	/**
	 * Behaves like Cancel: the window size is recorded and nothing is saved.
	 */
	void onWindowClosing(WindowEvent e) {
		GM.setWindowDimension(this);
		dispose();
	}

	/**
	 * Opens the log folder through cmd and explorer.exe only when GM.getOperationSytem() returns
	 * 0; any other value does nothing.
	 */
	void onOpenLogFolder(ActionEvent e) {
		if (GM.getOperationSytem() == 0) {
			try {
				Runtime.getRuntime().exec("cmd /C start explorer.exe " + GM.getAbsolutePath("log"));
			} catch (Exception x) {
				GM.showException(x);
			}
		}
	}

	/**
	 * True only while code selects or fills lookAndFeelBox, so onLookAndFeelChanged can tell those
	 * events from user choices.
	 */
	private boolean settingLnf = false;

	void onLookAndFeelChanged(ActionEvent e) {
		if (settingLnf) {
			return;
		}
	}
	/**
	 * When a gex editor is open and its current privilege is anything other than 0, the check box
	 * is forced back on. The event argument is not used, which is why the constructor can call
	 * this with null.
	 */
	void onSkapDataClicked(ActionEvent e) {
			if (GVGex.gexEditor != null &&
					(GVGex.gexEditor.getComponent().gex.getCurrentPrivilege( ) != 0)) {
				skapDataCheck.setSelected(true);
			}
	}
}
