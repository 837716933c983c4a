/*
 * Swing tree node that carries a type (file, partition or server) and a user object whose class
 * depends on that type. It also holds an optional display title, a selection state and a checkbox
 * flag. It can filter its direct children by title, ignoring case, and keeps the full child list
 * aside the first time a filter is set. It picks a 22×22 icon from its type, whether it is the
 * root and, for files, whether the data is a directory.
 */
package com.brirotec.ide.dfx.store;

import com.brirotec.ide.common.GM;
import com.brirotec.parallel.FileInfo;

import java.awt.Image;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * 文件节点树
 *
 */
public class StoreTreeNode extends DefaultMutableTreeNode {
  private static final long serialVersionUID = 1L;

  // 默认的节点类型
  public static final byte TYPE_FILE = 1;
  public static final byte TYPE_PART = 2;
  public static final byte TYPE_NODE = 3;

  // 节点状态
  public static final byte NOT_SELECTED = 0;
  public static final byte SELECTED = 1;
  public static final byte DONT_CARE = 2;

  // 如果是文件节点，放的是FileInfo信息，如果是分区节点，放的是分区号(Integer)，
  // 如果是文件夹节点，放的是文件名（String），统一用类型区分。
  private transient byte selectedState = SELECTED; // 状态

  private boolean checkNode = false; // 可选

  private byte type; // 节点类型
  private String title = null;
  private String filter = null;
  /**
   * After the first filter this list, not the live children, is what each later filter rebuilds
   * from.
   */
  private ArrayList<StoreTreeNode> allChildren = null;
  private boolean matched = false;

  public void setFilter(String filter) {
    // The filter must not be null; it is lowercased here, so matching ignores case.
    this.filter = filter.toLowerCase();
    applyFilter();
  }

  private void applyFilter() {
    // 首次过滤时记下全部子节点
    if (allChildren == null) {
      allChildren = new ArrayList<StoreTreeNode>();
      for (int i = 0; i < getChildCount(); i++) {
        allChildren.add((StoreTreeNode) this.getChildAt(i));
      }
    }

    this.removeAllChildren();
    for (int c = 0; c < allChildren.size(); c++) {
      StoreTreeNode childNode = allChildren.get(c);
      // Example: filter "dat" keeps a child titled "Data.txt", since both sides are lowercased.
      String lowerTitle = childNode.getTitle().toLowerCase();
      if (lowerTitle.indexOf(filter) >= 0) {
        this.add(childNode);
      }
    }
  }

  public String getFilter() {
    return filter;
  }

  /**
   * Copies only this node's own fields and shares its user object; no children, filter or saved
   * child list are copied.
   */
  public StoreTreeNode deepClone() {
    StoreTreeNode newNode = new StoreTreeNode(this.getUserObject(), type);
    newNode.setTitle(this.title);
    newNode.setMatched(this.matched);
    newNode.setSelectedState(this.selectedState);
    newNode.setCheckNode(this.checkNode);
    return newNode;
  }

  /**
   * 构造函数
   * @param data Object
   * @param type byte
   */
  public StoreTreeNode(Object data, byte type) {
    this.setUserObject(data);
    this.type = type;
  }

  public void setMatched(boolean isMatched) {
    matched = isMatched;
  }

  public boolean isMatched() {
    return matched;
  }

  /**
   * The root's icon depends only on its type. Other nodes use the type, and file nodes also check
   * whether the data is a directory. The icon is scaled to 22×22.
   */
  public ImageIcon getDispIcon() {
    String imgPath = "/com/brirotec/ide/common/resources/";
    if (this.isRoot()) {
      if (type == TYPE_NODE) {
        imgPath += "unitroot.png";
      }
      else if (type == TYPE_FILE) {
        imgPath += "treefolder.gif";
      }
      else {
        imgPath += "treepart.png";
      }
    }
    else {
      if (type == TYPE_FILE) {
        Object file = getUserObject();
        // Data that is neither a FileInfo nor a FileNode shows with the plain file icon.
        boolean isDir = false;
        if (file instanceof FileInfo) {
          FileInfo fi = (FileInfo) file;
          isDir = fi.isDir();
        }
        else if (file instanceof FileNode) {
          FileNode fn = (FileNode) file;
          isDir = fn.isDir();
        }

        if (isDir) {
          imgPath += "treefolder.gif";
        }
        else {
          imgPath += "file.gif";
        }
      }
      else if (type == TYPE_PART) {
        imgPath += "treepart.png";
      }
      else if (type == TYPE_NODE) {
        imgPath += "unitnode.png";
      }
    }
    ImageIcon img = GM.getImageIcon(imgPath);
    img.setImage(img.getImage().getScaledInstance(22, 22, Image.SCALE_DEFAULT));
    return img;
  }

  public byte getType() {
    return this.type;
  }

  public void setType(byte type) {
    this.type = type;
  }

  public String getName() {
    return this.toString();
  }

  public String getTitle() {
    return title == null ? getName() : title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public byte getSelectedState() {
    return selectedState;
  }

  public void setSelectedState(byte selectedState) {
    this.selectedState = selectedState;
  }

  @Override
  public String toString() {
    // Uses the title first, then a FileInfo's file name, then any other data's toString, or null
    // when there is no data.
    if (title != null) {
      return title;
    }

    Object data = this.getUserObject();
    if (data instanceof FileInfo) {
      return ((FileInfo) data).getFileName();
    }
    else if (data instanceof NodeInfo) {
      return ((NodeInfo) data).toString();
    }
    return data == null ? null : data.toString();
  }

  public boolean isCheckNode() {
    return checkNode;
  }

  public void setCheckNode(boolean isCheckNode) {
    this.checkNode = isCheckNode;
  }
}
