package com.melravan.ballpuzzle.util;

public interface Constant {
	/**
	 * Equal to CELL_SIZE, so a ball fills its cell exactly.
	 */
	int BALL_SIZE = 58; // 球的大小
	int CELL_SIZE = 58; // 格子的大小

	int SPECIAL_BALL_COLOR = 7; // 特殊的球
	int SPECIAL_BALL_BOMB = 8; // 炸弹

	/**
	 * Board is 8 × 58 = 464 px wide and 10 × 58 = 580 px tall, so it spans y 120 to 700 after
	 * OFFSET_Y.
	 */
	int ROWS = 10; // 游戏的行个数
	int COLUMNS = 8; // 游戏的列个数

	int OFFSET_X = 8; // X偏移
	int OFFSET_Y = 120; // Y偏移

	int LAYER_BACKGROUND = 0; // 背景层
	int LAYER_BALL = 1; // 游戏层
	int LAYER_TOP = 2; // 摆设层
	/**
	 * Must equal the number of LAYER_* values above (0..2).
	 */
	int LAYER_COUNT = 3; // 层数

	int STATE_CHECK = 4;
	int STATE_MOVE = 1;
	int STATE_OVER = 3; // 游戏状态
	int STATE_TOUCH = 2;
	int STATE_NEWBALL_CHECK = 5;
	int STATE_REFRESH = 6;

	int MOVE_NONE = 0; // 移动方向无
	int MOVE_DOWN = 1; // 移动方向下
	int MOVE_UP = 2; // 移动方向上
	int MOVE_LEFT = 3; // 移动方向左
	int MOVE_RIGHT = 4; // 移动方向右

	int MOVE_SPEED = 16; // 移动速度
	int GRADE_EASY = 1; // 容易
	int GRADE_MEDIUM = 2;// 中等
	int GRADE_HARD = 3; // 困难
}
