/*
 * Shows a modal two-tab dialog that edits the general runtime options and the parallel unit setup,
 * then writes both back. The constructor builds the widgets and then loadValues fills them:
 * general options come from brirotecConfig.xml into the shared GV.config, and unit data comes from
 * unit.xml through loadUnitConfig. openConfigStream finds both files. On OK, verifyInput checks
 * the tables, and saveValues pushes values into the static ConfigOptions, then into GV.config, and
 * writes it. It then builds a fresh UnitConfig from the tables and writes that too. The two
 * parallel-count spinners are capped by Sequence.getLimit1, and listeners keep the callx count at
 * or below the node count.
 */
package com.brirotec.ide.dfx.dialog;

import com.brirotec.app.config.ConfigUtil;
import com.brirotec.app.config.BrirotecConfig;
import com.brirotec.common.Logger;
import com.brirotec.common.MessageManager;
import com.brirotec.common.StringUtils;
import com.brirotec.dm.Env;
import com.brirotec.dm.LocalFile;
import com.brirotec.dm.Sequence;
import com.brirotec.ide.common.ConfigOptions;
import com.brirotec.ide.common.ConfigUtilIde;
import com.brirotec.ide.common.DataSourceListModel;
import com.brirotec.ide.common.GC;
import com.brirotec.ide.common.GM;
import com.brirotec.ide.common.GV;
import com.brirotec.ide.common.UnitConfig;
import com.brirotec.ide.common.dialog.DialogInputText;
import com.brirotec.ide.common.resources.IdeCommonMessage;
import com.brirotec.ide.common.swing.JComboBoxEx;
import com.brirotec.ide.common.swing.JTableEx;
import com.brirotec.ide.common.swing.VFlowLayout;
import com.brirotec.parallel.UnitContext;
import com.brirotec.parallel.UnitContext.UnitInfo;
import com.brirotec.parallel.UnitServer;
import com.brirotec.parallel.XmlUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.SortedMap;
import java.util.Vector;

import javax.swing.InputVerifier;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Dialog for editing the general options and the unit (node) configuration.
 */
public class DialogUnitConfig extends JDialog {
	private static final long serialVersionUID = 1L;
	private MessageManager messages = IdeCommonMessage.get();
    private JTabbedPane tabPane = new JTabbedPane();
    private JPanel unitPanel = new JPanel();
    private JPanel generalPanel = new JPanel();
    private JPanel buttonPanel = new JPanel();
    private JButton okButton = new JButton();
    private JButton cancelButton = new JButton();
	/**
	 * Initial text here is overwritten by updateTexts from the message resources once the
	 * constructor finishes.
	 */
	private JLabel lblCallxParallel = new JLabel("\u6700\u4f18\u5e76\u884c\u6570");
	private JSpinner spinCallxParallel = new JSpinner();
	private JLabel lblMaxParallel = new JLabel("\u6700\u5927\u5e76\u884c\u6570");
	private JSpinner spinNodeParallel = new JSpinner();
    private JTextField licenseField = new JTextField();
    private JButton licenseSelectButton = new JButton();
	private JTextField dfxPathField = new JTextField();
	private JTextField mainPathField = new JTextField();
	private JTextField tempPathField = new JTextField();
	private JButton dfxPathSelectButton = new JButton();
	private JButton mainPathSelectButton = new JButton();
	private JButton tempPathEditButton = new JButton();
	private JTextField fileBufferField = new JTextField();
	private JLabel logLevelLabel = new JLabel();
	private JComboBoxEx logLevelCombo = new JComboBoxEx();
	private JLabel dateFormatLabel = new JLabel("\u65e5\u671f\u683c\u5f0f");
	private JLabel timeFormatLabel = new JLabel("\u65f6\u95f4\u683c\u5f0f");
	private JLabel dateTimeFormatLabel = new JLabel("\u65e5\u671f\u65f6\u95f4\u683c\u5f0f");
	private JComboBoxEx dateFormatCombo = new JComboBoxEx();
	private JComboBoxEx timeFormatCombo = new JComboBoxEx();
	private JComboBoxEx dateTimeFormatCombo = new JComboBoxEx();
	/**
	 * Filled in initComponents with every name from Charset.availableCharsets and made editable,
	 * so a name typed by hand is also accepted.
	 */
	JComboBoxEx charsetCombo = new JComboBoxEx();
	JLabel localHostLabel = new JLabel(messages.getMessage("dialogoptions.labellh"));
	JTextField localHostField = new JTextField();
	JLabel localPortLabel = new JLabel(messages.getMessage("dialogoptions.labellp"));
	/**
	 * Checked by an InputVerifier set in initComponents; empty text passes, and saveValues ignores
	 * text that does not parse.
	 */
	JTextField localPortField = new JTextField();
	
	//unit config
	private JLabel tempTimeoutLabel = new JLabel(messages.getMessage("dialogunitconfig.temptimeout"));
	/**
	 * The initial 12 is only a default; loadValues replaces it with UnitConfig's hour value. The
	 * model's minimum of 0 allows zero, although loadUnitConfig ignores non-positive values read
	 * from the file.
	 */
	private JSpinner tempTimeoutSpinner = new JSpinner(new SpinnerNumberModel(12, 0, Integer.MAX_VALUE, 1));
	private JLabel proxyTimeoutLabel = new JLabel(messages.getMessage("dialogunitconfig.proxytimeout"));
	private JSpinner proxyTimeoutSpinner = new JSpinner(new SpinnerNumberModel(12, 0, Integer.MAX_VALUE, 1));
	private JLabel checkIntervalLabel = new JLabel(messages.getMessage("dialogunitconfig.checkinterval"));
	/**
	 * Starts at 0 until loadValues copies in the UnitConfig interval.
	 */
	private JSpinner checkIntervalSpinner = new JSpinner(new SpinnerNumberModel(0, 0, Integer.MAX_VALUE, 1));
	private JLabel logPropLabel = new JLabel(messages.getMessage("dialogunitconfig.logprop"));
	private JTextField logPropField = new JTextField();
	private JButton logPropSelectButton = new JButton("...");
	private JButton unitAddButton = new JButton();
	private JButton unitDeleteButton = new JButton();
	
	/**
	 * Column indices start at 1 because initComponents makes column 0 the row index column via
	 * setIndexCol(0).
	 */
	private final int unitHostColumn = 1;
	private final int unitPortColumn = 2;
	private final int unitNodeColumn = 3;
	private final int unitCallxColumn = 4;
	
	private final String unitIndexTitle = messages.getMessage("dialogunitconfig.index");
	private final String unitHostTitle = messages.getMessage("dialogunitconfig.host");
	private final String unitPortTitle = messages.getMessage("dialogunitconfig.port");
	private final String unitNodeTitle = messages.getMessage("dialogunitconfig.node");
	private final String unitCallxTitle = messages.getMessage("dialogunitconfig.callx");
	
	/**
	 * The title order here must match the column constants above, since cells are addressed by
	 * those numbers.
	 */
	private JTableEx unitTable = new JTableEx(new String[]{unitIndexTitle, unitHostTitle, unitPortTitle, unitNodeTitle, unitCallxTitle});
	
	//partition list
	private JLabel partListLabel = new JLabel(messages.getMessage("dialogunitconfig.partlist"));
	private JButton partAddButton = new JButton();
	private JButton partDeleteButton = new JButton();
	
	/**
	 * Column 0 of the partition table is also the index column, sharing the unit table's index
	 * title.
	 */
	private final int partNameColumn = 1;
	private final int partPathColumn = 2;
	
	private final String partNameTitle = messages.getMessage("dialogunitconfig.name");
	private final String partPathTitle = messages.getMessage("dialogunitconfig.path");
	private JTableEx partTable = new JTableEx(new String[]{unitIndexTitle, partNameTitle, partPathTitle});

    /**
     * initComponents must run before loadValues because it installs the combo data and spinner
     * models that loadValues selects from. updateTexts runs last so its localized texts replace
     * the hard-coded ones, and its setTitleAt(0/1) needs both tabs to exist. Any exception is only
     * shown, so a partly filled dialog is still returned.
     */
    public DialogUnitConfig() {
        super(GV.appFrame, "\u9009\u9879", true);

        try {
            initComponents();
            loadValues();

            setSize(700, 600);

            GM.setDialogDefaultButton(this, okButton, cancelButton);
            updateTexts();
        } catch (Exception ex) {
            GM.showException(ex);
        }
    }

    /**
     * Uses two separate try blocks, so a failure while reading the general config still lets the
     * unit tab load, and the reverse. Errors are only printed.
     */
    private void loadValues() {
    	try{
	    	// loadBrirotecConfig also stores its result in GV.config. saveValues later edits and
	    	// writes that same object.
	    	BrirotecConfig config = loadBrirotecConfig();
	    	// A new DataSourceListModel replaces the global one each time the dialog is built.
	    	GV.dsModel = new DataSourceListModel();
	    
	    	if (config != null) {
	    		// The node count becomes min(saved option, getLimit1), with a floor of 1. Example:
	    		// option 8 and limit 4 give 4; if getLimit1 throws, limit1 stays 1 and so the
	    		// result is 1.
	    		int limit1 = 1;
				try {
					limit1 = Sequence.getLimit1((byte) 1);
				} catch (Exception e1) {
				}
				limit1 = Math.min(ConfigOptions.iNodeParallelNum.intValue(), limit1);
				if (limit1 <= 0) {
					limit1 = 1;
				}
				// setValue fires the node spinner's change listener from initComponents, which may
				// lower the callx spinner.
				spinNodeParallel.setValue(Integer.valueOf(limit1));

				// The callx count is capped by its own saved option, by the limit and by limit1,
				// so it never starts above the node count. Example: node 4, callx option 6, limit
				// 4 gives 4.
				int limit2 = 1;
				try {
					limit2 = Sequence.getLimit1((byte) 1);
				} catch (Exception e1) {
				}
				limit2 = Math.min(ConfigOptions.iCallxParallelNum.intValue(), limit2);
				limit2 = Math.min(limit1, limit2);
				if (limit2 <= 0) {
					limit2 = 1;
				}
				spinCallxParallel.setValue(Integer.valueOf(limit2));
	    		// When a logger properties file is present, the shown level is read from Logger
	    		// itself and the combo is locked. saveValues still sets Logger's level from the
	    		// combo.
	    		if(UnitContext.existLoggerProperties()){
					logLevelCombo.x_setSelectedCodeItem(Logger.getLevelName(Logger.getLevel()));
					logLevelCombo.setEnabled(false);
				}else{
					String sLevel = config.getLogLevel();				
					logLevelCombo.x_setSelectedCodeItem(sLevel);
				}
	    		licenseField.setText(config.getRalbetixLicense());
				
				// Joins the list with ';', the same separator saveValues splits on. Example:
				// ["a","b"] becomes "a;b".
				List<String> paths = config.getDfxPathList();
				if(paths != null){
					StringBuffer sb = new StringBuffer();
					for(int i=0; i<paths.size(); i++){
						if(i > 0) sb.append(";");
						sb.append(paths.get(i));
					}
					dfxPathField.setText(sb.toString());
				}else{
					dfxPathField.setText(null);
				}
				mainPathField.setText(config.getMainPath());
				tempPathField.setText(config.getTempPath());
				
				dateFormatCombo.setSelectedItem(config.getDateFormat());
				timeFormatCombo.setSelectedItem(config.getTimeFormat());
				dateTimeFormatCombo.setSelectedItem(config.getDateTimeFormat());
				charsetCombo.setSelectedItem(config.getCharSet());
				localHostField.setText(config.getLocalHost());
				localPortField.setText(config.getLocalPort());
				
				fileBufferField.setText(config.getBufSize());
	    	}
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    	
    	try{
			// The table cells are filled with strings (port + "") because verifyInput and
			// saveValues cast each cell to String before parsing it.
			UnitConfig uc = loadUnitConfig();
			//temp timeout
			tempTimeoutSpinner.setValue(Integer.valueOf(uc.getTempTimeOutHour()));
			proxyTimeoutSpinner.setValue(Integer.valueOf(uc.getProxyTimeOutHour()));
			checkIntervalSpinner.setValue(Integer.valueOf(uc.getInterval()));
			logPropField.setText(uc.getLoggerProperties());
			//unit list
			List unitList = uc.getUnitList();
			if(unitList != null){
				int size = unitList.size();
				for(int i=0; i<size; i++){
					UnitInfo ui = (UnitInfo)unitList.get(i);
					int row = unitTable.addRow();
					unitTable.data.setValueAt(ui.getHost(), row, unitHostColumn);
					unitTable.data.setValueAt(ui.getPort() + "", row, unitPortColumn);
					unitTable.data.setValueAt(ui.getNodeTask() + "", row, unitNodeColumn);
					unitTable.data.setValueAt(ui.getCallxTask() + "", row, unitCallxColumn);
				}
			}
			
			List partList = uc.getPartList();
			if(partList != null){
				int size = partList.size();
				for(int i=0; i<size; i++){
					// Each partition entry is a two-element array holding name then path, the
					// layout loadUnitConfig builds and saveValues writes.
					String[] namePath = (String[])partList.get(i);
					int row = partTable.addRow();
					partTable.data.setValueAt(namePath[0], row, partNameColumn);
					partTable.data.setValueAt(namePath[1], row, partPathColumn);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
    }
    
    /**
     * Always assigns GV.config before returning it, which is the object saveValues later changes.
     * A license named in the file is loaded into Sequence at once. A failure there is only
     * printed, so the config is still returned. The finally block closes the stream on every path.
     */
    private BrirotecConfig loadBrirotecConfig() throws Exception{
		InputStream is = null;
		try {
			is = openConfigStream("brirotecConfig.xml");
			if (is == null) {
				GV.config = new BrirotecConfig();
			} else {
				GV.config = ConfigUtilIde.loadConfig(is);
				if(StringUtils.isValidString(GV.config.getRalbetixLicense())){
					try{
						Sequence.readLicense((byte) 1, GV.config.getRalbetixLicense());
					}catch(Exception ex){
						ex.printStackTrace();
					}
				}
			}

			// This is never null: a missing file yields a fresh BrirotecConfig.
			return GV.config;
		} finally {
			if (is != null) {
				is.close();
			}
		}
	}
    
    /**
     * Returns an empty UnitConfig when no unit.xml is found, and null when the document has no
     * top-level Server element or Server has no UnitList child. Otherwise it returns a UnitConfig
     * filled from the file. The caller's stream is closed in finally on every return.
     */
    private UnitConfig loadUnitConfig() throws Exception{
    	UnitConfig uc = new UnitConfig();
    	InputStream is = null;
		try {
			is = openConfigStream("unit.xml");
		
			if (is == null) {
				return uc;
			}

			// DocumentBuilderFactory.setFeature throws ParserConfigurationException if the parser
			// does not support a feature, and that exception propagates out of this method.
			DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
			// do not resolve external entities or DTDs
			docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			docBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
			Document xmlDocument = docBuilder.parse(is);

			Node root = null;

			NodeList nl = xmlDocument.getChildNodes();

			// Only the document's direct children are searched, with a case-insensitive name
			// match; if several match, the last one wins.
			for (int i = 0; i < nl.getLength(); i++) {
				Node n = nl.item(i);

				if (n.getNodeName().equalsIgnoreCase("Server")) {
					root = n;
				}
			}

			if (root == null) {
				return null;
			}

			// Unit List
			Node units = XmlUtil.findSonNode(root, "UnitList");

			if (units == null) {
				return null;
			}

			// The attribute is kept in uc as written, so saveValues can store the same relative
			// name back.
			String buf = XmlUtil.getAttribute(units, "loggerProperties");
			if(StringUtils.isValidString(buf)){
				uc.setLoggerProperties(buf);
				Properties p = new Properties();
				InputStream loggerIs = null;
				try{
					// The logger properties file is found the same way as the config files.
					// Loading this dialog applies it to Logger straight away, before the user
					// presses OK. A file that is not found applies nothing.
					loggerIs = openConfigStream(buf);
					if(loggerIs != null) p.load(loggerIs);
				}finally{
					if(loggerIs != null){
						loggerIs.close();
					}
				}
				Logger.setPropertyConfig(p);
			}
			
			NodeList nodeList = units.getChildNodes();

			// A Unit whose numbers do not parse is still listed, with what was read before the bad
			// number.
			try {
				// Any exception other than a bad number aborts the loop quietly, and then
				// setUnitList is never called, so no units from the file reach the dialog.
				List unitList = new ArrayList();
				int size = nodeList.getLength();
				for (int i = 0; i < size; i++) {
					Node xmlNode = nodeList.item(i);
					if (xmlNode.getNodeName().equalsIgnoreCase("Unit")) {
						UnitInfo ui = new UnitInfo();
						buf = XmlUtil.getAttribute(xmlNode, "Host");
						ui.setHost(buf);
						String sport = XmlUtil.getAttribute(xmlNode, "Port");
						
						// Port, nodeTask and callxTask are read only when Host is a valid string.
						// A Unit with no Host is still added, holding only that host value.
						// Example: Port="abc" throws at parseInt, so nodeTask and callxTask are
						// never read.
						if (StringUtils.isValidString(buf)) {
							try {
								int p = Integer.parseInt(sport);
								ui.setPort(p);

								buf = XmlUtil.getAttribute(xmlNode, "nodeTask");
								if (StringUtils.isValidString(buf)) {
									int nodeTask = Integer.parseInt(buf);
									ui.setNodeTask(nodeTask);
								}

								String threadTask = XmlUtil.getAttribute(xmlNode, "callxTask");
								if (StringUtils.isValidString(threadTask)) {
									int callxTask = Integer.parseInt(threadTask);
									ui.setCallxTask(callxTask);
								}
							} catch (NumberFormatException ex) {
								// the unit keeps what was read before the bad number
							}
						}
						unitList.add(ui);
					}
				}
				uc.setUnitList(unitList);
			} catch (Exception ex) {
				// ignore
			}

			// temp timeout
			Node subNode = XmlUtil.findSonNode(root, "tempTimeout");
			buf = XmlUtil.getNodeValue(subNode);
			if (StringUtils.isValidString(buf)) {
				try {
					int tempTimeOut = Integer.parseInt(buf);
					// Zero, negative and non-numeric values keep the UnitConfig default, as for
					// the interval and the proxy timeout.
					if(tempTimeOut >0){
						uc.setTempTimeOut(tempTimeOut);
					}
				} catch (NumberFormatException ex) {
				}
			}
			
			//check interval
			subNode = XmlUtil.findSonNode(root, "interval");
			buf = XmlUtil.getNodeValue(subNode);
			if (StringUtils.isValidString(buf)) {
				try {
					int t = Integer.parseInt(buf);
					if(t > 0){
						uc.setInterval(t);
					}
				} catch (NumberFormatException ex) {
				}
			}
			
			//proxy timeout
			subNode = XmlUtil.findSonNode(root, "proxyTimeout");
			buf = XmlUtil.getNodeValue(subNode);
			if (StringUtils.isValidString(buf)) {
				try {
					int proxyTimeOut = Integer.parseInt(buf);
					if(proxyTimeOut > 0){
						uc.setProxyTimeOut(proxyTimeOut);
					}
				} catch (NumberFormatException ex) {
				}
			}
			// Partitions is optional; without it the part list stays unset and loadValues' null
			// check skips the partition table.
			Node partitions = XmlUtil.findSonNode(root, "Partitions");
			
			if(partitions != null){
				List partList = new ArrayList();
				nodeList = partitions.getChildNodes();
				int size = nodeList.getLength();
				for(int i=0; i<size; i++){
					Node xmlNode = nodeList.item(i);
					if(xmlNode.getNodeName().equalsIgnoreCase("Partition")){
						String name = XmlUtil.getAttribute(xmlNode, "name");
						String path = XmlUtil.getAttribute(xmlNode, "path");
						partList.add(new String[]{name, path});
					}
				}				
				uc.setPartList(partList);
			}

			return uc;
		} finally {
			if (is != null) {
				is.close();
			}
		}
	}
    
    /**
     * Looks up a config file in this order. First it uses the path itself, relative to the working
     * directory. Next it tries "config/" + path through LocalFile. If that throws, it tries
     * UnitServer's absolute form of that path. If the LocalFile step returns a stream or null
     * without throwing, that result is returned. The caller owns and closes the returned stream.
     */
    private InputStream openConfigStream(String relativePath) throws Exception{
    	File f = new File(relativePath);
    	// The bare path is opened only if it names a readable regular file; a directory of that
    	// name falls through to the config lookups.
    	if(f.isFile() && f.exists() && f.canRead()) return new FileInputStream(relativePath);
		
    	relativePath = "config/" + relativePath;
    	InputStream inputStream = null;
		try{
			LocalFile lf = new LocalFile(relativePath, "s");
			inputStream = lf.getInputStream();
		}catch (Exception x) {
			if (inputStream == null) {
				String serverPath = UnitServer.getAbsolutePath(relativePath);
				File serverFile =  new File(serverPath);
				if (!serverFile.exists()) {
					File parent = serverFile.getParentFile();
					// Creating the parent folder makes a plain read leave an empty config folder
					// behind when the file is absent; null then tells callers to use defaults.
					if (!parent.exists()) {
						parent.mkdirs();
					}					
					return null;
				}else{
					inputStream = new FileInputStream(serverPath);	
				}				
			}
		}
		
		return inputStream;
    }
    
    /**
     * Returns false after a message when the tables hold bad data. acceptText first commits any
     * cell still being edited, so the checks see the typed text. Host and port must pass
     * verifyColumnData. Every port, node and callx cell must then parse as an int; the loop stops
     * at the first failure. The partition checks run before that parse message is shown, so a
     * partition error is reported first.
     */
    private boolean verifyInput(){
    	unitTable.acceptText();
    	if(!unitTable.verifyColumnData(unitHostColumn, unitHostTitle, false)){
    		return false;
    	}
    	
    	if(!unitTable.verifyColumnData(unitPortColumn, unitPortTitle, false)){
    		return false;
    	}
    	
    	String msg = null;
    	Object tmp;
    	int count = unitTable.getRowCount();
    	for(int i=0; i<count; i++){
    		tmp = unitTable.data.getValueAt(i, unitPortColumn);
    		// A null cell casts to a null String, and parseInt(null) throws NumberFormatException.
    		// Example: an untouched new row gives "Invalid port: null".
    		try{
    			Integer.parseInt((String)tmp);
    		}catch(Exception ex){
    			msg = "Invalid port: " + tmp;
    			break;
    		}
    		
    		tmp = unitTable.data.getValueAt(i, unitNodeColumn);
    		try{
    			Integer.parseInt((String)tmp);
    		}catch(Exception ex){
    			msg = "Invalid node parallel number: " + tmp;
    			break;
    		}
    		
    		 tmp = unitTable.data.getValueAt(i, unitCallxColumn);
    		try{
    			Integer.parseInt((String)tmp);
    		}catch(Exception ex){
    			msg = "Invalid callx parallel number: " + tmp;
    			break;
    		}
    	}
    	
    	if(!partTable.verifyColumnData(partNameColumn, partNameTitle)){
    		return false;
    	}
    	
    	if(!partTable.verifyColumnData(partPathColumn, partPathTitle)){
    		return false;
    	}
    	
    	if(msg != null){
    		JOptionPane.showMessageDialog(this, msg);
    		return false;
    	}
    	
    	return true;
    }

	/**
	 * Requires verifyInput to have passed, because the table cells are parsed without a guard.
	 * Exceptions from the ConfigOptions part propagate to onOk. Failures while writing either file
	 * are only shown, so onOk still goes on to close the dialog.
	 */
	private void saveValues() throws Throwable{
		// The level is set on Logger first because it is read back from Logger below to store in
		// the config.
		Logger.setLevel((String) logLevelCombo.x_getSelectedItem());
		// The casts hold because both spinners use SpinnerNumberModel with Integer bounds set in
		// initComponents.
		ConfigOptions.iCallxParallelNum = (Integer) spinCallxParallel.getValue();
		ConfigOptions.iNodeParallelNum = (Integer) spinNodeParallel.getValue();
		ConfigOptions.sPaths = dfxPathField.getText();
		ConfigOptions.sMainPath = mainPathField.getText();
		ConfigOptions.sTempPath = tempPathField.getText();
		ConfigOptions.sDateFormat = (String)dateFormatCombo.getSelectedItem();
		ConfigOptions.sTimeFormat = (String)timeFormatCombo.getSelectedItem();
		ConfigOptions.sDateTimeFormat = (String)dateTimeFormatCombo.getSelectedItem();
		ConfigOptions.sDefCharsetName = (String)charsetCombo.getSelectedItem();
		ConfigOptions.sLocalHost = localHostField.getText();
		// Empty or non-numeric text leaves the previous iLocalPort in place. Example: "80x" fails
		// parseInt, and the old port is what gets written below.
		String sPort = localPortField.getText();
		if (StringUtils.isValidString(sPort)) {
			try {
				ConfigOptions.iLocalPort = new Integer(Integer.parseInt(sPort));
			} catch (Exception x) {
			}
		}
		ConfigOptions.sFileBuffer = fileBufferField.getText();
		// The options are applied to the running environment before any file is written, so they
		// take effect even if a write fails.
		ConfigOptions.applyOptions(false);
		
		String licenseFile = licenseField.getText();
		// An empty license field is stored as null rather than as an empty string.
		if(!StringUtils.isValidString(licenseFile)) licenseFile = null;

		//save brirotecConfig.xml
		try{
			GV.config.setRalbetixLicense(licenseFile);
			// The list is cleared first, so an empty path field removes any stored paths.
			// String.split drops trailing empty parts but keeps inner ones. Example: "a;;b;" gives
			// ["a","","b"].
			GV.config.setDfxPathList(null);
			if(StringUtils.isValidString(ConfigOptions.sPaths)){
				String paths[] = ConfigOptions.sPaths.split(";");
				if (paths != null) {
					List<String> dfxList = new ArrayList<String>();
					for (int i = 0; i < paths.length; i++) {
						dfxList.add(paths[i]);
					}
					GV.config.setDfxPathList(dfxList);
				}
			}
			GV.config.setMainPath(ConfigOptions.sMainPath);
			GV.config.setTempPath(ConfigOptions.sTempPath);
			GV.config.setDateFormat(ConfigOptions.sDateFormat);
			GV.config.setTimeFormat(ConfigOptions.sTimeFormat);
			GV.config.setDateTimeFormat(ConfigOptions.sDateTimeFormat);
			GV.config.setCharSet(ConfigOptions.sDefCharsetName);
			//log level
			GV.config.setLogLevel(Logger.getLevelName(Logger.getLevel()));
			GV.config.setBufSize(ConfigOptions.sFileBuffer);
			// A null option is written as a null setting, not as the text "null".
			GV.config.setNodeParallel(ConfigOptions.iNodeParallelNum == null ? null :ConfigOptions.iNodeParallelNum.toString());
			GV.config.setCallxParallel(ConfigOptions.iCallxParallelNum == null ? null : ConfigOptions.iCallxParallelNum.toString());
			GV.config.setLocalHost(ConfigOptions.sLocalHost);
			GV.config.setLocalPort(ConfigOptions.iLocalPort == null ? null : ConfigOptions.iLocalPort.toString());
			
			ConfigUtilIde.writeConfig();
		}catch(Exception ex){
			GM.showException(ex);
		}
		
		//save unit config
		UnitConfig uc = new UnitConfig();
		//temp timeout
		uc.setTempTimeOutHour(((Integer)tempTimeoutSpinner.getValue()).intValue());
		uc.setProxyTimeOutHour( ((Integer)proxyTimeoutSpinner.getValue()).intValue());
		uc.setInterval(((Integer)checkIntervalSpinner.getValue()).intValue());
		String logProp = logPropField.getText();
		if(!StringUtils.isValidString(logProp)) logProp = null;
		uc.setLoggerProperties(logProp);
		//unit table
		List unitList = new ArrayList();
		int count = unitTable.getRowCount();
		for(int i=0; i<count; i++){
			UnitInfo ui = new UnitInfo();
			Object tmp;
			//host
			tmp = unitTable.data.getValueAt(i, unitHostColumn);
			ui.setHost((String)tmp);
			//port
			tmp = unitTable.data.getValueAt(i, unitPortColumn);
			ui.setPort(Integer.parseInt((String)tmp));
			//node task
			tmp = unitTable.data.getValueAt(i, unitNodeColumn);
			ui.setNodeTask(Integer.parseInt((String)tmp));
			//callx task
			tmp = unitTable.data.getValueAt(i, unitCallxColumn);
			ui.setCallxTask(Integer.parseInt((String)tmp));
			unitList.add(ui);
		}
		uc.setUnitList(unitList);
		
		//partition list
		List partList = new ArrayList();
		int partCount = partTable.getRowCount();
		// Partition cells are stored as they are, with no trimming or parsing.
		for(int i=0; i<partCount; i++){
			String[] namePath = new String[2];
			Object tmp;
			//name
			tmp = partTable.data.getValueAt(i, partNameColumn);
			namePath[0] = (String)tmp;
			//path
			tmp = partTable.data.getValueAt(i, partPathColumn);
			namePath[1] = (String)tmp;
			partList.add(namePath);
		}
		uc.setPartList(partList);
		
		//save unit config
		try {
			ConfigUtilIde.writeUnitConfig(uc);
		} catch (Exception ex) {
			GM.showException(ex);
		}
	}

    /**
     * Can be called again to refresh the texts; setTitleAt assumes the General and Unit tabs were
     * added in that order.
     */
    void updateTexts() {
        setTitle(messages.getMessage("dialogoptions.title"));
        okButton.setText(messages.getMessage("button.ok"));
        cancelButton.setText(messages.getMessage("button.cancel"));

        // panel
        logLevelLabel.setText(messages.getMessage("dialogoptions.loglevel"));
        lblCallxParallel.setText(messages.getMessage("dialogoptions.parnum"));
        lblMaxParallel.setText(messages.getMessage("dialogoptions.maxparnum"));
        dfxPathSelectButton.setText(messages.getMessage("dialogoptions.select"));
        licenseSelectButton.setText(messages.getMessage("dialogoptions.select"));
        mainPathSelectButton.setText(messages.getMessage("dialogoptions.select"));
        tempPathEditButton.setText(messages.getMessage("dialogoptions.edit"));

		this.tabPane.setTitleAt(0, messages.getMessage("dialogoptions.panel0"));	
		this.tabPane.setTitleAt(1,messages.getMessage("dialogunitconfig.tabunit"));
		
		this.dateFormatLabel.setText(messages.getMessage("dialogoptions.date"));
		this.timeFormatLabel.setText(messages.getMessage("dialogoptions.time"));
		this.dateTimeFormatLabel.setText(messages.getMessage("dialogoptions.datetime"));
	}
    
    /**
     * Builds both tabs, wires all listeners and sets the spinner models and combo data. It must
     * finish before loadValues runs, because that method selects values in these models.
     */
    private void initComponents() throws Exception {
		dfxPathField.setToolTipText(messages.getMessage("dialogoptions.pathtip"));
		mainPathField.setToolTipText(messages.getMessage("dialogoptions.mainpathtip"));
		tempPathField.setToolTipText(messages.getMessage("dialogoptions.temppathtip"));

		dfxPathSelectButton.setText("\u9009\u62e9");
		dfxPathSelectButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onSelectDfxPath(e);
			}
		});
		mainPathSelectButton.setText("\u9009\u62e9");
		mainPathSelectButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onSelectMainPath(e);
			}
		});
		tempPathEditButton.setText("\u9009\u62e9");
		tempPathEditButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onEditTempPath(e);
			}
		});

		logLevelLabel.setText("\u65e5\u5fd7\u7ea7\u522b");
		buttonPanel.setLayout(new VFlowLayout());
		okButton.setActionCommand("");
		okButton.setText("\u786e\u5b9a(O)");
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onOk(e);
			}
		});
		okButton.setMnemonic('O');
		cancelButton.setActionCommand("");
		cancelButton.setText("\u53d6\u6d88(C)");
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onCancel(e);
			}
		});
		cancelButton.setMnemonic('C');
		buttonPanel.add(okButton, null);
		buttonPanel.add(cancelButton, null);
		
		unitAddButton.setIcon(GM.getImageIcon("/com/brirotec/ide/common/resources/b_add.gif"));
		unitDeleteButton.setIcon(GM.getImageIcon("/com/brirotec/ide/common/resources/b_delete.gif"));
		partAddButton.setIcon(GM.getImageIcon("/com/brirotec/ide/common/resources/b_add.gif"));
		partDeleteButton.setIcon(GM.getImageIcon("/com/brirotec/ide/common/resources/b_delete.gif"));

        licenseSelectButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                File file = GM.dialogSelectFile("lic");
                if (file == null) {
                    return;
                }

                licenseField.setText(file.getAbsolutePath());
            }
        });

		// The general tab puts label, field and button in columns 1 to 3, one row per setting. The
		// environment settings below use a nested grid with two label/field pairs per row.
		generalPanel.setLayout(new GridBagLayout());
        generalPanel.add(new JLabel(messages.getMessage("dialogoptions.licensefilename")), GM.getGBC(1, 1));
        GridBagConstraints gbc = GM.getGBC(1, 2, true);
        gbc.gridwidth = 1;
        generalPanel.add(licenseField, gbc);
        generalPanel.add(licenseSelectButton, GM.getGBC(1, 3));

        generalPanel.add(new JLabel(messages.getMessage("dialogoptions.dfxpath")), GM.getGBC(2, 1));
        generalPanel.add(dfxPathField, GM.getGBC(2, 2, true));
        generalPanel.add(dfxPathSelectButton, GM.getGBC(2, 3));

        generalPanel.add(new JLabel(messages.getMessage("dialogoptions.mainpath")), GM.getGBC(3, 1));
        generalPanel.add(mainPathField, GM.getGBC(3, 2, true));
        generalPanel.add(mainPathSelectButton, GM.getGBC(3, 3));

        generalPanel.add(new JLabel(messages.getMessage("dialogoptions.temppath")), GM.getGBC(4, 1));
        generalPanel.add(tempPathField, GM.getGBC(4, 2, true));
        generalPanel.add(tempPathEditButton, GM.getGBC(4, 3));
        
        JPanel panelEnv = new JPanel(new GridBagLayout());
		panelEnv.add(dateFormatLabel, GM.getGBC(1, 1));
		panelEnv.add(dateFormatCombo, GM.getGBC(1, 2, true));
		panelEnv.add(timeFormatLabel, GM.getGBC(1, 3));
		panelEnv.add(timeFormatCombo, GM.getGBC(1, 4, true));
		
		panelEnv.add(dateTimeFormatLabel, GM.getGBC(2, 1));
		panelEnv.add(dateTimeFormatCombo, GM.getGBC(2, 2, true));
		panelEnv.add(new JLabel(messages.getMessage("dialogoptions.defcharset")), GM.getGBC(2, 3));
		panelEnv.add(charsetCombo, GM.getGBC(2, 4, true));
		
        panelEnv.add(logLevelLabel, GM.getGBC(3, 1));
        panelEnv.add(logLevelCombo, GM.getGBC(3, 2, true));
        panelEnv.add(new JLabel(messages.getMessage("dialogoptions.filebuffer")), GM.getGBC(3, 3));
        panelEnv.add(fileBufferField, GM.getGBC(3, 4, true));
        
        panelEnv.add(lblCallxParallel, GM.getGBC(4, 1));
        panelEnv.add(spinCallxParallel, GM.getGBC(4, 2, true));
        panelEnv.add(lblMaxParallel, GM.getGBC(4, 3));
        panelEnv.add(spinNodeParallel, GM.getGBC(4, 4, true));
        
        panelEnv.add(localHostLabel, GM.getGBC(5, 1));
        panelEnv.add(localHostField, GM.getGBC(5, 2, true));
        panelEnv.add(localPortLabel, GM.getGBC(5, 3));
        panelEnv.add(localPortField, GM.getGBC(5, 4, true));
        
        gbc = GM.getGBC(6, 1, true, true);
        gbc.gridwidth = 3;
        generalPanel.add(panelEnv, gbc);
        // An empty panel is placed in the row under the settings grid.
        generalPanel.add(new JPanel(), GM.getGBC(7, 1, false, true));
        //unit panel
        unitPanel.setLayout(new GridBagLayout());
        unitPanel.add(tempTimeoutLabel, GM.getGBC(1, 1));
        unitPanel.add(tempTimeoutSpinner, GM.getGBC(1, 2, true));
        unitPanel.add(proxyTimeoutLabel, GM.getGBC(1, 3));
        unitPanel.add(proxyTimeoutSpinner, GM.getGBC(1, 4, true));
        
        unitPanel.add(checkIntervalLabel, GM.getGBC(2, 1));
        unitPanel.add(checkIntervalSpinner, GM.getGBC(2, 2, true));
        unitPanel.add(logPropLabel, GM.getGBC(2, 3));
        JPanel panelLog = new JPanel(new BorderLayout());
        panelLog.add(logPropField, BorderLayout.CENTER);
        panelLog.add(logPropSelectButton, BorderLayout.EAST);
        unitPanel.add(panelLog, GM.getGBC(2, 4, true));
        
        JPanel panelUnitList = new JPanel(new GridBagLayout());
        panelUnitList.add(new JLabel(messages.getMessage("dialogunitconfig.unitlist")), GM.getGBC(1, 1, true));
        panelUnitList.add(unitAddButton, GM.getGBC(1, 2));
        panelUnitList.add(unitDeleteButton, GM.getGBC(1, 3));
        gbc = GM.getGBC(3, 1, true);
        gbc.gridwidth = 4;
        unitPanel.add(panelUnitList, gbc);
        gbc = GM.getGBC(4, 1, true, true);
        gbc.gridwidth = 4;
        unitPanel.add(new JScrollPane(unitTable), gbc);
        
        JPanel panelPartList = new JPanel(new GridBagLayout());
        panelPartList.add(partListLabel, GM.getGBC(1, 1, true));
        panelPartList.add(partAddButton, GM.getGBC(1, 2));
        panelPartList.add(partDeleteButton, GM.getGBC(1, 3));
        
        gbc = GM.getGBC(5, 1, true);
        gbc.gridwidth = 4;
        unitPanel.add(panelPartList, gbc);
        
        gbc = GM.getGBC(6, 1, true, true);
        gbc.gridwidth = 4;
        unitPanel.add(new JScrollPane(partTable), gbc);
        
        //tab pane
        tabPane.add(generalPanel, "General");
        tabPane.add(unitPanel, "Unit");
        
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				onWindowClosing(e);
			}
		});
		// The string constraints are the BorderLayout CENTER and EAST names, so the tabs fill the
		// dialog and the OK/Cancel column sits on the right.
		getContentPane().add(tabPane, "Center");
		getContentPane().add(buttonPanel, "East");
		// With DO_NOTHING_ON_CLOSE, closing the window runs only onWindowClosing, which stores the
		// size and disposes the dialog without saving.
		setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		setModal(true);
		dateFormatCombo.setListData(GC.dateFormats);
		timeFormatCombo.setListData(GC.timeFormats);
		dateTimeFormatCombo.setListData(GC.dateTimeFormats);
		// The same list is used for codes and display items, so the selected item is the level
		// name that saveValues passes to Logger.setLevel.
		logLevelCombo.x_setData(ConfigOptions.dispLevels(),ConfigOptions.dispLevels());
		// DEBUG is only the starting choice; loadValues then selects the saved or active level.
		logLevelCombo.x_setSelectedCodeItem(Logger.DEBUG);
		// This model is replaced below with one whose maximum is the limit.
		spinNodeParallel.setModel(new SpinnerNumberModel(1, 1, Integer.MAX_VALUE, 1));
		spinCallxParallel.setModel(new SpinnerNumberModel(1, 1, Integer.MAX_VALUE, 1));
		// availableCharsets returns a sorted map, so the names appear in its key order. A failure
		// leaves the list empty while the combo stays editable.
		Vector charsets = new Vector();
        try {
			SortedMap map = Charset.availableCharsets();
			Iterator it = map.keySet().iterator();
			while (it.hasNext()) {
				charsets.add(it.next());
			}
        } catch (Exception x) {
        }
		charsetCombo.x_setData(charsets, charsets);
		charsetCombo.setEditable(true);

		// The node spinner's maximum is the limit with a floor of 1. Example: getLimit1 returning
		// 0, or throwing, gives a range of 1..1.
		int limit1 = 1;
			try {
				limit1 = Sequence.getLimit1((byte) 1);
			} catch (Exception e1) {
			}
			if(limit1<1) {
				limit1 = 1;
			}
		spinNodeParallel.setModel(new SpinnerNumberModel(1, 1, limit1, 1));

		int limit2 = 1;
			try {
				limit2 = Sequence.getLimit1((byte) 1);
			} catch (Exception e1) {
			}
			limit2 = Math.min(limit1, limit2);
			if(limit2<1) {
				limit2 = 1;
			}

		// Reads the limit again on each change. A value over the limit is reported and reset to
		// the limit, and that reset fires this listener again, now within range. Otherwise, if
		// callx exceeds the new node count it is lowered to match. Example: node drops from 4 to 2
		// with callx 3, so callx becomes 2.
		spinNodeParallel.addChangeListener(new ChangeListener(){
			public void stateChanged(ChangeEvent evt) {
				Object val = spinNodeParallel.getValue();
				if (val != null && val instanceof Number) {
					int intVal = ((Number) val).intValue();
					int limit1 = 1;
						try {
							limit1 = Sequence.getLimit1((byte) 1);
						} catch (Exception e1) {
						}
						if(limit1<1) {
							limit1 = 1;
						}
					if (intVal > limit1) {
						JOptionPane.showMessageDialog(GV.appFrame, IdeCommonMessage.get().getMessage("dialogoptions.errornodemax", limit1));
						spinNodeParallel.setValue(new Integer(limit1));
					}
					else {
						Object callx_val = spinCallxParallel.getValue();
						int intVal1 = ((Number)callx_val).intValue();
						if (intVal<intVal1) {
							spinCallxParallel.setValue(new Integer(intVal));
						}
					}
				}
			}
		});

		// First keeps callx at or below the node count, then at or below the limit. Example: callx
		// 5 with node 4 shows a message and sets 4. That setValue re-enters this listener, which
		// then passes both checks.
		spinCallxParallel.addChangeListener(new ChangeListener(){
			public void stateChanged(ChangeEvent evt) {
				Object val = spinCallxParallel.getValue();
				if (val != null && val instanceof Number) {
					int intVal = ((Number) val).intValue();
						
					Object node_val = spinNodeParallel.getValue();
					if (node_val==null || !(node_val instanceof Number)) {
						return;
					}
					int intVal1 = ((Number)node_val).intValue();
					if (intVal>intVal1) {
						JOptionPane.showMessageDialog(GV.appFrame, IdeCommonMessage.get().getMessage("dialogoptions.tasklimitmax"));
						spinCallxParallel.setValue(new Integer(intVal1));
						return;
					}
					
					int limit1 = 1;
					try {
						limit1 = Sequence.getLimit1((byte) 1);
					} catch (Exception e1) {
					}
					if(limit1<1) {
						limit1 = 1;
					}
					if (intVal > limit1) {
						JOptionPane.showMessageDialog(GV.appFrame, IdeCommonMessage.get().getMessage("dialogoptions.errorcallxmax", limit1));
						spinCallxParallel.setValue(new Integer(limit1));
					}
				}
			}
		});

		// Empty text is allowed. Anything parseInt accepts passes, including negative numbers such
		// as "-1". On failure it brings the General tab to the front. Returning false keeps focus
		// in the field.
		localPortField.setInputVerifier(new InputVerifier(){
			public boolean verify(JComponent input) {
				String sLocalPort = localPortField.getText();
				if (!StringUtils.isValidString(sLocalPort)) {
					return true;
				}
				try {
					Integer.parseInt(sLocalPort);
					return true;
				} catch (Exception x) {
					tabPane.setSelectedIndex(0);
					JOptionPane.showMessageDialog(GV.appFrame, messages.getMessage("dialogoptions.localport"));
					return false;
				}
			}
		});
		// A result of -1 shows the empty-buffer message and -2 the invalid-buffer message. Both
		// restore the current Env buffer size. Any smaller result below 4096 resets the field to
		// 4096. Example: a result of 1000 turns the field into "4096". Returning false keeps focus
		// in the field.
		fileBufferField.setInputVerifier(new InputVerifier(){
			public boolean verify(JComponent input) {
				int buffer = ConfigUtil.parseBufferSize(fileBufferField.getText());
				if (buffer == -1) {
					JOptionPane.showMessageDialog(GV.appFrame, messages.getMessage("dialogoptions.emptyfilebuffer"));
					fileBufferField.setText(Env.getFileBufSize() + "");
					return false;
				}
				else if (buffer == -2) {
					JOptionPane.showMessageDialog(GV.appFrame, messages.getMessage("dialogoptions.invalidfilebuffer"));
					fileBufferField.setText(Env.getFileBufSize() + "");
					return false;
				}
				else if (buffer < 4096) {
					JOptionPane.showMessageDialog(GV.appFrame, messages.getMessage("dialogoptions.minfilebuffer"));
					fileBufferField.setText("4096");
					return false;
				}
				return true;
			}
		});

		// Column 0 becomes the row index column, which is why every data column constant starts at
		// 1.
		unitTable.setIndexCol(0);
		unitTable.setRowHeight(20);
		
		partTable.setIndexCol(0);
		partTable.setRowHeight(20);
		// A chosen file under start.home/config is stored as the rest of its path after that
		// folder, so openConfigStream can later find it through its "config/" lookup. Example:
		// start.home /opt/app and /opt/app/config/log.properties give "/log.properties", with the
		// separator kept.
		logPropSelectButton.addActionListener(new ActionListener(){

			public void actionPerformed(ActionEvent e) {
				File f = GM.dialogSelectFile("properties");
				if(f != null){
					String filePath = f.getAbsolutePath();
					String startHome = System.getProperty("start.home");
					if(filePath != null && startHome != null){
						File pFile = new File(startHome, "config");
						String pPath = pFile.getAbsolutePath();
						if(filePath.startsWith(pPath)){
							filePath = filePath.substring(pPath.length());
						}
					}
					logPropField.setText(filePath);
				}
			}
			
		});
		// acceptText commits a pending cell edit before rows change, so typed text is not lost or
		// applied to the wrong row.
		unitAddButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				unitTable.acceptText();
				unitTable.addRow();
			}
			
		});
		
		unitDeleteButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				unitTable.acceptText();
				unitTable.deleteSelectedRows();
			}
			
		});
		
		partAddButton.addActionListener(new ActionListener(){

			public void actionPerformed(ActionEvent e) {
				partTable.acceptText();
				partTable.addRow();
			}});
		
		partDeleteButton.addActionListener(new ActionListener(){

			public void actionPerformed(ActionEvent e) {
				partTable.acceptText();
				partTable.deleteSelectedRows();
			}});
		
		// Each of the four add/delete icon buttons gets a fixed 22x22 size, so the grid layout
		// cannot stretch them.
		Dimension d = new Dimension(22, 22);
		unitAddButton.setMaximumSize(d);
		unitAddButton.setMinimumSize(d);
		unitAddButton.setPreferredSize(d);
		unitDeleteButton.setMaximumSize(d);
		unitDeleteButton.setMinimumSize(d);
		unitDeleteButton.setPreferredSize(d);
		partAddButton.setMaximumSize(d);
		partAddButton.setMinimumSize(d);
		partAddButton.setPreferredSize(d);
		partDeleteButton.setMaximumSize(d);
		partDeleteButton.setMinimumSize(d);
		partDeleteButton.setPreferredSize(d);
	}

    /**
     * Edits are discarded, but side effects of loadValues remain, such as the new GV.config,
     * GV.dsModel and any logger properties applied.
     */
    void onCancel(ActionEvent e) {
        GM.setWindowDimension(this);
        dispose();
    }

    /**
     * A failed verifyInput switches to tab 1, where all the checked tables are. The license is
     * read only after saveValues has written both files. A license failure keeps the dialog open,
     * but the new settings are already saved.
     */
    void onOk(ActionEvent e) {
		try{
	    	if (!verifyInput()) {
				tabPane.setSelectedIndex(1);
				return;
			}
			
			saveValues();
			//check license file
			try {
				if(StringUtils.isValidString(licenseField.getText())){
					Sequence.readLicense((byte) 1, licenseField.getText());
				}
			} catch (Exception ex) {
				GM.showException(ex);
				return;
			}
	
			GM.setWindowDimension(this);
			dispose();
		}catch(Throwable t){
			GM.showException(t);
		}
    }

    /**
     * The start folder is the parent of the main path field when that path exists, and
     * GV.lastDirectory otherwise. A chosen folder is added to the existing list with a ';'
     * inserted only when it is missing. Example: "a" plus "b" gives "a;b", and "a;" plus "b" also
     * gives "a;b".
     */
    void onSelectDfxPath(ActionEvent e) {
    	String oldDir = mainPathField.getText();
		if (StringUtils.isValidString(oldDir)) {
			File f = new File(oldDir);
			if (f != null && f.exists()) oldDir = f.getParent();
		}
		
		if (!StringUtils.isValidString(oldDir)) oldDir = GV.lastDirectory;
		
        String newPath = GM.dialogSelectDirectory(oldDir);
        if (StringUtils.isValidString(newPath)) {
        	String oldPath = dfxPathField.getText();
        	if (StringUtils.isValidString(oldPath)) {
        		if (!oldPath.endsWith(";")) {
        			oldPath += ";";
        		}
        		newPath = oldPath + newPath;
        	}
            dfxPathField.setText(newPath);
		}
    }

    /**
     * Unlike the dfx picker, any non-null result replaces the field, including an empty string.
     */
    void onSelectMainPath(ActionEvent e) {
    	String oldDir = mainPathField.getText();
		if (StringUtils.isValidString(oldDir)) {
			File f = new File(oldDir);
			if (f != null && f.exists()) oldDir = f.getParent();
		}
		
		if (!StringUtils.isValidString(oldDir)) oldDir = GV.lastDirectory;
		
        String newPath = GM.dialogSelectDirectory(oldDir);
        if (newPath != null) {
            mainPathField.setText(newPath);
        }
    }

    void onEditTempPath(ActionEvent e) {
        editTempPath();
    }

	/**
	 * The text is read back only when the input dialog reports OK_OPTION; any other choice leaves
	 * the temp path field unchanged.
	 */
	private void editTempPath() {
		DialogInputText dit = new DialogInputText(true);
		dit.setText(tempPathField.getText());
		dit.setVisible(true);
		if (dit.getOption() == JOptionPane.OK_OPTION) {
			tempPathField.setText(dit.getText());
		}
	}

    /**
     * Same effect as Cancel: the window size is stored and nothing is saved.
     */
    void onWindowClosing(WindowEvent e) {
        GM.setWindowDimension(this);
        dispose();
    }  

    /**
     * Does nothing unless GM.getOperationSytem() returns 0. In that case it runs explorer.exe
     * through cmd on the absolute path GM gives for "log", and any launch error is shown.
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
}
