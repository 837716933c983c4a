/*
 * Reads, writes and applies the application configuration. An XML file is parsed by a SAX
 * ConfigHandler into a BrirotecConfig. setConfig then pushes that config into global state:
 * licenses go into Sequence, paths, formats, sizes and database session factories go into Env,
 * function libraries go into FunctionLib, and report or input directories are set by reflection on
 * classes that may not be on the classpath. getInputStream and getPath resolve every file
 * reference against a home directory, and getInputStream falls back to the classpath and the web
 * application. Other helpers convert old-format config files, rewrite a license entry in an
 * existing XML file, and turn file-backed scalar parameters into Tables.
 */
package com.brirotec.app.config;

import com.brirotec.app.common.ConfigBean;
import com.brirotec.app.common.ConfigUtilOld;
import com.brirotec.cellset.datacalc.CalcCellSet;
import com.brirotec.cellset.datacalc.CalcNormalCell;
import com.brirotec.common.DBConfig;
import com.brirotec.common.IOUtils;
import com.brirotec.common.ISessionFactory;
import com.brirotec.common.JNDIConfig;
import com.brirotec.common.JNDISessionFactory;
import com.brirotec.common.Logger;
import com.brirotec.common.RQException;
import com.brirotec.common.StringUtils;
import com.brirotec.dm.Env;
import com.brirotec.dm.FileObject;
import com.brirotec.dm.Param;
import com.brirotec.dm.ParamList;
import com.brirotec.dm.Sequence;
import com.brirotec.dm.Table;
import com.brirotec.excel.ExcelTool;
import com.brirotec.expression.FunctionLib;
import com.brirotec.ide.common.UnitConfig;
import com.brirotec.resources.AppMessage;
import com.brirotec.resources.EngineMessage;
import com.brirotec.util.CellSetUtil;
import com.brirotec.web.view.IReportConfigManager;
import com.brirotec.web.view.ReportConfigManagerImpl;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLDecoder;
import java.util.List;
import java.util.Properties;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javax.servlet.ServletContext;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * 应用程序配置文件工具类
 */
public class ConfigUtil {

	/**
	 * loadAliLibs looks up only this file name, inside each imported library's folder
	 * com/brirotec/lib/<name>/.
	 */
	public static final String FUNCTION_CONFIG_FILE = "functions.properties";
	
	/**
	 * Compared with the first character of a parameter's edit value in getFileTable. HAS_TITLE
	 * makes txt and Excel imports treat the first row as titles, and any other character imports
	 * them without titles.
	 */
	public static final String HAS_TITLE = "t";
	public static final String NO_TITLE = "n";
	
	/**
	 * 读取应用程序配置，文件格式为 xml
	 * @param in InputStream
	 * @return BrirotecConfig
	 */
	public static BrirotecConfig load(InputStream in) throws Exception{
		// Only parses; nothing is applied to the global environment.
		return load(in, false);
	}
	
	/**
	 * 读取应用程序配置，文件格式为 xml
	 * @param in InputStream
	 * @param setConfig boolean 是否将配置信息设置到系统环境
	 * @return BrirotecConfig
	 */
	public static BrirotecConfig load(InputStream in, boolean setConfig) throws Exception{ 
		// A null stream prints a message and returns null instead of throwing, so a config file
		// that cannot be located yields a null config.
		if(in == null){
			System.out.println(AppMessage.get().getMessage("configutil.isnull"));
			return null;
		}
		else{
			try{
				SAXParserFactory spf = SAXParserFactory.newInstance();  //取得SAXParser Factory实例
				//禁止解析外部实体
				spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				SAXParser saxParser = spf.newSAXParser();  //从factory中获取SAXParser实例
				XMLReader xmlReader = saxParser.getXMLReader();
				
				//注册自定义的事件处理器
				ConfigHandler handler = new ConfigHandler();  
				xmlReader.setContentHandler(handler);
				
				//解析配置文件
				xmlReader.parse(new InputSource(in));
				
				// The handler builds the config during parsing, so it is complete only after parse
				// returns.
				BrirotecConfig config = handler.getBrirotecConfig();
				// When requested, the config is applied with start.home as the home directory,
				// product 1, and both log level and license loading turned on.
				if(setConfig){
					//设置配置信息到系统全局环境
					setConfig(null, System.getProperty("start.home"), config, true, (byte) 1, true);
				}
				return config;
			}
			catch(Exception ex){
				// Any parse or setup failure, including a malformed document, is rethrown as
				// RQException carrying the original message and cause.
				throw new RQException(AppMessage.get().getMessage("configutil.esprocerror", ex.getMessage()), ex);
			}
		}
	}
	
	/**
	 * 读取应用程序配置，文件格式为 XML
	 * @param filePath 配置文件的路径
	 * @return BrirotecConfig
	 */
	public static BrirotecConfig load(String filePath) throws Exception{
		// Defaults to product 1 and to applying the parsed config.
		return load(filePath, (byte) 1);
	}
	
	public static BrirotecConfig load(String filePath, byte productId) throws Exception{
		return load(filePath, productId, true);
	}
	
	/**
	 * 读取应用程序配置，文件格式为 XML
	 * @param filePath 配置文件的路径
	 * @param setConfig boolean 是否将配置信息设置到系统环境
	 * @return BrirotecConfig
	 */
	public static BrirotecConfig load(String filePath, byte productId, boolean setConfig) throws Exception{
		// start.home is read once and used both to locate the file and to resolve relative paths
		// in setConfig.
		String home = System.getProperty("start.home");
		BrirotecConfig config;
		// try-with-resources closes the stream after parsing and accepts the null stream that
		// getInputStream returns when nothing is found.
		try(InputStream in = getInputStream(home, filePath, null)){
			config = load(in);
		}
		// A file that is not found loads no config, as a null stream does.
		if(setConfig && config != null){
			//设置配置信息到系统全局环境
			setConfig(null, home, config, true, productId, true);
		}
		return config;
	}
	
	/**
	 * 设置配置信息到系统全局环境
	 * @param appCtx ServletContext
	 * @param home String
	 * @param config BrirotecConfig
	 * @param setLogLevel boolean
	 */
	public static void setConfig(ServletContext appCtx, String home, BrirotecConfig config, boolean setLogLevel, byte productId, boolean loadLicense) throws Exception{
		// Licenses are read before any other setting. Product 1 is ralbeTix and product 6 is report,
		// and each is checked for expiration right after reading.
		if(loadLicense){
			String ralbetixLic = config.getRalbetixLicense();
			if(StringUtils.isValidString(ralbetixLic)){
				InputStream in = getInputStream(home, ralbetixLic, appCtx);
				try{
					if(in != null){
						Sequence.readLicense((byte) 1, in);
						Sequence.checkExpiration((byte) 1); //esProc过期时间检测
					}
				}
				finally{
					if(in != null){
						try{in.close();}
						catch(Exception e){}
					}
				}
			}
			
			String reportLic = config.getReportLicense();
			if(StringUtils.isValidString(reportLic)){
				InputStream in = getInputStream(home, reportLic, appCtx);
				try{
					if(in != null){
						Sequence.readLicense((byte) 6, in);
						Sequence.checkExpiration((byte) 6);
					}
				}
				finally{
					if(in != null){
						try{in.close();}
						catch(Exception e){}
					}
				}
			}
		}
		
		//初始化esProc或者report.jar配置
		if(StringUtils.isValidString(config.getCharSet())){
			// Only non-blank settings replace Env values; a blank setting leaves the earlier value
			// in place.
			Env.setDefaultChartsetName(config.getCharSet());
		}
		
		List dfxPathList = config.getDfxPathList();
		if(dfxPathList != null && !dfxPathList.isEmpty()){
			// Each entry is resolved against home, and a null entry stays null at the same index.
			// A missing or empty list clears the search paths by passing null.
			String[] paths = new String[dfxPathList.size()];
			for(int i=0; i<paths.length; i++){
				if(dfxPathList.get(i) != null){
					paths[i] = ConfigUtil.getPath(home, (String)dfxPathList.get(i));
					Logger.debug("Dfx path: " + paths[i]);
				}
			}
			
			Env.setPaths(paths);
		}
		else{
			Env.setPaths(null);
		}
		
		if(StringUtils.isValidString(config.getDateFormat())){
			Env.setDateFormat(config.getDateFormat());
		}
		
		if(StringUtils.isValidString(config.getTimeFormat())){
			Env.setTimeFormat(config.getTimeFormat());
		}
		
		if(StringUtils.isValidString(config.getDateTimeFormat())){
			Env.setDateTimeFormat(config.getDateTimeFormat());
		}
		
		// The main path is resolved before the temp path because relative temp paths are resolved
		// with the main path as their home, not with home.
		String mainPath = getPath(home, config.getMainPath());
		Env.setMainPath(mainPath);
		// A main directory that does not exist is only logged, never created.
		if(StringUtils.isValidString(mainPath)){
			File f = new File(mainPath);
			if(!f.exists()){
				Logger.info("The main path [" + mainPath + "] not exist.");
			}
		}
		else{
			Logger.debug("Ralbetix main path: " + mainPath);
		}
		
		String tmpPath = config.getTempPath();
		if(tmpPath != null && tmpPath.trim().length() > 0){
			//将相对路径转换为绝对路径
			Env.setTempPath(getPath(mainPath, tmpPath));
			
			// The directory is created from the value read back from Env, so it matches what Env
			// stored. mkdir creates only the last level, so the directory stays absent if its
			// parent is missing.
			tmpPath = Env.getTempPath();
			if(StringUtils.isValidString(tmpPath)){
				File f = new File(tmpPath);
				if(!f.exists()){
					f.mkdir();
				}
			}
		}
		else{
			Env.setTempPath(null);
		}
		
		String sBufSize = config.getBufSize();
		if(StringUtils.isValidString(sBufSize)){
			// parseBufferSize returns -1 for blank text and -2 for text it cannot parse. For
			// example, "64k" sets 65536.
			int bufSize = parseBufferSize(sBufSize);
			if(bufSize == -1){
				Logger.info("The bufSize is empty.");
			}
			else if(bufSize == -2){
				Logger.info("Invalid " + ConfigConsts.BUF_SIZE + ":" + sBufSize + ".");
			}
			// -1 and -2 are only logged, and the buffer size in Env stays as it was.
			else{
				Env.setFileBufSize(bufSize);
			}
		}

		// Set even when the value is null, so a blank local host replaces the earlier one.
		Env.setLocalHost(config.getLocalHost());

		String sPort = config.getLocalPort();
		if(StringUtils.isValidString(sPort)){
			try{
				// A non-numeric port is logged and the previous port is kept. The callx, node and
				// zone lock values below follow the same pattern.
				int port = Integer.parseInt(sPort);
				Env.setLocalPort(port);
			}
			catch(Exception ex){
				Logger.info("Invalid " + ConfigConsts.LOCAL_PORT + ":" + sPort + ".");
			}
		}
	
		String sLevel = config.getLogLevel();
		try{
			// The log level changes only when the caller asks for it. A level that Logger rejects
			// is logged, not thrown.
			if(sLevel != null && setLogLevel){
				Logger.setLevel(sLevel);
			}
		}
		catch(Exception ex){
			Logger.info("Invalid " + ConfigConsts.LOG_LEVEL + ":" + sLevel + ".");
		}

		String sCallx = config.getCallxParallel();
		if(StringUtils.isValidString(sCallx)){
			try{
				int callxNum = Integer.parseInt(sCallx);
				Env.setCallxParallelNum(callxNum);
			}
			catch(Exception ex){
				Logger.info("Invalid " + ConfigConsts.CALLX_PARALLEL + ":" + sCallx + ".");
			}
		}

		String sNode = config.getNodeParallel();
		if(StringUtils.isValidString(sNode)){
			try{
				int nodeNum = Integer.parseInt(sNode);
				Env.setNodeParallelNum(nodeNum);
			}
			catch(Exception ex){
				Logger.info("Invalid " + ConfigConsts.NODE_PARALLEL + ":" + sNode + ".");
			}
		}

		String sZoneLockTryTime = config.getZoneLockTryTime();
		if(StringUtils.isValidString(sZoneLockTryTime)){
			try{
				long zoneLockTryTime = Long.parseLong(sZoneLockTryTime);
				Env.setZoneLockTryTime(zoneLockTryTime);
			}
			catch(Exception ex){
				Logger.info("Invalid " + ConfigConsts.ZONE_LOCK_TRY_TIME + ":" + sZoneLockTryTime + ".");
			}
		}
		
		List<DBConfig> dbList = config.getDBList();
		DBConfig[] dbConfig = null;
		if(dbList != null){
			int size = dbList.size();
			dbConfig = new DBConfig[size];
			for(int i=0; i<size; i++){
				// Each database registers its session factory under its own name. A failure,
				// caught as any Throwable, is logged, and the remaining databases still load.
				DBConfig db = dbList.get(i);
				dbConfig[i] = db;
				String dbName = dbConfig[i].getName();
				try{
					ISessionFactory isf = db.createSessionFactory();
					Env.setDBSessionFactory(dbName, isf);
				}
				catch(Throwable x){
					Logger.info("Create database factory: " + dbName + " failed." + x.getMessage());
					x.printStackTrace();
				}
			}
		}
		
		List<JNDIConfig> jndiList = config.getJNDIList();
		if(jndiList != null){
			for(JNDIConfig jndiConfig : jndiList){
				String jndiName = jndiConfig.getName();
				// The name is the key in Env, so JNDI entries without a name are skipped.
				if(!StringUtils.isValidString(jndiName)){
					continue;
				}
				try{
					JNDISessionFactory jndisf = new JNDISessionFactory(jndiConfig);
					Env.setDBSessionFactory(jndiName, jndisf);					
				}catch(Exception ex){
					Logger.warn(AppMessage.get().getMessage("configutil.errorjndi", jndiName, ex.getMessage()));
				}
			}
		}
		
		// Libraries load only together with license loading, after the licenses above are read,
		// because canLoadAliLibs queries the ralbeTix license.
		if(loadLicense){
			//加载自定义函数库
			loadAliLibs(config.getImportLibs());
		}
		
		//设置报表的配置信息
		try{
			// The class is looked up by name. If it or its method is not available, the exception
			// is swallowed and this step does nothing.
			if(StringUtils.isValidString(config.getReportHome())){
				Class clz = Class.forName("com.brirotec.report.usermodel.Context");
				Method m = clz.getMethod("setMainDir", String.class);
				m.invoke(null, getPath(home, config.getReportHome()));
				Logger.debug("Report main path: " + getPath(home, config.getReportHome()));
			}
		}
		catch(Exception e){
			
		}
		
		//设置report批注配置文件
		try{
			// The report home also sets the StyleConfig main directory. This runs before
			// setConfigName below, so the style file is set after the directory.
			if(StringUtils.isValidString(config.getReportHome())){
				Class clz = Class.forName("com.brirotec.report.util.StyleConfig");
				Method m = clz.getMethod("setMainDir", String.class);
				m.invoke(null, getPath(home, config.getReportHome()));
			}
		}
		catch(Exception e){
			
		}
		
		//添加风格文件（注解）
		try{
			if(StringUtils.isValidString(config.getStyleConfig())){	
				Class clz = Class.forName("com.brirotec.report.util.StyleConfig");
				Method m = clz.getMethod("setConfigName", String.class);
				m.invoke(null, getPath(home, config.getStyleConfig()));
			}
		}
		catch(Exception e){
			
		}
			
		//设置 input 的配置信息
		try{
			// Same reflective pattern as for the report: the input home is applied only when the
			// input Config class can be loaded.
			if(StringUtils.isValidString(config.getInputHome())){
				Class clz = Class.forName("com.brirotec.input.view.Config");
				Method m = clz.getMethod("setMainPath", String.class);
				m.invoke(null, getPath(home, config.getInputHome()));
				Logger.debug("Input main path: " + getPath(home, config.getInputHome()));
			}
		}
		catch(Exception e){
			
		}
	}
	
	/**
	 * 获得一个输入流，该流可以是绝对路径文件，相对路径文件，包内文件，web内文件
	 * @param home String 程序主目录
	 * @param path String
	 * @param app ServletContext
	 * @return InputStream
	 */
	private static InputStream getInputStream(String home, String path, ServletContext app){
		// A blank path throws RQException instead of returning null.
		if(!StringUtils.isValidString(path)){
			throw new RQException(AppMessage.get().getMessage("configutil.pathnull"));
		}
		
		//尝试做为绝对路径
		InputStream in = null;
		try{
			// Lookups run in this order: absolute file, file relative to home, context class
			// loader, this class's loader, then the servlet context. The first non-null stream
			// wins.
			if(IOUtils.isAbsolutePath(path)){
				in = new FileInputStream(path);
			}
		}
		catch(Exception e){
			
		}
		
		//尝试做为相对路径
		if(in == null){
			// Existence is checked first, so a missing relative file falls through to the
			// classpath lookups.
			String realPath = getPath(home, path);
			try{
				if(StringUtils.isValidString(realPath)){
					File f = new File(realPath);
					if(f.exists()){
						in = new FileInputStream(realPath);
					}
				}
			}
			catch(Exception e){
				
			}
		}
		
		//尝试做为classpath里的资源
		if(in == null){
			ClassLoader cl = Thread.currentThread().getContextClassLoader();
			if(cl != null){
				try{
					in = cl.getResourceAsStream(path);
				}
				catch(Exception e){
					
				}
			}
		}
	
		// Class.getResourceAsStream treats a path without a leading slash as relative to this
		// class's package, unlike the class loader lookup above.
		if(in == null){
			try{
				in = ConfigUtil.class.getResourceAsStream(path);
			}
			catch(Exception e){
				
			}
		}
		
		//尝试做为web应用里的资源
		if(in == null){
			// When app is null, as load and transOldConfig pass it, this call throws, the
			// exception is caught, and the result stays null.
			try{
				in = app.getResourceAsStream(path);
			}
			catch (Exception e){
			}
		}
		
		// May be null; the caller owns the stream and closes it.
		return in;
	}
	
	/**
	 * 将 BrirotecConfig 对象内容转换为 XML，保存到文件中
	 * @param filePath 文件路径
	 * @param config BrirotecConfig
	 * @throws Exception
	 */
	public static void write(String filePath, BrirotecConfig config) 
	throws Exception{
		FileOutputStream fos = null;
		BufferedOutputStream bos = null;
		try{
			// Opening the file replaces any existing content; ConfigWriter then serializes the
			// config as XML into the buffer.
			fos = new FileOutputStream(filePath);
			bos = new BufferedOutputStream(fos);
			ConfigWriter cw = new ConfigWriter();
			cw.write(bos, config);
			bos.flush();
		}
		finally{
			if(fos != null){
				fos.close();
			}
			
			if(bos != null){
				bos.close();
			}
		}
	}
	
	/**
	 * 将报表设计器的配置写入配置文件
	 * @param filePath 报表设计器配置文件路径
	 * @param config 配置对象
	 * @throws Exception
	 */
	public static void writeUnitConfig(String filePath, UnitConfig config) 
	throws Exception{
		FileOutputStream fos = null;
		BufferedOutputStream bos = null;
		try{
			fos = new FileOutputStream(filePath);
			bos = new BufferedOutputStream(fos);
			ConfigWriter cw = new ConfigWriter();
			// Same flow as write, but serializes the designer's UnitConfig.
			cw.writeUnitConfig(bos, config);
			bos.flush();
		}
		finally{
			if(fos != null){
				fos.close();
			}
			
			if(bos != null){
				bos.close();
			}
		}
	}

	/**
	 * 将 old 配置文件内容转换为 BrirotecConfig 对象
	 * @param home String 程序主目录
	 * @param reportFile String 报表老配置文件路径
	 * @param ralbetixFile String Esproc老配置文件路径
	 * @return BrirotecConfig
	 * @throws Exception
	 */
	public static BrirotecConfig transOldConfig(String home, String reportFile, 
			String inputFile, String ralbetixFile) throws Exception{
		// Each of the three old files is optional, and a blank name skips that source, so
		// all-blank arguments return an empty config.
		BrirotecConfig newConfig = new BrirotecConfig();
		
		if(StringUtils.isValidString(ralbetixFile)){
			// The old ralbeTix file is only read, without applying its settings or its license.
			ConfigBean oldConfig = ConfigUtilOld.load(home, ralbetixFile, (byte) 1, false, false);
			transRalbetixConfig(oldConfig, newConfig);
		}
		
		if(StringUtils.isValidString(reportFile)){
			InputStream in = null;
			try{
				in = getInputStream(home, reportFile, null);
				if(in != null){
					// Report settings are merged into the same newConfig after the ralbeTix ones.
					TransReportConfig.transOldConfig(in, newConfig);
				}
			}
			finally{
				if(in != null){
					try{in.close();}
					catch(Exception e){}
				}
			}
		}
		
		if(StringUtils.isValidString(inputFile)){
			InputStream in = null;
			try{
				in = getInputStream(home, inputFile, null);
				if(in != null){
					// Input settings go last and land in the server properties.
					transInputOldConfig(in, newConfig);
				}
			}
			finally{
				if(in != null){
					try{in.close();}
					catch(Exception e){}
				}
			}
		}
		
		return newConfig;
	}

	/**
	 * 转换 Ralbetix 老配置
	 * @param oldConfig ConfigBean
	 * @param newConfig BrirotecConfig
	 */
	public static void transRalbetixConfig(ConfigBean oldConfig, BrirotecConfig newConfig){
		// If either argument is null, nothing happens.
		if(oldConfig == null || newConfig == null){
			return;
		}

		// Fields are copied one to one. Only the ralbeTix license is taken; the report license of
		// newConfig is left untouched.
		newConfig.setRalbetixLicense(oldConfig.getLicenseFile());
		newConfig.setCharSet(oldConfig.getCharSet());
		newConfig.setDfxPathList(oldConfig.getDfxPathList());
		newConfig.setDateFormat(oldConfig.getDateFormat());
		newConfig.setTimeFormat(oldConfig.getTimeFormat());
		newConfig.setDateTimeFormat(oldConfig.getDateTimeFormat());
		newConfig.setDBList(oldConfig.getDBConfigList());
		newConfig.setMainPath(oldConfig.getMainPath());
		newConfig.setTempPath(oldConfig.getTempPath());
		newConfig.setBufSize(oldConfig.getBufSize());
		newConfig.setLocalHost(oldConfig.getLocalHost());
		newConfig.setLocalPort(oldConfig.getLocalPort());
		newConfig.setAutoConnectList(oldConfig.getAutoConnectList());
		newConfig.setLogLevel(oldConfig.getLogLevel());
		newConfig.setCallxParallel(oldConfig.getCallxParallel());
		newConfig.setNodeParallel(oldConfig.getNodeParallel());
		newConfig.setZoneLockTryTime(oldConfig.getZoneLockTryTime());
		newConfig.setImportLibs(oldConfig.getImportLibs());
	}

	/**
	 * 转换 Input 老配置
	 * @param oldConfigIS InputStream
	 * @param newConfig BrirotecConfig
	 * @throws Exception
	 */
	public static void transInputOldConfig(InputStream oldConfigIS, BrirotecConfig newConfig) throws Exception{
		// The manager is a shared instance, and it receives the stream before its init parameters
		// are read.
		IReportConfigManager config = ReportConfigManagerImpl.getInstance();
		config.setInputStream(oldConfigIS);
		
		// Existing server properties are reused, so keys that are already set remain.
		Properties prop = newConfig.getServerProperties();
		if(prop == null){
			prop = new Properties();
			newConfig.setServerProperties(prop);
		}

		String inputFileHome = config.getInitParameter("inputFileHome");
		// Blank or missing values leave the property unset instead of storing an empty string.
		if(inputFileHome != null && inputFileHome.trim().length() > 0){
			prop.setProperty("inputHome", inputFileHome);
		}

		String cachePath = config.getInitParameter("cachePath");
		if(cachePath != null && cachePath.trim().length() > 0){
			prop.setProperty("inputCachePath", cachePath);
		}
	}
	
	/**
	 * 初始化Esproc密钥以及定义主目录等信息
	 * @param config BrirotecConfig 密钥等信息
	 * @param appCtx ServletContext web容器
	 * @param home 主目录
	 */
	public static void loadRuntime(BrirotecConfig config, ServletContext appCtx, String home) throws Exception{
		// Equivalent to setConfig with product 1, with log level and license loading both on.
		setConfig(appCtx,home,config,true, (byte) 1, true);
	}
	
	/**
	 * 获取jar包路径
	 * @param url
	 * @return
	 */
	public static String getJarPath(URL url, String clsPath){
		// Example: the path "file:/app/lib/ext.jar!/com/brirotec/lib/ext/functions.properties" is
		// URL-decoded, so %20 becomes a space. Everything up to and including "file:" is cut, and
		// lastIndexOf(".jar!") + 4 keeps "/app/lib/ext.jar". A resource in a plain folder has no
		// ".jar!", so the decoded file path itself is returned.
		String realPath = url.getPath();		
		try{realPath = URLDecoder.decode(realPath, "utf-8");}
		catch(UnsupportedEncodingException e){}					
		realPath = realPath.trim();
		
		//去除jar包前的jar:
		if(realPath.startsWith("jar:")){
			realPath = realPath.substring(4);
		}
		//去除jar包前的file:
		int pos = realPath.indexOf("file:");
		if(pos > -1){
			realPath = realPath.substring(pos + 5); //剔除file:
		}
		
		//剔除!/email/xxx/functions.properties
		int index = realPath.lastIndexOf(".jar!");
		if(index > -1){
			realPath = realPath.substring(0, index + 4);
		}
		
		return realPath;
	}
	
	/**
	 * 加载拓展函数类库
	 * @param importLibs
	 */
	public static void loadAliLibs(List<String> importLibs){
		// A null or empty list returns before the license is checked.
		if(importLibs == null || importLibs.isEmpty()){			
			return;
		}
		
		// Custom function libraries need function point 8 of the ralbeTix license. Without it, none
		// of the listed libraries are loaded.
		if(!canLoadAliLibs()){
			Logger.warn(EngineMessage.get().getMessage("license.noPrivilege", "External datasource"));
			return;
		}
		
		// The outer Throwable catch covers errors not handled per library, such as a jar that
		// cannot be opened. Such an error stops the remaining libraries and is logged.
		try {
			ClassLoader cl = Thread.currentThread().getContextClassLoader();
			for (String libName : importLibs) {
				System.out.println("Import lib: " + libName);
				String clsPath = "com/brirotec/lib/" + libName 
						+ "/" +FUNCTION_CONFIG_FILE;
				java.net.URL url = cl.getResource(clsPath);
				if (url == null) {
					Logger.info("Can not find " + clsPath);
					continue;
				}
				
				// A "!" in the path marks a resource inside a jar: the jar is opened and the entry
				// is read by its in-jar name. Otherwise jarPath is the properties file itself.
				boolean isJarFile = url.getPath() != null && url.getPath().indexOf("!") > -1;
				String jarPath = getJarPath(url, clsPath);
				File f = new File(jarPath);
				
				if(isJarFile){
					JarFile jarFile = new JarFile(f);
					JarEntry entry = jarFile.getJarEntry("com/brirotec/lib/" + libName 
							+ "/" +FUNCTION_CONFIG_FILE);
					// If the entry is missing, the jar is closed and the library is skipped.
					if (entry == null) {
						jarFile.close();
						continue;
					}

					InputStream is = null;
					try {
						is = jarFile.getInputStream(entry);
						// A failure while loading one library is printed, and the jar is still
						// closed in the finally block.
						FunctionLib.loadCustomFunctions(is);
					} catch(Exception e)  {
						e.printStackTrace();
					}
					finally {
						if (is != null) {
							is.close();
						}
						jarFile.close();
					}
				}else{
					InputStream is = null;
					try {
						is = new FileInputStream(f);
						FunctionLib.loadCustomFunctions(is);
					}  catch(Exception e)  {
						Logger.info(e);
					} finally {
						if (is != null) {
							is.close();
						}
					}
				}
			}
		}catch(Throwable e){
			Logger.info(e);
		}		
	}
	
	private static boolean canLoadAliLibs() {
		try {
			// Any exception counts as no privilege, so no libraries load.
			return Sequence.getFunctionPoint((byte) 1, 8);
		} catch (Exception ex) {
			Logger.error(ex);
			return false;
		}
	}
	
	public static String getPath(String home, String path){
		// A blank home or a blank path returns the path unchanged.
		if(!StringUtils.isValidString(home)){
			return path;
		}
		
		if(!StringUtils.isValidString(path)){
			return path;
		}
		
		// A path that exists as given, relative to the working directory, is passed on. Otherwise
		// the path is tried under home and, if found, returned with backslashes turned into
		// forward slashes. In all other cases IOUtils.getPath decides.
		File f = new File(path);
		if(!f.exists()){
			f = new File(home, path);
			if(f.exists()){
				return f.getPath().replace('\\', '/');
			}
		}
		
		return IOUtils.getPath(home, path);
	}
	
	//sNum: nnk
	public static int parseBufferSize(String sNum){
		// Null or blank input gives -1, which setConfig treats as "no size".
		if(sNum == null){
			return -1;
		}
		sNum = sNum.trim();
		if(sNum.length() == 0){
			return -1;
		}
		
		sNum = sNum.toLowerCase();
		char lastChar = sNum.charAt(sNum.length()-1);
		// A trailing b is dropped, so "kb", "mb" and "gb" mean the same as "k", "m" and "g".
		if(lastChar == 'b'){
			sNum = sNum.substring(0, sNum.length()-1);
			lastChar = sNum.charAt(sNum.length()-1);
		}
		
		int buffer = -2;
		try{
			// The multiplication is done in float: k means ×1024, m means ×1024², g means ×1024³.
			// For example, "2mb" gives 2097152 and "1.5g" gives 1610612736. The narrowing cast
			// saturates, so "3g" (3221225472) gives Integer.MAX_VALUE.
			if(lastChar == 'k' || lastChar == 'm' || lastChar == 'g'){
				String num = sNum.substring(0, sNum.length()-1);
				float f = Float.parseFloat(num);
				if(lastChar == 'k'){
				}
				else if(lastChar == 'm'){
					f = f * 1024;
				}
				else if(lastChar == 'g'){
					f = f * 1024 * 1024;
				}
				buffer = (int) (f * 1024);
			}
			else{
				// Without a unit the text must be a plain integer: "4096" gives 4096, while "1.5"
				// or "abc" leave -2.
				buffer = Integer.parseInt(sNum);
			}
		}
		catch(Exception e){
			
		}
		return buffer;
	}

	/**
	 * 根据gex报表或者表格数据地址加载标量参数值
	 */
	public static void initFileTable(ParamList pl) {
		if (pl == null || pl.count() == 0) {
			return;
		}

		int count = pl.count();
		for (int i = 0; i < count; i++) {
			Param p = pl.get(i);
			Table t;
			try {
				// A failure is logged at debug level and the parameter keeps its value. A null
				// table also leaves the value unchanged.
				t = getFileTable(p);
			} catch (Exception e) {
				Logger.debug(e);
				continue;
			}

			if (t != null) {
				p.setValue(t);
			}
		}
	}

	/**
	 * 获取表格并加载到参数值
	 * 
	 * 设计器上页应使用该方法 参数值的类型支持，窗体和页面 1、gex报表：固定读第一行 2、Excel：通过加密串前缀进行判断,有标题（t）:第一行,无标题（n）:直接取数
	 * 3、文本：通过加密串前缀进行判断,有标题（t）:第一行,无标题（n）:直接取数
	 */
	public static Table getFileTable(Param param) throws Exception {
		if (param == null) {
			return null;
		}
		// Only parameters of kind 3 are loaded from files.
		if (param.getKind() != 3) { // 1级标量参数
			return null;
		}
		Object editValue = param.getEditValue(); // 满足条件使用解密串
		if (editValue == null) {
			return null;
		}
		if (!(editValue instanceof String)) {
			return null;
		}

		String ev = (String) editValue;
		// The first character is the title option and the rest is the path. For example,
		// "t/data/sales.xlsx" gives opt "t" and path "/data/sales.xlsx".
		String opt = ev.substring(0, 1);
		String path = ev.substring(1);
		// The extension test uses lower case, so ".XLSX" also matches. Extensions that match none
		// of the branches return null.
		String lowerPath = path.toLowerCase(); // 路径转小写处理，只用于判断扩展名
		Table table = null;

		if (lowerPath.endsWith("gex")) { // 以gex结尾：取第一行（动态表头）

			path = path.trim();
			String psw = null;

			// The file is read with a null password, and only its first level-1 block becomes the
			// table.
			CalcCellSet cs = CellSetUtil.readCalcCellSet(path, psw);
			table = gex2FileTable(cs);
			if (table == null) {
				return null;
			}
		} else if (lowerPath.endsWith("txt")) {// 以txt结尾
		
			FileObject fo = new FileObject(path);
			Sequence seq = fo.importSeries(opt.equals(HAS_TITLE) ? "t" : null);

			if (seq == null) {
				table = null;
			} else {
				// Only the field names are kept, so the table has the file's columns but no rows.
				table = new Table(seq.dataStruct().getFieldNames());
			}

		} else if (lowerPath.endsWith("xls") || lowerPath.endsWith("xlsx")) {
			InputStream in = null;
			try {
				String titleOpt = opt.equals(HAS_TITLE) ? "t" : null;
				
				in = new FileInputStream(path);
				in = new BufferedInputStream(in, Env.FILE_BUFSIZE);
				// The second argument selects the xlsx format over xls by the file extension.
				ExcelTool importer = new ExcelTool(in, lowerPath.endsWith("xlsx"));
				table= FileObject.import_x(importer, titleOpt);				
			} catch (IOException e) {
				// I/O failures, including failures while closing, are rethrown as RQException.
				throw new RQException(e.getMessage(), e);
			} finally {
				try {
					if (in != null) {
						in.close();
					}
				} catch (IOException e) {
					throw new RQException(e.getMessage(), e);
				}
			}
		}
		return table;
	}

	// gex文件读取第一行
	private static Table gex2FileTable(CalcCellSet cs) {
		// A cell set with no rows or no columns gives null.
		int rc = cs.getRowCount();
		int cc = cs.getColCount();
		if (rc == 0 || cc == 0) {
			return null;
		}

		Table table = null;
		String DEF_COL_NAME = "col";
		int r;

		// Rows before the first level-1 row are skipped. Titles come from the row just above that
		// first level-1 row, and collection stops at the first later row that is not level 1. For
		// example, if rows 2–4 are level 1 and row 5 is not, titles come from row 1 and the table
		// has three rows.
		for (r = 1; r <= rc; r++) {
			int level = cs.getRowLevel(r);
			if (level == 1) {
				if (table == null) {
					String[] titles = new String[cc];
					for (int c = 1; c <= cc; c++) {
						CalcNormalCell cell = cs.getCalcCell(r - 1, c);
						Object value = cell.getValue(false);
						if (StringUtils.isValidString(value)) {
							titles[c - 1] = (String) value;
						} else {
							// A blank title gets a default name, such as "col3" for column 3.
							titles[c - 1] = DEF_COL_NAME + c;
						}
					}
					table = new Table(titles);
				}

				Object[] values = new Object[cc];
				for (int c = 1; c <= cc; c++) {
					CalcNormalCell cell = cs.getCalcCell(r, c);
					values[c - 1] = cell.getValue(false);
				}
				table.newLast(values);
			} else {
				if (table == null) {

					continue;
				} else {

					break;
				}
			}
		}

		return table;
	}
	
	public static void updateLic(File file, String license, byte productId) throws Exception {           
		// External entities are disabled, as in load.
		SAXBuilder sb = new SAXBuilder();        
		//禁止解析外部实体
		sb.setFeature("http://xml.org/sax/features/external-general-entities", false);
		sb.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		Document doc = sb.build(file);         
		Element root = doc.getRootElement();   
	
		// A missing runtime node or product node returns without writing the file.
		Element runtimeNode = root.getChild(ConfigConsts.RUNTIME);
		if (runtimeNode == null) return;
		
		Element pNode;
		// Product 1 writes the ralbeTix license node and product 6 the report node. Any other id, or
		// a missing runtime or product node, leaves the file untouched.
		if (1 == productId) {
			pNode = runtimeNode.getChild(ConfigConsts.RALBETIX);
		} else if (6 == productId) {
			pNode = runtimeNode.getChild(ConfigConsts.REPORT);
		} else {
			return;
		}
		if (pNode == null) return;
		
		Element licNode = pNode.getChild(ConfigConsts.LICENSE_FILE);
		// Only the license text changes; saveXML writes the rest of the document back as parsed.
		licNode.setText(license);
		
		saveXML(doc, file);
	} 	
	

	public static void saveXML(Document doc, File file) {
        OutputStreamWriter writer = null;
        FileOutputStream out = null;
        // The declared XML encoding and the writer's encoding are both UTF-8, so they match.
        String encoding = "UTF-8";

        try{
        	XMLOutputter xmlopt = new XMLOutputter();
        	xmlopt.setEncoding(encoding);
        	out = new FileOutputStream(file);
        	writer = new OutputStreamWriter(out,encoding);
			xmlopt.output(doc,writer);

        }catch(Exception e){
			// Write failures become RQException; close failures are ignored.
			throw new RQException(e.getMessage(), e);

        }finally{               
    		try{if(writer != null) writer.close();}
    		catch(IOException e){}
    		try{if(out != null) out.close();}
    		catch(IOException e){}
        }
    }
}
