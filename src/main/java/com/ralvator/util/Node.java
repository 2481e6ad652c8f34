/*
 * Holds one cell of a path search: its coordinates, the F, G and H costs the search fills in, and
 * the node it was reached from. Following getParentNode from the goal back to a node with no
 * parent gives the path in reverse. The costs start at 0 and change only through their setters,
 * and nothing here keeps F equal to G plus H.
 */
package com.ralvator.util;

/**
 * AStart的节点: x is the row and y the column, as Game reads them. F = G + H.
 */
public class Node {
	private int x; // 行
	private int y; // 列
	private int f;
	private int g;
	private int h;
	private Node parentNode; // 父节点

	public Node(int x, int y) {
		this.x = x;
		this.y = y;
	}

	/**
	 * The map is the caller's cost map; a node needs only its cell and its parent.
	 */
	public Node(int[][] map, int x, int y, Node parentNode) {
		this(x, y);
		this.parentNode = parentNode;
	}

	public int getX() {
		return this.x;
	}

	public void setX(int x) {
		this.x = x;
	}

	public int getY() {
		return this.y;
	}

	public void setY(int y) {
		this.y = y;
	}

	public int getF() {
		return this.f;
	}

	public void setF(int f) {
		this.f = f;
	}

	public int getG() {
		return this.g;
	}

	public void setG(int g) {
		this.g = g;
	}

	public int getH() {
		return this.h;
	}

	public void setH(int h) {
		this.h = h;
	}

	public Node getParentNode() {
		return this.parentNode;
	}

	public void setParentNode(Node parentNode) {
		this.parentNode = parentNode;
	}
}
