import javax.swing.SwingUtilities;

import com.brirotec.app.config.BrirotecConfig;
import com.brirotec.app.config.ConfigUtil;
import com.brirotec.ide.common.GV;
import com.brirotec.ide.gex.dialog.DialogOptions;

/**
 * Opens the options dialog of the calc-table designer with the options of
 * config/ideOptions.properties and the settings of config/brirotecConfig.xml of the home folder
 * (system property start.home). OK writes both files.
 */
public class OptionsExample {
	public static void main(String[] args) throws Exception {
		GV.config = ConfigUtil.load("config/brirotecConfig.xml", (byte) 1, false);
		if (GV.config == null) {
			GV.config = new BrirotecConfig();
		}
		SwingUtilities.invokeAndWait(() -> new DialogOptions().setVisible(true));
		System.exit(0);
	}
}
