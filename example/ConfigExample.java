/*
 * Loads the settings file into the environment first, then prints what the environment reports for
 * its paths, formats, charset, buffer size, local address and parallel counts.
 */
import com.brirotec.app.config.ConfigUtil;
import com.brirotec.dm.Env;

/**
 * Loads config/brirotecConfig.xml of the home folder (system property start.home) into the
 * environment and prints what it set.
 */
public class ConfigExample {
	public static void main(String[] args) throws Exception {
		ConfigUtil.load("config/brirotecConfig.xml");
		System.out.println("Main path: " + Env.getMainPath());
		System.out.println("Temp path: " + Env.getTempPath());
		// The check guards String.join, which throws on a null argument; when no path list is set
		// the line prints null.
		System.out.println("Dfx paths: " + (Env.getPaths() == null ? null : String.join(";", Env.getPaths())));
		System.out.println("Formats: " + Env.getDateFormat() + " | " + Env.getTimeFormat() + " | " + Env.getDateTimeFormat());
		System.out.println("Charset: " + Env.getDefaultCharsetName() + ", buffer: " + Env.getFileBufSize());
		System.out.println("Local host: " + Env.getLocalHost() + ":" + Env.getLocalPort());
		System.out.println("Parallel: node " + Env.getNodeParallelNum() + ", callx " + Env.getCallxParallelNum());
	}
}
