package com.brirotec.ide.common;

import java.util.ArrayList;
import java.util.List;

/**
 * The settings of a unit server, as unit.xml holds them: its units, timeouts in hours, check
 * interval, logger properties and partitions.
 */
public class UnitConfig {
	private int tempTimeOut = 12;
	private int proxyTimeOut = 12;
	private int interval = 5;
	private String loggerProperties;
	private List unitList = new ArrayList();
	private List partList = new ArrayList();

	public int getTempTimeOutHour() { return tempTimeOut; }
	public void setTempTimeOutHour(int hour) { tempTimeOut = hour; }
	public void setTempTimeOut(int hour) { tempTimeOut = hour; }
	public int getProxyTimeOutHour() { return proxyTimeOut; }
	public void setProxyTimeOutHour(int hour) { proxyTimeOut = hour; }
	public void setProxyTimeOut(int hour) { proxyTimeOut = hour; }
	public int getInterval() { return interval; }
	public void setInterval(int interval) { this.interval = interval; }
	public String getLoggerProperties() { return loggerProperties; }
	public void setLoggerProperties(String file) { loggerProperties = file; }

	/** The units, each a UnitContext.UnitInfo. */
	public List getUnitList() { return unitList; }
	public void setUnitList(List list) { unitList = list; }

	/** The partitions, each a String[]{name, path}. */
	public List getPartList() { return partList; }
	public void setPartList(List list) { partList = list; }
}
