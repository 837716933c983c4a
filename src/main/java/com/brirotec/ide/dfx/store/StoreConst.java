/*
 * Holds the labels, action codes, titles and configuration names shared by the store tree classes.
 * The labels are read from IdeDfxMessage once, when the class is initialised.
 * PartitionTree.MenuListener switches on the byte action codes after parsing a menu item's name,
 * so the codes must stay distinct.
 */
package com.brirotec.ide.dfx.store;

import com.brirotec.common.MessageManager;
import com.brirotec.ide.dfx.resources.IdeDfxMessage;

import java.io.File;

/**
 * 常量定义
 *
 */
public class StoreConst {
  /**
   * Must be declared before the labels: static initialisers run in textual order, and the labels
   * would otherwise call getMessage on null.
   */
  private static MessageManager MESSAGES = IdeDfxMessage.get();

  // 节点操作动作
  final static String ADD_UNIT_LABEL = MESSAGES.getMessage("storeconst.addunit");
  final static String EDIT_UNIT_LABEL = MESSAGES.getMessage("storeconst.editunit");
  final static String DELETE_UNIT_LABEL = MESSAGES.getMessage("storeconst.deleteunit");
  final static String STOP_UNIT_LABEL = MESSAGES.getMessage("storeconst.stopunit");

  final static String NEW_FOLDER_LABEL = MESSAGES.getMessage("nodetree.newfolder");
  /**
   * A new folder is named with the same localized text as its menu label.
   */
  final static String NEW_FOLDER_NAME = NEW_FOLDER_LABEL; // default name of a new folder
  final static String UPLOAD_LABEL = MESSAGES.getMessage("storeconst.upload");
  final static String SYNC_FROM_LABEL = MESSAGES.getMessage("storeconst.syncfrom");
  final static String SYNC_TO_LABEL = MESSAGES.getMessage("storeconst.syncto");
  final static String DELETE_LABEL = MESSAGES.getMessage("filetable.delete");

  final static String CUT_LABEL = MESSAGES.getMessage("storeconst.cut");
  final static String COPY_LABEL = MESSAGES.getMessage("storeconst.copy");
  final static String PASTE_LABEL = MESSAGES.getMessage("nodetree.paste");

  // 节点操作按钮
  final static byte ACTION_ADD_UNIT = 0X0;
  final static byte ACTION_EDIT_UNIT = 0X1;
  final static byte ACTION_DELETE_UNIT = 0X2;
  final static byte ACTION_STOP_UNIT = 0X3;

  final static byte ACTION_NEW_FOLDER = 0X4;
  final static byte ACTION_UPLOAD = 0X5;
  final static byte ACTION_SYNC_FROM = 0X6;
  final static byte ACTION_SYNC_TO = 0X7;
  final static byte ACTION_DELETE = 0X8;

  /**
   * Written in hex, these are 10, 11 and 12 in decimal.
   */
  final static byte ACTION_CUT = 0XA;
  final static byte ACTION_COPY = 0XB;
  final static byte ACTION_PASTE = 0XC;
  
  public static final String TITLE_PART = MESSAGES.getMessage("storeconst.part");
  public static final String TITLE_FILE = MESSAGES.getMessage("storeconst.file");
  public static final String TITLE_NODE = MESSAGES.getMessage("storeconst.unitserver");
  
  public static final String TITLE_TASK = IdeDfxMessage.get().getMessage("unitconsole.tasklist");
  public static final String TITLE_PARAM = IdeDfxMessage.get().getMessage("unitconsole.paramlist");
  
  /**
   * Relative path built with the platform separator, for example config/unitconfig.xml on Unix,
   * resolved against the working directory.
   */
  public static final String CONFIG_FILE = "config" + File.separator + "unitconfig.xml"; // 配置文件名
  /**
   * Entry names used inside that configuration file.
   */
  public static final String NODE_CONFIG = "Config";
  public static final String NODE_UNIT_LIST = "UnitList";
  public static final String NODE_UNIT = "Unit";
  public static final String NODE_HOST = "Host";
  public static final String NODE_PORT = "Port";
  
  public static final int ROW_HEIGHT = 23;
  public static final String TITLE_IMAGE = " ";
  public static final String TITLE_NAME = MESSAGES.getMessage("storeconst.name");
  public static final String TITLE_DATE = MESSAGES.getMessage("storeconst.modified");
}
