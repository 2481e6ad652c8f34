package com.ralvator.util;

public class Constant {
	public static int COST_STRAIGHT = 10; // 起始格子到相邻格子的路径
	public static int COST_DIAGONAL = 14; // 起始格子到相邻对角格子的路径

	// 标记地图节点
	public static int NOTE_NOWAY = 0; // 障碍物
	/**
	 * NOTE_NOWAY marks the map array and the others mark mapc, so sharing 0 does not clash.
	 */
	public static int NOTE_NONE = 0; // 未检查
	public static int NOTE_OPEN = 1; // 已添加进开放列表
	public static int NOTE_CLOSED = 2; // 已添加进足列表

}
