import javax.swing.SwingUtilities;

import com.brirotec.ide.dfx.store.DialogStore;

/**
 * Opens the file store window over the units listed in config/unitconfig.xml of the home folder
 * (system property start.home).
 */
public class StoreExample {
	public static void main(String[] args) throws Exception {
		SwingUtilities.invokeAndWait(() -> new DialogStore().setVisible(true));
	}
}
