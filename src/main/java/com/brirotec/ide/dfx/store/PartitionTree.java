/*
 * Builds a Swing tree with partition numbers under the root and files under each partition, using
 * maps of which partitions and files each node server holds. It then deletes, renames, moves or
 * copies those files by calling PartitionUtil on every server that holds the file. refresh fills
 * fileNodes, the map from each file to its servers. removeFile, rename and paste read that map and
 * return false while it is null. Each file operation wraps its remote calls in preventChange(true)
 * and preventChange(false), then calls refreshAll and reselects the parent's data. Popup menu
 * clicks reach these operations through MenuListener.
 */
package com.brirotec.ide.dfx.store;

import com.brirotec.common.MessageManager;
import com.brirotec.ide.common.GM;
import com.brirotec.ide.common.GV;
import com.brirotec.ide.dfx.resources.IdeDfxMessage;
import com.brirotec.parallel.FileInfo;
import com.brirotec.parallel.PartitionUtil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;

/**
 * 按分段组织的树
 *
 */
public abstract class PartitionTree extends StoreTree {
  private static final long serialVersionUID = 1L;

  /**
   * Stays null until refresh gets a non-empty nodeFiles; each list holds a given server at most
   * once.
   */
  private HashMap<FileInfo, List<NodeInfo>> fileNodes; // 文件对应的节点
  private MessageManager messages = IdeDfxMessage.get();

  public PartitionTree() {
    super(new StoreTreeNode(StoreConst.TITLE_PART, StoreTreeNode.TYPE_PART));
  }

  /**
   * A partition listed in nodePartitions becomes a child even if it has no files. A server missing
   * from nodePartitions is skipped, so its files are not shown. Example: server A with partitions
   * [1,2] and file f in partition 1 gives children 1 (holding f) and 2 (empty), and fileNodes
   * {f:[A]}.
   */
  public synchronized void refresh(HashMap<NodeInfo, List<FileInfo>> nodeFiles, HashMap<NodeInfo, List<Integer>> nodePartitions) {
    // 原来的关系已没用
    fileNodes = null;
    root.removeAllChildren();
    if (nodeFiles == null || nodeFiles.isEmpty()) {
    } else {
      fileNodes = new HashMap<FileInfo, List<NodeInfo>>();

      // 将文件对应的节点拆分
      Iterator<NodeInfo> it = nodeFiles.keySet().iterator();
      // The insertion order of this map is the order of the partition children under the root;
      // servers are visited in nodeFiles' key order.
      LinkedHashMap<Integer, List<FileInfo>> partFilesMap = new LinkedHashMap<Integer, List<FileInfo>>();
      while (it.hasNext()) {
        NodeInfo ni = it.next();
        List<Integer> parts = nodePartitions.get(ni);
        if (parts == null) {
          continue;// 错误
        }

        // 先记录该节点上的所有分段
        for (Integer part : parts) {
          // Registers the partition with no file list yet; a list already filled by an earlier
          // server is left in place.
          partFilesMap.putIfAbsent(part, null);
        }

        // 再处理文件，连接文件与分段的关系
        List<FileInfo> files = nodeFiles.get(ni);
        if (files != null) {
          for (int i = 0; i < files.size(); i++) {
            FileInfo fi = files.get(i);
            Integer part = fi.getPartition();
            // A file whose partition no server listed still gets that partition, created here and
            // placed after those seen so far.
            List<FileInfo> partFiles = partFilesMap.get(part);
            if (partFiles == null) {
              partFiles = new ArrayList<FileInfo>();
              partFilesMap.put(part, partFiles);
            }
            // A file equal to one already listed, such as the same file reported by a second
            // server, is not added twice.
            if (!partFiles.contains(fi)) {
              partFiles.add(fi);
            }

            // 同时记录下该文件所在的所有节点
            List<NodeInfo> nodes = this.fileNodes.get(fi);
            if (nodes == null) {
              nodes = new ArrayList<NodeInfo>();
              fileNodes.put(fi, nodes);
            }
            if (!nodes.contains(ni)) {
              nodes.add(ni);
            }
          }
        }
      }

      addPartitionNodes(partFilesMap);
    }
    // Runs whether or not data was given, so an empty refresh shows a bare root.
    this.nodeStructureChanged(root);
    StoreUtil.resetClipBoard();// 数据已全部刷新，必然清除剪切板
  }

  public HashMap<FileInfo, List<NodeInfo>> getFileNodes() {
    return fileNodes;
  }

    public abstract void refreshAll();

  /**
   * 激活文件上下载操作
   * @param prevent true 禁止文件操作，false 激活
   */
    public abstract void preventChange(boolean prevent);

  /**
   * Treats every given node as being in the first node's partition and on the same servers as the
   * first file. It returns true only if the delete succeeded on every server. On an exception it
   * shows the error and returns false, and file operations are always re-enabled afterwards.
   */
  public boolean removeFile(List<StoreTreeNode> nodes) {
    if (fileNodes == null) { // 没有状态节点
      return false;
    }

    if (nodes != null && !nodes.isEmpty()) {
      StoreTreeNode firstNode = nodes.get(0);
      FileInfo fi = (FileInfo) firstNode.getUserObject();
      List<NodeInfo> unitNodes = fileNodes.get(fi);// 可能有多个
      List<Integer> partitions = new ArrayList<Integer>();
      partitions.add(fi.getPartition());

      List<String> paths = new ArrayList<String>();
      for (StoreTreeNode node : nodes) {
        paths.add(((FileInfo) node.getUserObject()).getFileName());
      }

      try {
        this.preventChange(true);
        for (NodeInfo ni : unitNodes) {
          PartitionUtil.delete(ni.getHost(), ni.getPort(), partitions, paths);
        }
        // Read before refreshAll so the parent's data is still known if the tree is rebuilt.
        Object pData = ((StoreTreeNode) firstNode.getParent()).getUserObject();
        refreshAll();
        this.selectObject(pData);
        return true;
      }
      catch (Exception ex) {
        GM.showException(ex);
      }
      finally {
        this.preventChange(false);
        StoreUtil.resetClipBoard();
      }
    }
    return false;
  }

  /**
   * A FileInfo selects its file under its partition. Anything else selects the partition node it
   * equals, if any.
   */
  public void selectObject(Object data) {
    StoreTreeNode node = null;
    if (!(data instanceof FileInfo)) {
      node = findPartNode(data);
    }
    else {
      FileInfo fi = (FileInfo) data;
      node = findPartNode(fi.getPartition());
      node = locateFileNode(node, fi.getFileName());
    }
    if (node != null) {
      this.selectNode(node);
      this.showNode(node);
    }
  }

  /**
   * Unlike removeFile, the reload and reselect here run in finally, so the tree is refreshed
   * whether the rename succeeded or threw. It returns true only when every server renamed the
   * file.
   */
  public boolean rename(StoreTreeNode node, String newName) {
    if (fileNodes == null) // 没有状态节点
      return false;

    FileInfo fi = (FileInfo) node.getUserObject();
    List<NodeInfo> unitNodes = fileNodes.get(fi);
    Integer partition = fi.getPartition();
    List<Integer> partitions = new ArrayList<Integer>();
    partitions.add(partition);
    try {
      this.preventChange(true);
      for (NodeInfo ni : unitNodes) {
        PartitionUtil.rename(ni.getHost(), ni.getPort(), partitions, fi.getFileName(), newName);
      }
      return true;
    }
    catch (Exception ex) {
      GM.showException(ex);
    }
    finally {
      this.preventChange(false);
      Object pData = ((StoreTreeNode) node.getParent()).getUserObject();
      refreshAll();
      this.selectObject(pData);
      StoreUtil.resetClipBoard();
    }
    return false;
  }
  
  /**
   * The target must be a partition node or a directory node; a plain file node is replaced by its
   * parent. A cut is refused, with a message, into the source's own parent or into any cut node or
   * its descendants. The first server that fails shows its error and returns false, and the
   * remaining servers are not tried. A successful cut clears the clipboard so the moved files
   * cannot be pasted again.
   */
  public boolean paste(StoreTreeNode dstNode) {
    StoreClipBoard clipBoard = StoreUtil.getClipBoard();
    List<StoreTreeNode> nodes = clipBoard.getCopyNodes();
    if (nodes == null || nodes.isEmpty()) {
      return false;
    }

    if (fileNodes == null) { // 没有状态节点
      return false;
    }

    if (dstNode.getUserObject() instanceof FileInfo) {
      FileInfo fi = (FileInfo) dstNode.getUserObject();
      if (!fi.isDir()) {
        dstNode = (StoreTreeNode) dstNode.getParent();
      }
    }

    // 不能粘贴到子节点上
    if (clipBoard.isCut()) {
      StoreTreeNode firstNode = nodes.get(0);
      StoreTreeNode pNode = (StoreTreeNode) firstNode.getParent();
      if (pNode.getUserObject().equals(dstNode.getUserObject())) {
        JOptionPane.showMessageDialog(GV.appFrame, messages.getMessage("nodetree.samefile"));
        return false;
      }

      // Climbs from the target up to the level of the cut nodes and compares that ancestor with
      // each cut node. Example: cutting directory d at level 2 and pasting into d/sub at level 3
      // climbs to d and is refused.
      if (dstNode.getLevel() >= firstNode.getLevel()) {
        // 如果是子节点，则不能粘贴
        StoreTreeNode tmpNode = dstNode;
        while (tmpNode.getLevel() > firstNode.getLevel()) {
          tmpNode = (StoreTreeNode) tmpNode.getParent();
        }
        for (StoreTreeNode srcNode : nodes) {
          if (tmpNode.getUserObject().equals(srcNode.getUserObject())) {
            JOptionPane.showMessageDialog(GV.appFrame, messages.getMessage("nodetree.pastetochild"));
            return false;
          }
        }
      }
    }
    
    Integer dstPart;
    String dstPath;
    // A directory target supplies its own partition and file name as the destination. A partition
    // target supplies its number and a null path.
    if (dstNode.getType() == StoreTreeNode.TYPE_FILE) {
      FileInfo dstFi = (FileInfo) dstNode.getUserObject();
      dstPart = dstFi.getPartition();
      dstPath = dstFi.getFileName();
    }
    else { // StoreTreeNode.TYPE_PART
      dstPart = (Integer) dstNode.getUserObject();
      dstPath = null;
    }

    List<String> srcPaths = new ArrayList<String>();
    for (StoreTreeNode node : nodes) {
      srcPaths.add( ((FileInfo) node.getUserObject()).getFileName());
    }

    StoreTreeNode srcNode = nodes.get(0);
    FileInfo srcFi = (FileInfo) srcNode.getUserObject();
    List<NodeInfo> unitNodes = fileNodes.get(srcFi); // 复制的结点必然具有相同的节点
    try {
      this.preventChange(true);
      for (NodeInfo ni : unitNodes) {
        try {
          if (clipBoard.isCut()) {
            PartitionUtil.move(ni.getHost(), ni.getPort(), srcFi.getPartition(), srcPaths, dstPart, dstPath);
          }
          else {
            PartitionUtil.copy(ni.getHost(), ni.getPort(), srcFi.getPartition(), srcPaths, dstPart, dstPath);
          }
        }
        catch (Exception ex) {
          GM.showException(ex);
          return false;
        }
      }
    }
    finally {
      this.preventChange(false);
    }
    if (clipBoard.isCut()) {
      StoreUtil.clearClipBoard();
    }
    Object pData = ((StoreTreeNode) dstNode.getParent()).getUserObject();
    refreshAll();
    this.selectObject(pData);
    return true;
  }
  
  /**
   * Adds one TYPE_PART node per map key, in map order, with its files appended in list order. A
   * partition whose list is null stays an empty node.
   */
  private void addPartitionNodes( HashMap<Integer, List<FileInfo>> partFilesMap) {
    if (partFilesMap == null || partFilesMap.isEmpty()) {
      return;
    }

    // 根结点下是分段，分段下是文件
    Iterator<Integer> it = partFilesMap.keySet().iterator();
    while (it.hasNext()) {
      Integer part = it.next();
      StoreTreeNode partNode = new StoreTreeNode(part, StoreTreeNode.TYPE_PART);
      root.add(partNode);
      List<FileInfo> partFiles = partFilesMap.get(part);
      if (partFiles != null && !partFiles.isEmpty()) {
        Iterator<FileInfo> fit = partFiles.iterator();
        while (fit.hasNext()) {
          FileInfo fi = fit.next();
          this.addFileNode(partNode, fi.getFileName(), fi);
        }
      }
    }
  }

  /**
   * Searches only the root's direct children and compares with partition.equals, so the argument
   * must be an Integer to match a partition number. Returns null when nothing matches.
   */
  private StoreTreeNode findPartNode(Object partition) {
    int count = root.getChildCount();
    StoreTreeNode node;
    for (int i = 0; i < count; i++) {
      node = (StoreTreeNode)root.getChildAt(i);
      if (partition.equals(node.getUserObject())) {
        return node;
      }
    }
    return null;
  }

  @Override
  public JPopupMenu getPopupMenu(StoreTreeNode node) {
    JPopupMenu popMenu = new JPopupMenu();
    MenuListener ml = new MenuListener(node);
    byte type = node.getType();

    if (type == StoreTreeNode.TYPE_FILE) { // 文件
      popMenu.add(StoreUtil.getMenuItem(StoreConst.ACTION_DELETE, ml));
      popMenu.addSeparator();
      popMenu.add(StoreUtil.getMenuItem(StoreConst.ACTION_CUT, ml));
      popMenu.add(StoreUtil.getMenuItem(StoreConst.ACTION_COPY, ml));
    }

    if (type != StoreTreeNode.TYPE_NODE && StoreUtil.canPaste(node)) {
      popMenu.add(StoreUtil.getMenuItem(StoreConst.ACTION_PASTE, ml));
    }
    return popMenu;
  }

  /**
   * Bound to the node the menu was opened on. It expects each item's name to be an action constant
   * written as a decimal number, which is what Byte.parseByte reads.
   */
  class MenuListener implements ActionListener {
    StoreTreeNode node;

    public MenuListener(StoreTreeNode node) {
      this.node = node;
    }

    public void actionPerformed(ActionEvent e) {
      JMenuItem mi = ( (JMenuItem) e.getSource());
      String sAction = mi.getName();

      switch (Byte.parseByte(sAction)) {
        case StoreConst.ACTION_DELETE:
          // Any answer but Yes, including closing the dialog, cancels the delete.
          int option = JOptionPane.showOptionDialog(null, messages.getMessage(
                      "filetable.querydelete"), messages.getMessage("filetable.delete"),
              JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, null, null);
          if (option != JOptionPane.YES_OPTION) {
            return;
          }
          List<StoreTreeNode> nodes = new ArrayList<StoreTreeNode>();
          nodes.add(node);
          removeFile(nodes);
          break;
        case StoreConst.ACTION_CUT:
          // Puts the node on the clipboard with the cut flag set; paste later reads it through
          // isCut to choose between move and copy.
          StoreUtil.copyNode(StoreTreeNode.TYPE_PART, node, true);
          break;
        case StoreConst.ACTION_COPY:
          StoreUtil.copyNode(StoreTreeNode.TYPE_PART, node, false);
          break;
        case StoreConst.ACTION_PASTE:
          paste(node);
          break;
      }
    }
  }
}
