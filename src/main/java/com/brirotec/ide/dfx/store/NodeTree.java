/*
 * Shows remote storage units as a Swing tree and turns the tree's menu actions into remote file
 * operations. Children of the root are unit nodes holding a NodeInfo (host and port), their
 * children are partition nodes holding an Integer partition number, and deeper nodes hold FileInfo
 * entries. Each file operation first walks up the parents to find the partition and unit, then
 * calls PartitionUtil with that unit's host and port between preventChange(true) and
 * preventChange(false). Afterwards it re-lists the affected children, calls refreshOther and
 * resets the clipboard. refresh rebuilds the whole tree from maps, and around the rebuild it
 * records the active node and then locates it again, using the three fields below.
 */
package com.brirotec.ide.dfx.store;

import com.brirotec.common.Logger;
import com.brirotec.common.MessageManager;
import com.brirotec.common.StringUtils;
import com.brirotec.dm.Table;
import com.brirotec.ide.common.GM;
import com.brirotec.ide.common.GV;
import com.brirotec.ide.dfx.resources.IdeDfxMessage;
import com.brirotec.parallel.FileInfo;
import com.brirotec.parallel.PartitionUtil;
import com.brirotec.parallel.UnitClient;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;

/**
 * Нода
 * 
 */
public abstract class NodeTree extends StoreTree {
	private static final long serialVersionUID = 1L;
	private MessageManager messages = IdeDfxMessage.get();
	
	/**
	 * Filled by recordActiveNode just before refresh clears the tree and read by locateLastNode
	 * afterwards; a null value means the root was active (or nothing was), so the root is selected
	 * again.
	 */
	private NodeInfo       activeUnitInfo;   //刷新前活动单元信息
	/**
	 * Only TYPE_NODE, TYPE_PART or a file type is expected here; TYPE_PART means activeUserObject
	 * is an Integer partition, and a file type means it is a FileInfo.
	 */
	private byte           activeNodeType;   //刷新前活动节点的节点类型
	private Object         activeUserObject; //刷新前活动节点的数据对象
	
	public NodeTree() {
		super(new StoreTreeNode(StoreConst.TITLE_NODE,StoreTreeNode.TYPE_NODE));
	}	
	
	/**
	 * Replaces each unit node's NodeInfo with the result of getNodeInfo, which reconnects and
	 * reloads tasks and parameters; synchronized on this tree together with refresh and
	 * addUnitNode.
	 */
	public synchronized void refreshNodes(){
		int count = root.getChildCount();
		if(count==0){
			return;
		}
		StoreTreeNode node;
		for(int i=0;i<count;i++){
			node = (StoreTreeNode) root.getChildAt(i);
			refreshNodeInfo(node);
		}
	}
	
	/**
	 * Creating a folder on a plain file creates it in the file's parent folder instead.
	 */
	public void newFolder(StoreTreeNode node){
		if(node.getUserObject()instanceof FileInfo){
			FileInfo fi = (FileInfo)node.getUserObject();
			if(!fi.isDir()){
				node = (StoreTreeNode)node.getParent();
			}
		}
		
		// Collects the names already taken in the target folder: directory FileInfo children by
		// title and string user objects as they are; plain files are ignored, so a file with the
		// same name does not block the folder name.
		HashSet<String> childNames = new HashSet<String>();
		int count = node.getChildCount();
		StoreTreeNode childNode;
		Object data;
		FileInfo fi;
		for(int i=0; i<count; i++){
			childNode = (StoreTreeNode)node.getChildAt(i);
			data = childNode.getUserObject();
			if(data instanceof FileInfo){//此目录下存在文件或文件夹
				fi = (FileInfo)data;
				if(fi.isDir()){//文件夹
					childNames.add(childNode.getTitle());
				}
			}else if(StringUtils.isValidString(data)){//本地目录节点
				childNames.add((String)data);
			}
		}
		
		// Picks the first free name. For example, if the base name and base(1) both exist: base is
		// taken so it becomes base(1) with index 2, base(1) is taken so it becomes base(2), and
		// base(2) is used.
		String newFolderName = StoreConst.NEW_FOLDER_NAME;
		int index = 1;
		while(childNames.contains(newFolderName)){
			newFolderName = StoreConst.NEW_FOLDER_NAME + "("+index+")";
			index++;
		}
		StoreTreeNode partNode;
		String path;
		// A folder node gets a path under its own FileInfo file name, while a partition node gets
		// the bare name at the partition root.
		if(node.getType() == StoreTreeNode.TYPE_FILE){
			partNode = getPartitionNode(node);
			fi = (FileInfo)node.getUserObject();
			path = new File(fi.getFileName(),newFolderName).getPath();
		}else{
			partNode = node;
			path = newFolderName;
		}
		
		// The partition node's parent is taken as the unit node, so this assumes the tree's
		// unit/partition/file layering.
		Integer partition = (Integer)partNode.getUserObject();
		StoreTreeNode unitNode = (StoreTreeNode)partNode.getParent();
		NodeInfo ni = (NodeInfo)unitNode.getUserObject();
		try{
			preventChange(true);
			PartitionUtil.mkdir(ni.getHost(), ni.getPort(), partition, path);
		}catch(Exception ex){
			GM.showException(ex);
			return;
		}finally{
			preventChange(false);
			refreshChildNodes(ni, node);
			refreshOther();
			showNode(node);
			StoreUtil.resetClipBoard();//重置剪贴板数据
		}
	}
	
	/**
	 * Returns false when the file dialog gives null; otherwise uploads the chosen files into the
	 * folder or partition root and returns whether the remote call succeeded.
	 */
	public boolean upload(StoreTreeNode node){
		File[] files = GM.dialogSelectFiles("");
		if(files==null){
			return false;
		}
		
		if(node.getUserObject()instanceof FileInfo){
			FileInfo fi = (FileInfo)node.getUserObject();
			if(!fi.isDir()){
				node = (StoreTreeNode)node.getParent();
			}
		}
		
		String path;
		StoreTreeNode partNode;
		// A partition node uploads to the partition root (null path); any other node is a folder
		// whose FileInfo file name becomes the target path.
		if(node.getType() == StoreTreeNode.TYPE_PART){
			path = null;
			partNode = node;
		}else{//文件夹节点
			FileInfo fi = (FileInfo)node.getUserObject();
			path = fi.getFileName();
			partNode = getPartitionNode(node);
		}
		
		StoreTreeNode unitNode = (StoreTreeNode)partNode.getParent();
		NodeInfo ni = (NodeInfo)unitNode.getUserObject();
		try{
			List<String> filePaths = new ArrayList<String>();
			for (File file : files) {
				filePaths.add(file.getAbsolutePath());
			}
			preventChange(true);
			PartitionUtil.upload(ni.getHost(), ni.getPort(), filePaths, (Integer) partNode.getUserObject(), path);
			return true;
		}catch(Exception ex){
			GM.showException(ex);
			return false;
		}finally{
			preventChange(false);
			refreshChildNodes(ni, node);
			refreshOther();
			showNode(node);
			StoreUtil.resetClipBoard();//重置剪贴板数据
		}
	}
	
	/**
	 * 将文件同步到其它节点
	 * @param nodes 节点
	 * @param isFrom 是否从数据源同步
	 * @return
	 */
	public boolean synchronizeFiles(List<StoreTreeNode> nodes,boolean isFrom){
		// Every node is handled as belonging to the first node's unit; all other units become the
		// sync peers.
		if(nodes == null || nodes.isEmpty()){
			return false;
		}
		StoreTreeNode firstNode = nodes.get(0);
		StoreTreeNode unitNode = getUnitNode(firstNode);
		List<NodeInfo> nodeInfos = getOtherUnitInfos(unitNode);
		// With no other unit there is nothing to sync with, so the method returns false without a
		// remote call.
		if(nodeInfos.isEmpty()){
			return false;
		}else{
			NodeInfo ni = (NodeInfo)unitNode.getUserObject();
			int size = nodeInfos.size();
			String[] hosts = new String[size];
			int[] ports = new int[size];
			NodeInfo nodeInfo;
			// hosts and ports are parallel arrays, where index i of each describes the same peer
			// unit.
			for(int i=0; i<size; i++){
				nodeInfo = nodeInfos.get(i);
				hosts[i] = nodeInfo.getHost();
				ports[i] = nodeInfo.getPort();
			}
			List<Integer> partitions = new ArrayList<Integer>();
			List<String> paths = null;
			
			// If the first node is a file, only its partition is sent, and each node adds its file
			// name as a path; otherwise every node is a partition node, its number is collected,
			// and paths stays null so whole partitions are synced.
			if(firstNode.getType() == StoreTreeNode.TYPE_FILE){
				FileInfo fi = (FileInfo)firstNode.getUserObject();
				partitions.add(fi.getPartition());
				paths = new ArrayList<String>();
				for (StoreTreeNode node : nodes) {
					paths.add(((FileInfo) node.getUserObject()).getFileName());
				}
			}else{
				for (StoreTreeNode node : nodes) {
					partitions.add((Integer) node.getUserObject());
				}
			}
			try{
				preventChange(true);
				// isFrom picks the direction: syncFrom when true, syncTo when false, both issued
				// to this unit's host and port.
				if(isFrom){
					PartitionUtil.syncFrom(ni.getHost(), ni.getPort(), hosts, ports, partitions, paths);
				}else{
					PartitionUtil.syncTo(ni.getHost(), ni.getPort(), hosts, ports, partitions, paths);
				}
				return true;
			}catch(Exception ex){
				GM.showException(ex);
				return false;
			}finally{
				preventChange(false);
				// After a sync the whole tree is refreshed with refreshAll, because peer units may
				// also have changed, and then the first node's parent is selected again.
				StoreTreeNode pNode = (StoreTreeNode)firstNode.getParent();
				refreshAll();
				selectNode(pNode);
				showNode(pNode);
				StoreUtil.resetClipBoard();//重置剪贴板数据
			}
		}
	}
	
	/**
	 * 是否可以执行同步操作
	 * @return
	 */
	public boolean isSynchronizedEnabled(){
		// Syncing needs a peer, so it is enabled only with at least two unit nodes under the root.
		return root.getChildCount()>1;//两个或以上节点
	}
	
	/**
	 * 修改文件或文件夹的名称
	 * @param node 节点
	 * @param newName 新名称
	 * @return
	 */
	public boolean rename(StoreTreeNode node, String newName) {
		// Renames within the node's single partition, using the old full file name and the new
		// name, then re-lists the parent folder so the renamed entry shows up.
		StoreTreeNode partNode = getPartitionNode(node);
		FileInfo fi = (FileInfo)node.getUserObject();
		Integer partition = (Integer)partNode.getUserObject();
		List<Integer> partitions = new ArrayList<Integer>();
		partitions.add(partition);
		StoreTreeNode unitNode = (StoreTreeNode)partNode.getParent();
		NodeInfo ni = (NodeInfo)unitNode.getUserObject();
		try{
			preventChange(true);
			PartitionUtil.rename(ni.getHost(), ni.getPort(), partitions, fi.getFileName(), newName);
			return true;
		}catch(Exception ex){
			GM.showException(ex);
			return false;
		}finally{
			preventChange(false);
			refreshChildNodes(ni, (StoreTreeNode)node.getParent());
			refreshOther();
			showNode(node);
			StoreUtil.resetClipBoard();//重置剪贴板数据
		}
	}
	
	/**
	 * 删除文件或文件夹
	 * @param nodes 节点
	 * @return
	 */
	public boolean removeFile(List<StoreTreeNode> nodes){
		// Deletes every given file under the first node's partition and unit, so all nodes are
		// expected to share that partition; returns false for a null or empty list.
		if(nodes == null || nodes.isEmpty()){
			return false;
		}
		StoreTreeNode firstNode = nodes.get(0);
		FileInfo fi = (FileInfo)firstNode.getUserObject();
		StoreTreeNode unitNode = getUnitNode(firstNode);
		NodeInfo ni = (NodeInfo)unitNode.getUserObject();
		
		List<Integer> partitions = new ArrayList<Integer>();
		partitions.add(fi.getPartition());
		
		List<String> paths = new ArrayList<String>();
		for(StoreTreeNode node : nodes){
			paths.add(((FileInfo)node.getUserObject()).getFileName());
		}
		
		try{
			preventChange(true);
			PartitionUtil.delete(ni.getHost(), ni.getPort(), partitions, paths);
			return true;
		}catch(Exception ex){
			GM.showException(ex);
			return false;
		}finally{
			preventChange(false);
			// The first node's parent is re-listed, so deletions from other folders are not
			// reflected until a later refresh.
			StoreTreeNode pNode = (StoreTreeNode)firstNode.getParent();
			refreshChildNodes(ni, pNode);
			refreshOther();
			showNode(pNode);
			StoreUtil.resetClipBoard();//重置剪贴板数据
		}
	}
	
	/**
	 * 粘贴或剪切操作
	 * @param dstNode 目标节点
	 * @return true 成功；false 失败
	 */
	public boolean paste(StoreTreeNode dstNode){
		// Pastes the clipboard's nodes, moving them when the clipboard marks a cut and copying
		// them otherwise; returns false for an empty clipboard, a rejected target, a declined
		// overwrite or a failed remote call.
		StoreClipBoard clipBoard = StoreUtil.getClipBoard();
		List<StoreTreeNode> nodes = clipBoard.getCopyNodes();
		if(nodes == null || nodes.isEmpty()){
			return false;
		}
		
		if(dstNode.getUserObject()instanceof FileInfo){
			FileInfo fi = (FileInfo)dstNode.getUserObject();
			if(!fi.isDir()){
				dstNode = (StoreTreeNode)dstNode.getParent();
			}
		}
		
		// For a cut, pasting into the source's own parent is refused, since the user objects
		// compare equal and the move would change nothing.
		if(clipBoard.isCut()){
			StoreTreeNode firstNode = nodes.get(0);
			StoreTreeNode pNode = (StoreTreeNode)firstNode.getParent();
			if(pNode.getUserObject().equals(dstNode.getUserObject())){
				JOptionPane.showMessageDialog(GV.appFrame, messages.getMessage("nodetree.samefile"));
				return false;
			}
			//文件级别大小比较
			int flevel = firstNode.getLevel();
			if(dstNode.getLevel()>=flevel){
				StoreTreeNode tmpNode = dstNode;
				while(tmpNode.getLevel()>flevel){
					tmpNode = (StoreTreeNode)tmpNode.getParent();
				}
				
				for(StoreTreeNode srcNode:nodes){
					if(tmpNode.getUserObject().equals(srcNode.getUserObject())){
						JOptionPane.showMessageDialog(GV.appFrame,messages.getMessage("nodetree.pastetochild"));//目标文件不能是源文件的子文件
						return false;
					}
				}
			}
		}
		
		// Each source whose last path component and directory flag match a child of the
		// destination asks for confirmation; choosing No cancels the whole paste, and choosing Yes
		// goes on to the next match, so several prompts can appear.
		for(StoreTreeNode srcNode : nodes){
			for(int i=0; i<dstNode.getChildCount(); i++){
				StoreTreeNode childNode = (StoreTreeNode)dstNode.getChildAt(i);
				FileInfo srcFi = (FileInfo)srcNode.getUserObject();
				FileInfo dstFi = (FileInfo)childNode.getUserObject();
				if(new File(srcFi.getFileName()).getName().equals(new File(dstFi.getFileName()).getName())		//文件名
					&& srcFi.isDir() == dstFi.isDir()){					//文件类别：文件夹或文件
					int option = JOptionPane.showOptionDialog(this, 
							messages.getMessage("nodetree.pastefileexists"),
							messages.getMessage("nodetree.paste"),
							JOptionPane.YES_NO_OPTION,
							JOptionPane.QUESTION_MESSAGE,
							null,
							null,
							null);
					if(option == JOptionPane.NO_OPTION){
						return false;
					}
				}
			}
		}
		
		// The destination's unit host and port are used for both source and destination, and the
		// source partition comes from the first source only.
		StoreTreeNode unitNode = getUnitNode(dstNode);
		NodeInfo ni = (NodeInfo)unitNode.getUserObject();
		Integer srcPart = null;
		List<String> srcPaths = new ArrayList<String>();
		for(StoreTreeNode srcNode : nodes){
			FileInfo srcFi = (FileInfo)srcNode.getUserObject();
			if(srcPart == null){
				srcPart = srcFi.getPartition();
			}
			srcPaths.add(srcFi.getFileName());
		}
		
		Integer dstPart;
		String dstPath;
		// A folder destination gives its own partition and file name, while a partition
		// destination gives its number with a null path, which stands for the partition root.
		if(dstNode.getType() == StoreTreeNode.TYPE_FILE){
			FileInfo dstFi = (FileInfo)dstNode.getUserObject();
			dstPart = dstFi.getPartition();
			dstPath = dstFi.getFileName();
		}else{
			dstPart = (Integer)dstNode.getUserObject();
			dstPath = null;
		}
		try{
			preventChange(true);
			if(clipBoard.isCut()){
				PartitionUtil.move(ni.getHost(), ni.getPort(), srcPart, srcPaths, dstPart, dstPath);
			}else{
				PartitionUtil.copy(ni.getHost(), ni.getPort(), srcPart, srcPaths, dstPart, dstPath);
			}
		}catch(Exception ex){
			GM.showException(ex);
			return false;
		}finally{
			preventChange(false);
		}

		// Unlike the other operations, the tree is refreshed only after a successful call, because
		// the catch returns before this point.
		refreshChildNodes(ni, dstNode);
		showNode(dstNode);
		// After a cut the source folder is re-listed too, since its entries moved away, and the
		// clipboard is cleared so the same nodes cannot be moved twice.
		if(clipBoard.isCut()){
			StoreTreeNode srcParent = (StoreTreeNode)nodes.get(0).getParent();
			refreshChildNodes(ni, srcParent);
			StoreUtil.clearClipBoard();
		}
		refreshOther();
		return true;
	}
	
	/**
	 * 取消当前指定的任务
	 * 
	 * @param taskId 指定的任务ID
	 * @return 是否操作成功
	 */
	public boolean cancelTask(Integer taskId) {
		// The active node is cast to NodeInfo, so this must be called while a unit node is active;
		// after the cancel, that unit's info is reloaded.
		StoreTreeNode node = getActiveNode();
		NodeInfo ni = (NodeInfo) node.getUserObject();
		UnitClient uc = new UnitClient(ni.getHost(), ni.getPort());
		try {
			uc.cancel(taskId);
		} catch (Exception ex) {
			GM.showException(ex);
			return false;
		}
		
		refreshNodeInfo(node);
		return true;
	}
	
	/**
	 * 获取任务树所有节点的单元信息
	 * 
	 * @return
	 */
	public NodeInfo[] getNodes(){
		// Returns null rather than an empty array when no unit is present; otherwise returns the
		// NodeInfo of each unit in tree order.
		int count = root.getChildCount();
		if(count==0){
			return null;
		}
		NodeInfo[] nodes = new NodeInfo[count];
		StoreTreeNode node;
		for(int i=0;i<count;i++){
			node = (StoreTreeNode) root.getChildAt(i);
			nodes[i] = (NodeInfo) node.getUserObject();
		}
		return nodes;
	}
	
	
	/**
	 * 重新填充树
	 * 
	 * @param nodeFiles 各单元的文件列表
	 * @param nodePartitions 各单元的分区列表
	 */
	public synchronized void refresh(HashMap<NodeInfo, List<FileInfo>> nodeFiles,HashMap<NodeInfo, List<Integer>> nodePartitions){
		// The active node must be recorded before removeAllChildren, because afterwards its unit,
		// partition and path can only be found again by value.
		recordActiveNode();
		root.removeAllChildren();
		
		// Units come only from nodeFiles keys; nodePartitions must then be non-null, because it is
		// read for each of those units.
		if(nodeFiles != null && !nodeFiles.isEmpty()){
			Iterator<NodeInfo> it = nodeFiles.keySet().iterator();
			while(it.hasNext()){
				NodeInfo ni = it.next();
				StoreTreeNode unitNode = new StoreTreeNode(ni,StoreTreeNode.TYPE_NODE);
				root.add(unitNode);
				
				// Groups the unit's files by partition in first-seen order, skipping a FileInfo
				// that the list already contains by equals.
				LinkedHashMap<Integer,List<FileInfo>> partFilesMap = new LinkedHashMap<Integer,List<FileInfo>>();
				List<FileInfo> files = nodeFiles.get(ni);
				if(files != null){
					for(int i=0; i<files.size(); i++){
						FileInfo fi = files.get(i);
						Integer part  = fi.getPartition();
						List<FileInfo> partFiles = partFilesMap.get(part);
						if(partFiles == null){
							partFiles = new ArrayList<FileInfo>();
							partFilesMap.put(part, partFiles);
						}
						
						if(!partFiles.contains(fi)){
							partFiles.add(fi);
						}
					}
				}
				
				// Partition nodes are created in nodePartitions order, so files of a partition
				// missing from that list are not shown.
				addPartitionNodes(unitNode, nodePartitions.get(ni), partFilesMap);
			}
		}

		//重新定位
		nodeStructureChanged(root);
		StoreTreeNode lastNode = locateLastNode();
		if(lastNode != null){
			selectNode(lastNode);
			showNode(lastNode);
		}
		
		StoreUtil.resetClipBoard();//重置剪贴板数据
	}
	
	/**
	 * 记录刷新前活动节点信息
	 */
	private void recordActiveNode(){
		// A null or root active node is recorded as TYPE_NODE with no unit, which makes
		// locateLastNode return the root.
		StoreTreeNode node = getActiveNode();
		if(node == null || node.isRoot()){
			activeUnitInfo = null;
			activeNodeType = StoreTreeNode.TYPE_NODE;
			activeUserObject = null;
		}else{
			StoreTreeNode unitNode = getUnitNode(node);
			activeUnitInfo = (NodeInfo)unitNode.getUserObject();
			activeNodeType = node.getType();
			activeUserObject = node.getUserObject();
		}
	}
	
	/**
	 * 刷新后定位记录的活动节点
	 * 对当前树节点的刷新重新建立树的分区信息，需要对对应的活动节点重新定位
	 */
	private StoreTreeNode locateLastNode(){
		// Matches the unit by host and port, because refresh created new nodes, and then falls
		// back step by step: the root if the unit is gone, and the unit if the partition or file
		// is gone.
		if(activeUnitInfo == null){
			return root;
		}
		StoreTreeNode unitNode = findUnitNode(activeUnitInfo.getHost(),activeUnitInfo.getPort());
		if(unitNode == null){
			return root;
		}
		
		if(activeNodeType == StoreTreeNode.TYPE_NODE){
			return unitNode;
		}else{
			Integer partition;
			String path;
			if(activeNodeType == StoreTreeNode.TYPE_PART){
				partition = (Integer)activeUserObject;
				path = null;
			}else{//文件节点
				FileInfo fi = (FileInfo)activeUserObject;
				partition = fi.getPartition();
				path = fi.getFileName();
			}
			int count = unitNode.getChildCount();
			StoreTreeNode partNode;
			for(int i=0;i<count;i++){
				partNode = (StoreTreeNode)unitNode.getChildAt(i);
				if(partition.equals(partNode.getUserObject())){
					if(path == null){
						return partNode;
					}
					//重新定位文件或文件夹对应的树节点
					StoreTreeNode node = locateFileNode(partNode, path);
					if(node != null){
						return node;
					}
				}
			}
			return unitNode;
		}
	}
	
	/**
	 * 获取除本节点外其它任务树节点的节点信息列表
	 * @param activeNode 活动节点
	 * @return
	 */
	private List<NodeInfo> getOtherUnitInfos(StoreTreeNode activeNode){
		// Passing null excludes nothing and returns every unit's info; the result is null, not
		// empty, when the root has no children.
		int count = root.getChildCount();
		if(count==0){
			return null;
		}
		List<NodeInfo> nodes = new ArrayList<NodeInfo>();
		StoreTreeNode node;
		for(int i=0;i<count;i++){
			node = (StoreTreeNode)root.getChildAt(i);
			if(node != activeNode){
				nodes.add((NodeInfo)node.getUserObject());
			}
		}
		return nodes;
	}
	
	/**
	 * 刷新节点信息
	 * @param node
	 */
	private void refreshNodeInfo(StoreTreeNode node){
		if(node == null){
			return;
		}
		// The node keeps the same NodeInfo object, because getNodeInfo updates and returns its
		// argument.
		NodeInfo ni = (NodeInfo)node.getUserObject();
		node.setUserObject(getNodeInfo(ni));
	}
	
	/**
	 * Returns its argument after updating it: connected, tasks and params are cleared before
	 * connecting, so a failed connect leaves the info disconnected with null tasks and params. The
	 * exception is only logged, and the client is closed in every case where it was created.
	 */
	public NodeInfo getNodeInfo(NodeInfo ni){
		if(ni == null){
			return null;
		}
		UnitClient uc = null;
		try{
			System.out.println("host="+ni.getHost()+";port="+ni.getPort());
			uc = new UnitClient(ni.getHost(), ni.getPort());
			ni.setConnected(false);
			ni.setTasks(null);
			ni.setParams(null);
			uc.connect();
			ni.setConnected(true);
			Table taskTable = uc.getTaskList();
			if(taskTable == null){
				System.out.println("taskTable is null.");
			}else{
				System.out.println("taskTable length="+taskTable.length());
			}
			ni.setTasks(taskTable);
			ni.setParams(uc.getEnvParamList());
		}catch(Exception e){
			Logger.error(e.getMessage());
		}finally{
			if(uc != null){
				uc.close();
			}
		}
		return ni;
	}
	
	/**
	 * 刷新子节点信息
	 * @param ni
	 * @param node
	 */
	private void refreshChildNodes(NodeInfo ni, StoreTreeNode node){
		StoreTreeNode partNode;
		String path;
		// A partition node is listed from the partition root; a folder node is listed by its file
		// name. A unit node has no partition node, so its children are cleared and nothing is
		// listed.
		if(node.getType() == StoreTreeNode.TYPE_PART){
			partNode = node;
			path = null;
		}else{
			partNode = getPartitionNode(node);
			path = partNode == null ? null : ((FileInfo)node.getUserObject()).getFileName();
		}
		
		// Children are removed before listing, so if listFiles throws (it is not caught here) the
		// node is left empty; the finally still resets preventChange.
		node.removeAllChildren();			//清除所有子节点信息
		if(partNode == null){
			return;
		}
		ArrayList<Integer> parts = new ArrayList<Integer>();
		parts.add((Integer)partNode.getUserObject());
		ArrayList<String> paths = new ArrayList<String>();
		paths.add(path);
		try{
			preventChange(true);
			List<FileInfo> files = PartitionUtil.listFiles(ni.getHost(), ni.getPort(), parts, paths);
			for(int f=0;f<files.size();f++){
				FileInfo fi = files.get(f);
				// Listed files are added through the partition node with their full file name, not
				// directly under the refreshed node.
				addFileNode(partNode,fi.getFileName(),fi);
			}
		}finally{
			preventChange(false);
		}
		nodeStructureChanged(node);
		StoreUtil.resetClipBoard();//重置剪贴板数据
	}
	
	/**
	 * 添加分区节点和文件节点
	 * 
	 * @param pNode 父节点
	 * @param nodePartitions 单元所有分区
	 * @param partFilesMap 各分区的文件集合(key=分区号)
	 */
	private void addPartitionNodes(StoreTreeNode pNode,List<Integer> nodePartitions,HashMap<Integer,List<FileInfo>> partFilesMap){
		// Adds no partition nodes when either argument is null or empty; a partition with no files
		// still gets its own empty node.
		if(nodePartitions==null || nodePartitions.isEmpty()){
			return;
		}
		if(partFilesMap==null){
			return;
		}
		
		for(Integer part : nodePartitions){
			StoreTreeNode partNode = new StoreTreeNode(part,StoreTreeNode.TYPE_PART);
			pNode.add(partNode);
			
			List<FileInfo> partFiles = partFilesMap.get(part);
			if(partFiles == null || partFiles.isEmpty()){
				continue;
			}
			Iterator<FileInfo> fit = partFiles.iterator();
			FileInfo fi;
			while(fit.hasNext()){
				fi = fit.next();
				addFileNode(partNode,fi.getFileName(),fi);
			}
		}
	}
	
	/**
	 * 查找主机节点
	 * 
	 * @param host 主机名称
	 * @param port 端口号
	 * @return
	 */
	private StoreTreeNode findUnitNode(String host,int port){
		// Compares host with equals, so host must not be null; returns null when no unit matches.
		int count = root.getChildCount();
		StoreTreeNode node;
		NodeInfo ni;
		for(int i=0; i<count; i++){
			node = (StoreTreeNode)root.getChildAt(i);
			ni = (NodeInfo)node.getUserObject();
			if(host.equals(ni.getHost()) && port == ni.getPort()){
				return node;
			}
		}
		return null;
	}
	
	/**
	 * 获取分区节点
	 * @param childNode
	 * @return
	 */
	private StoreTreeNode getPartitionNode(StoreTreeNode childNode){
		// Climbs parents until a partition node is reached. Unit nodes give null, and so does the
		// root, because it was built as TYPE_NODE and the climb ends at null above it.
		if(childNode==null){
			return null;
		}
		if(childNode.getType() == StoreTreeNode.TYPE_NODE){
			return null;
		}
		while(childNode != null){
			if(childNode.getType() == StoreTreeNode.TYPE_PART){
				break;
			}else{
				childNode = (StoreTreeNode)childNode.getParent();
			}
		}
		return childNode;
	}
	
	/**
	 * 获取主机节点
	 * @param childNode
	 * @return
	 */
	private StoreTreeNode getUnitNode(StoreTreeNode childNode){
		// Climbs parents until a node of TYPE_NODE is reached, which is the unit for any node
		// below one; null or the root gives null.
		if(childNode==null || childNode.isRoot()){
			return null;
		}
		while(childNode != null){
			if(childNode.getType() == StoreTreeNode.TYPE_NODE){
				break;
			}else{
				childNode = (StoreTreeNode)childNode.getParent();
			}
		}
		return childNode;
	}
	
	/**
	 * Ignores a host and port pair already in the tree; otherwise adds the unit at the end, loads
	 * its info and notifies the model.
	 */
	public synchronized void addUnitNode(String host,int port){
		StoreTreeNode node = findUnitNode(host, port);
		if(node != null){
			return;
		}
	    StoreTreeNode newNode = new StoreTreeNode(new NodeInfo(host, port),StoreTreeNode.TYPE_NODE);
	    root.add(newNode);
	    refreshNodeInfo(newNode);
	    nodeStructureChanged(root);
	}
	
	/**
	 * 获取弹出菜单
	 * 
	 * @param node
	 * @return
	 */
	@Override
	public JPopupMenu getPopupMenu(StoreTreeNode node){
		// The add-unit item is always present and is the only item for the root; unit nodes add
		// edit, delete and stop.
		JPopupMenu popMenu = new JPopupMenu();
        PopupMenuListener menuListener = new PopupMenuListener(node);
        JMenuItem mi = null;
        //添加主机
        mi = StoreUtil.getMenuItem(StoreConst.ACTION_ADD_UNIT,menuListener);
        popMenu.add(mi);
        if(node.isRoot()) return popMenu;
        byte type = node.getType();
        if(type == StoreTreeNode.TYPE_NODE){//编辑、删除、停止
        	mi = StoreUtil.getMenuItem(StoreConst.ACTION_EDIT_UNIT,menuListener);
       		popMenu.add(mi);
        	mi = StoreUtil.getMenuItem(StoreConst.ACTION_DELETE_UNIT,menuListener);
       		popMenu.add(mi);
       		mi = StoreUtil.getMenuItem(StoreConst.ACTION_STOP_UNIT,menuListener);
       		popMenu.add(mi);
        }
        
        popMenu.addSeparator();
        
        // New folder and upload appear only for partition and file nodes, because those actions
        // need a partition.
        if(type != StoreTreeNode.TYPE_NODE){//分区或文件
        	mi = StoreUtil.getMenuItem(StoreConst.ACTION_NEW_FOLDER,menuListener);
   			popMenu.add(mi);
        	mi = StoreUtil.getMenuItem(StoreConst.ACTION_UPLOAD,menuListener);
   			popMenu.add(mi);
        }
        
        // The sync items are always listed, but they are disabled unless a second unit exists.
        mi = StoreUtil.getMenuItem(StoreConst.ACTION_SYNC_TO,menuListener);
   		mi.setEnabled(isSynchronizedEnabled());
   		popMenu.add(mi);
   		mi = StoreUtil.getMenuItem(StoreConst.ACTION_SYNC_FROM,menuListener);
   		mi.setEnabled(isSynchronizedEnabled());
   		popMenu.add(mi);
        if(type == StoreTreeNode.TYPE_FILE){//文件
   			mi = StoreUtil.getMenuItem(StoreConst.ACTION_DELETE,menuListener);
       		popMenu.add(mi);
       	}
        
        //复制或剪切
        if(type == StoreTreeNode.TYPE_FILE){
        	popMenu.addSeparator();
        	mi = StoreUtil.getMenuItem(StoreConst.ACTION_CUT,menuListener);
       		popMenu.add(mi);
       		mi = StoreUtil.getMenuItem(StoreConst.ACTION_COPY,menuListener);
       		popMenu.add(mi);
        }

        //粘贴
        if(type != StoreTreeNode.TYPE_NODE 
        		&& StoreUtil.canPaste(node)){
        	mi = StoreUtil.getMenuItem(StoreConst.ACTION_PASTE,menuListener);
       		popMenu.add(mi);
        }
        return popMenu;
	}
	
	public abstract void refreshOther();
	
	public abstract void refreshAll();
	
	/**
	 * 阻止树受响应的其它因素影响（刷新树数据、复制及被动变动）
	 * @param prevent
	 */
	public abstract void preventChange(boolean prevent);
	
	/**
	 * 显示添加数据源节点对话框
	 */
	private void showAddUnitDialog(){
		// The dialog receives every current unit, and the new unit is added at the end, refreshed
		// and selected.
		DialogNodeInfo dnn=new DialogNodeInfo();
		dnn.setExistNodes(getOtherUnitInfos(null));
		dnn.setVisible(true);
		if(dnn.getOption() == JOptionPane.OK_OPTION){
			String host = dnn.getHost();
			int port = dnn.getPort();
	        NodeInfo ni = new NodeInfo(host, port);
	        StoreTreeNode newNode = new StoreTreeNode(ni,StoreTreeNode.TYPE_NODE);
	        root.add(newNode);
	        refreshNodeInfo(newNode);
	        nodeStructureChanged(root);
	        selectNode(newNode);
		}
	}
	
	/**
	 *  显示编辑对话框
	 */
	private void editUnitNode(StoreTreeNode node){
		DialogNodeInfo dnn = new DialogNodeInfo();
		// Excludes the edited node from the existing units and then changes its NodeInfo host and
		// port in place, so the new values are read by refreshNodeInfo and refreshChildNodes.
		dnn.setExistNodes(getOtherUnitInfos(node));
		NodeInfo ni = (NodeInfo)node.getUserObject();
		dnn.setNodeInfo(ni.getHost(), ni.getPort());
		dnn.setVisible(true);
		if(dnn.getOption() == JOptionPane.OK_OPTION){
			String host = dnn.getHost();
			int port = dnn.getPort();
			ni.setHost(host);
			ni.setPort(port);
			refreshNodeInfo(node);
			refreshChildNodes(ni, node);
			nodeStructureChanged(node);
		}
	}
	
	/**
	 * 删除数据源节点
	 * 
	 * @param node 删除节点数据源节点
	 */
	private void deleteUnitNode(StoreTreeNode node){
		int option = JOptionPane.showOptionDialog(null, 
    			messages.getMessage("nodetree.querydeleteunit"),
    			messages.getMessage("filetable.delete"),
    			JOptionPane.YES_NO_OPTION,
    			JOptionPane.QUESTION_MESSAGE,
    			null,
    			null,
    			null);
    	// JOptionPane.OK_OPTION and YES_OPTION share the same value, so only a Yes answer goes on.
    	if(option != JOptionPane.OK_OPTION){
    		return;
    	}
    	// A node that is not a direct child of the root is not removed; its parent folder is
    	// re-listed instead.
    	int index = root.getIndex(node);
    	if(index < 0){
    		StoreTreeNode unitNode = getUnitNode(node);
    		if(unitNode != null){
    			refreshChildNodes((NodeInfo)unitNode.getUserObject(),(StoreTreeNode)node.getParent());
    		}
    		return;
    	}
    	
    	// Picks the neighbour to select. With three units, deleting index 2 selects index 1, and
    	// deleting index 0 selects the new index 0, which was the second unit; when the last unit
    	// is gone, the root is selected.
    	int newIndex;
    	if(index == root.getChildCount() -1){
    		newIndex = index-1;
    	}else{
    		newIndex = index;
    	}
    	
    	root.remove(index);//删除数据源节点
    	nodeStructureChanged(root);
    	StoreTreeNode newNode;
    	if(root.getChildCount() == 0){
    		newNode = root;
    	}else{
    		newNode = (StoreTreeNode)root.getChildAt(newIndex);
    	}
    	selectNode(newNode);//选中删除节点相邻的节点
    	
    	refreshOther();
	}
	
	/**
	 * 停止数据源节点对应的服务
	 * @param node
	 */
	private void stopUnitNode(StoreTreeNode node){
		int option = JOptionPane.showOptionDialog(null, 
    			messages.getMessage("nodetree.querystopunit"),
    			messages.getMessage("nodetree.stop"),
    			JOptionPane.YES_NO_OPTION,
    			JOptionPane.QUESTION_MESSAGE,
    			null,
    			null,
    			null);
    	if(option != JOptionPane.OK_OPTION){
    		return;
    	}
    	// Asks the unit's service to shut down through a new client and then calls refreshOther;
    	// the tree itself is not changed here.
    	NodeInfo ni = (NodeInfo)node.getUserObject();
		UnitClient uc = new UnitClient(ni.getHost(), ni.getPort());
		uc.shutDown();
		refreshOther();
	}
	
	/**
     * 节点树菜单动作事件响应监听器
     */
    class MenuListener implements ActionListener{
    	StoreTreeNode node;
    	public MenuListener(StoreTreeNode node){
    		this.node = node;
    	}
    	
    	public void setStoreTreeNode(StoreTreeNode node){
    		this.node = node;
    	}
    	
        /**
         * Reads the action code from the menu item's name as a byte, so every item must be named
         * with a numeric action code.
         */
        public void actionPerformed(ActionEvent e){
            JMenuItem mi = (JMenuItem)e.getSource();
            String sAction = mi.getName();
            switch(Byte.parseByte(sAction)){
            // Each case delegates to the tree method with this listener's node; for a unit node,
            // the sync cases pass all of its partition children.
            case StoreConst.ACTION_ADD_UNIT://添加主机
            	showAddUnitDialog();
            	break;
            case StoreConst.ACTION_EDIT_UNIT://编辑节点
            	editUnitNode(node);
            	break;
            case StoreConst.ACTION_DELETE_UNIT://删除节点
            	deleteUnitNode(node);
            	break;
            case StoreConst.ACTION_STOP_UNIT://停止节点
            	stopUnitNode(node);
            	break;
            case StoreConst.ACTION_NEW_FOLDER://新建文件夹
            	newFolder(node);
            	break;
            case StoreConst.ACTION_UPLOAD://上传文件
            	upload(node);
            	break;
            case StoreConst.ACTION_SYNC_FROM://从数据源同步
            	List<StoreTreeNode> nodes = new ArrayList<StoreTreeNode>();
            	if(node.getType() == StoreTreeNode.TYPE_NODE){//全部
            		for(int i=0;i<node.getChildCount();i++){
            			nodes.add((StoreTreeNode)node.getChildAt(i));
            		}
            	}else{//其他
            		nodes.add(node);
            	}
    			synchronizeFiles(nodes,true);
            	break;
            case StoreConst.ACTION_SYNC_TO://同步到数据源
            	nodes = new ArrayList<StoreTreeNode>();
            	if(node.getType() == StoreTreeNode.TYPE_NODE){//全部
            		for(int i=0;i<node.getChildCount();i++){
            			nodes.add((StoreTreeNode)node.getChildAt(i));
            		}
            	}else{//其他
            		nodes.add(node);
            	}
    			synchronizeFiles(nodes,false);
            	break;
            case StoreConst.ACTION_DELETE://删除文件
            	//确认是否删除
            	int option = JOptionPane.showOptionDialog(null, 
            			messages.getMessage("filetable.querydelete"),
            			messages.getMessage("filetable.delete"),
            			JOptionPane.YES_NO_OPTION,
            			JOptionPane.QUESTION_MESSAGE,
            			null,
            			null,
            			null);
            	if(option != JOptionPane.OK_OPTION){
            		return;
            	}
            	nodes = new ArrayList<StoreTreeNode>();
            	nodes.add(node);
            	removeFile(nodes);
            	break;
            case StoreConst.ACTION_CUT://剪切
            	StoreUtil.copyNode(StoreTreeNode.TYPE_NODE, node, true);
            	
            	break;
            case StoreConst.ACTION_COPY://拷贝
            	StoreUtil.copyNode(StoreTreeNode.TYPE_NODE, node, false);
            	break;
            case StoreConst.ACTION_PASTE://粘贴
            	paste(node);
            	break;
            }
        }
    }
    
	/**
     * 节点树菜单动作事件响应监听器
     */
    class PopupMenuListener implements ActionListener{
    	/**
    	 * Holds the node the popup was built for; setStoreTreeNode can point the listener at
    	 * another node.
    	 */
    	StoreTreeNode node;
    	public PopupMenuListener(StoreTreeNode node){
    		this.node = node;
    	}
    	
    	public void setStoreTreeNode(StoreTreeNode node){
    		this.node = node;
    	}
    	
        /**
         * Same dispatch as MenuListener: the menu item name is parsed as a byte action code and
         * sent to the matching tree method for this node.
         */
        public void actionPerformed(ActionEvent e){
            JMenuItem mi = (JMenuItem)e.getSource();
            String sAction = mi.getName();
            switch(Byte.parseByte(sAction)){
            case StoreConst.ACTION_ADD_UNIT://添加主机
            	showAddUnitDialog();
            	break;
            case StoreConst.ACTION_EDIT_UNIT://编辑节点
            	editUnitNode(node);
            	break;
            case StoreConst.ACTION_DELETE_UNIT://删除节点
            	deleteUnitNode(node);
            	break;
            case StoreConst.ACTION_STOP_UNIT://停止节点
            	stopUnitNode(node);
            	break;
            case StoreConst.ACTION_NEW_FOLDER://新建文件夹
            	newFolder(node);
            	break;
            case StoreConst.ACTION_UPLOAD://上传文件
            	upload(node);
            	break;
            // Syncing from a unit node covers each of its partition children, while any other node
            // syncs only itself.
            case StoreConst.ACTION_SYNC_FROM://从数据源同步
            	List<StoreTreeNode> nodes = new ArrayList<StoreTreeNode>();
            	if(node.getType() == StoreTreeNode.TYPE_NODE){//全部
            		for(int i=0;i<node.getChildCount();i++){
            			nodes.add((StoreTreeNode)node.getChildAt(i));
            		}
            	}else{//其他
            		nodes.add(node);
            	}
    			synchronizeFiles(nodes,true);
            	break;
            case StoreConst.ACTION_SYNC_TO://同步到数据源
            	nodes = new ArrayList<StoreTreeNode>();
            	if(node.getType() == StoreTreeNode.TYPE_NODE){//全部
            		for(int i=0;i<node.getChildCount();i++){
            			nodes.add((StoreTreeNode)node.getChildAt(i));
            		}
            	}else{//其他
            		nodes.add(node);
            	}
    			synchronizeFiles(nodes,false);
            	break;
            case StoreConst.ACTION_DELETE://删除文件
            	//确认是否删除
            	int option = JOptionPane.showOptionDialog(null, 
            			messages.getMessage("filetable.querydelete"),
            			messages.getMessage("filetable.delete"),
            			JOptionPane.YES_NO_OPTION,
            			JOptionPane.QUESTION_MESSAGE,
            			null,
            			null,
            			null);
            	// A declined delete returns from the handler directly, before removeFile is
            	// called.
            	if(option != JOptionPane.OK_OPTION){
            		return;
            	}
            	nodes = new ArrayList<StoreTreeNode>();
            	nodes.add(node);
            	removeFile(nodes);
            	break;
            // Cut and copy only store the node in the clipboard with a cut flag; the remote work
            // is done by a later paste.
            case StoreConst.ACTION_CUT://剪切
            	StoreUtil.copyNode(StoreTreeNode.TYPE_NODE, node, true);
            	
            	break;
            case StoreConst.ACTION_COPY://拷贝
            	StoreUtil.copyNode(StoreTreeNode.TYPE_NODE, node, false);
            	break;
            case StoreConst.ACTION_PASTE://粘贴
            	paste(node);
            	break;
            }
        }
    }
}
