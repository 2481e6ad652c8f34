package com.ralvator.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * AStart寻路算法类
 *
 */
public class AStart {

	/**
	 * OpenList is a min-heap on F, stored from index 1; slot 0 is never used.
	 */
	private int[][] map; // 地图映射数组
	private Node[] OpenList; // 开放列表动态数组
	private int olength = 0; // 开放列表实际长度
	private Node endNode; // 终点节点
	private Node startNode; // 开始
	private HashMap<String, Node> OpenTable = new HashMap<String, Node>(); // 开放列表哈希表
	private int[][] mapc; // 地图节点状态
	private boolean findFalg = false; // 寻路结束标志

	/**
	 * 构造函数
	 * 
	 * @param mw
	 *            地图的宽
	 * @param mh
	 *            地图的高
	 */
	public AStart(int mw, int mh) {
		map = new int[mw][mh];
		mapc = new int[mw][mh];
		OpenList = new Node[mw * mh / 2];
		startNode = new Node(-1, -1); // 构造默认起点
		endNode = new Node(-1, -1); // 构造默认终点
	}

	/**
	 * 寻路
	 * 
	 * @param map
	 *            传入的地图
	 * @param sx
	 *            起点X坐标
	 * @param sy
	 *            起点Y坐标
	 * @param ex
	 *            终点X坐标
	 * @param ey
	 *            终点Y坐标
	 * @return 返回路径
	 */
	public List<Node> getResultPath(int[][] map, int sx, int sy, int ex, int ey) {
		init(map, sx, sy, ex, ey);
		return find(startNode, endNode);
	}

	/**
	 * 初始化
	 * 
	 * @param srcMap
	 *            传入的地图
	 * @param sx
	 *            起点X坐标
	 * @param sy
	 *            起点Y坐标
	 * @param ex
	 *            终点X坐标
	 * @param ey
	 *            终点Y坐标
	 */
	private void init(int[][] srcMap, int sx, int sy, int ex, int ey) {
		// Only cells inside srcMap are reset, so srcMap must not exceed the mw × mh given to the
		// constructor.
		for (int i = 0; i < srcMap.length; i++) {
			for (int j = 0; j < srcMap[i].length; j++) {
				mapc[i][j] = 0;

				// Any positive source value is blocked (0 = NOTE_NOWAY); 0 or less is walkable.
				if (srcMap[i][j] > 0) { // 障碍物
					map[i][j] = 0;
				} else { // 可以通过
					map[i][j] = 1;
				}
			}
		}
		startNode.setX(sx);
		startNode.setY(sy);
		endNode.setX(ex);
		endNode.setY(ey);

		olength = 0;
		findFalg = false;
	}

	/**
	 * 寻路过程
	 * 
	 * @param sNode
	 *            起点
	 * @param eNode
	 *            终点
	 * @return 返回路径
	 */
	private List<Node> find(Node sNode, Node eNode) {
		List<Node> rList = new ArrayList<Node>();
		Node cNode = null;
		// The start node goes into slot 1, the heap root.
		olength++;
		OpenList[olength] = sNode;
		mapc[sNode.getX()][sNode.getY()] = Constant.NOTE_OPEN;
		while (olength > 0) {
			cNode = OpenList[1]; // 读取开放列表表头(f值最小的节点)

			// 检查上下左右四个相邻节点
			for (int i = 0; i < 4; i++) {
				switch (i) {
				case 0:
					// Neighbours are tried in the order y+1, x+1, y-1, x-1; no diagonals.
					check(cNode.getX(), cNode.getY() + 1, eNode, cNode, Constant.COST_STRAIGHT);
					break;
				case 1:
					check(cNode.getX() + 1, cNode.getY(), eNode, cNode, Constant.COST_STRAIGHT);
					break;
				case 2:
					check(cNode.getX(), cNode.getY() - 1, eNode, cNode, Constant.COST_STRAIGHT);
					break;
				case 3:
					check(cNode.getX() - 1, cNode.getY(), eNode, cNode, Constant.COST_STRAIGHT);
					break;
				}
			}
			putClosedTabe(cNode, eNode);
			if (findFalg) {
				break;
			}
		}
		// On success cNode is the end node, and its parent chain is the path.
		if (findFalg) {
			read(rList, cNode);
		}
		// Empty when the end is unreachable.
		return rList;
	}

	/**
	 * 检测函数
	 * 
	 * @param x
	 *            X坐标
	 * @param y
	 *            Y坐标
	 * @param eNode
	 *            终点
	 * @param parentNode
	 *            父节点
	 * @param val
	 *            值
	 */
	private boolean check(int x, int y, Node eNode, Node parentNode, int val) {
		boolean rState = false;
		try {
			// Neighbours off the map throw and are skipped, so edge cells need no bounds checks.
			if (map[x][y] != Constant.NOTE_NOWAY && mapc[x][y] != Constant.NOTE_CLOSED) {
				// 开放列表不存在
				if (mapc[x][y] == Constant.NOTE_NONE) {
					putOpenTable(x, y, eNode, parentNode, val);
					mapc[x][y] = Constant.NOTE_OPEN;
					rState = true;
				} else if (mapc[x][y] == Constant.NOTE_OPEN) {
					updateOpenTable(x, y, eNode, parentNode, val); // 更新开放列表
					rState = true;
				}
			}
		} catch (ArrayIndexOutOfBoundsException e) {
		}
		return rState;
	}

	/**
	 * 读取路径
	 * 
	 * @param rList
	 *            返回路径列表
	 * @param node
	 *            据点
	 */
	private void read(List<Node> rList, Node node) {
		// Recursing before adding puts the list in start-to-end order.
		if (node.getParentNode() != null) { // 父节点存在
			read(rList, node.getParentNode());
		}
		rList.add(node);
	}

	/**
	 * 足列表排序（小堆顶排序）
	 * 
	 * @param node
	 *            节点
	 * @param eNode
	 *            终点
	 */
	private void putClosedTabe(Node node, Node eNode) {
		// The end node is not removed or closed; the search just stops.
		if (node.getX() == eNode.getX() && node.getY() == eNode.getY()) { // 找到终点
			findFalg = true;
		} else {
			// Moves the last node to the root and sifts it down toward the smaller child.
			OpenList[1] = OpenList[olength];
			Node tNode = OpenList[1];
			int i = 1;
			while (i * 2 + 1 <= olength
					&& (tNode.getF() >= OpenList[i * 2].getF() || tNode.getF() >= OpenList[i * 2 + 1].getF())) {
				if (OpenList[i * 2].getF() < OpenList[i * 2 + 1].getF()) {
					OpenList[i] = OpenList[i * 2];
					OpenList[i * 2] = tNode;
					i = i * 2;
				} else {
					OpenList[i] = OpenList[i * 2 + 1];
					OpenList[i * 2 + 1] = tNode;
					i = i * 2 + 1;
				}
			}

			OpenList[olength] = null;
			olength--;
			mapc[node.getX()][node.getY()] = Constant.NOTE_CLOSED;
		}
	}

	/**
	 * 节点插入开放表中（小堆顶）
	 * 
	 * @param x
	 *            X坐标
	 * @param y
	 *            Y坐标
	 * @param eNode
	 *            终点
	 * @param parentNode
	 *            父节点
	 * @param val
	 *            值
	 */
	private boolean putOpenTable(int x, int y, Node eNode, Node parentNode, int val) {

		Node node = new Node(map, x, y, parentNode);
		count(node, eNode, val); // 计算F,G,H
		olength++;
		OpenList[olength] = node;
		OpenTable.put(node.getX() + "_" + node.getY(), node);
		// Sifts the new node up from its slot j, comparing it with its parent slot i (j / 2).
		int j = olength;
		int i = olength / 2;
		Node tNode = OpenList[i];
		while (tNode.getF() > node.getF()) { // 交换两个节点的位置
			OpenList[i] = OpenList[j];
			OpenList[j] = tNode;
			j = i;
			i = i / 2;
			if (i < 1) {
				i = 1;
			}
			tNode = OpenList[i];
		}
		return true;
	}

	/**
	 * 更新开放列表
	 * 
	 * @param x
	 *            X坐标
	 * @param y
	 *            Y坐标
	 * @param eNode
	 *            终点
	 * @param parentNode
	 *            父节点
	 * @param val
	 *            值
	 */
	private boolean updateOpenTable(int x, int y, Node eNode, Node parentNode, int val) {
		boolean rState = false;
		Node node = OpenTable.get(x + "_" + y);
		int tmpG = parentNode.getG() + val;
		// Only reparents if the route through parentNode is cheaper.
		if (tmpG < node.getG()) { // 当前路程小于现有路程，则更新
			node.setParentNode(parentNode);
			count(node, eNode, val);
			// Its F went down, so it is sifted up from its slot.
			int j = 1;
			while (OpenList[j] != node) {
				j++;
			}
			while (j > 1 && OpenList[j / 2].getF() > node.getF()) {
				OpenList[j] = OpenList[j / 2];
				OpenList[j / 2] = node;
				j = j / 2;
			}
			rState = true;
		}
		return rState;
	}

	/**
	 * 计算f,h,g
	 * 
	 * @param node
	 *            当前节点
	 * @param eNode
	 *            终点
	 * @param val
	 *            值
	 */
	private void count(Node node, Node eNode, int val) {
		countG(node, node.getParentNode(), val);
		countH(node, eNode);
		countF(node);
	}

	/**
	 * 计算g
	 * 
	 * @param node
	 *            当前节点
	 * @param pNode
	 *            父节点
	 * @param val
	 *            值
	 */
	private void countG(Node node, Node pNode, int val) {
		if (pNode == null) {
			node.setG(val);
		} else {
			node.setG(pNode.getG() + val);
		}
	}

	/**
	 * 计算h
	 * 
	 * @param node
	 *            当前节点
	 * @param eNode
	 *            终点节点
	 */
	private void countH(Node node, Node eNode) {
		// Manhattan distance in cells, e.g. from (0,0) to (3,4) H = 7, while G grows by
		// COST_STRAIGHT (10) per step.
		node.setH(Math.abs(eNode.getX() - node.getX()) + Math.abs(eNode.getY() - node.getY()));
	}

	/**
	 * 计算f
	 * 
	 * @param node
	 *            当前节点
	 */
	private void countF(Node node) {
		node.setF(node.getG() + node.getH());
	}
}
