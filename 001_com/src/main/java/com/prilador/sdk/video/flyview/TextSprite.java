package com.prilador.sdk.video.flyview;

/**
 * 一条弹幕: 文字、颜色及在轨道上的位置和速度
 */
public class TextSprite {
	private String icon, text;
	/**
	 * which_rom has a setter but no getter, so only code in this class can read it.
	 */
	private int text_color, text_size, lenght, y, which_rom;
	private float x, speed_x;
	private boolean isAdd;

	/**
	 * Size, length, position and speed all start at zero until their setters run.
	 */
	public TextSprite(String icon, String text, int textColor) {
		this.icon = icon;
		this.text = text;
		this.text_color = textColor;
	}

	public String getText() {
		return text;
	}

	public int getText_color() {
		return text_color;
	}

	public float getX() {
		return x;
	}

	public void setX(float x) {
		this.x = x;
	}

	public int getY() {
		return y;
	}

	public void setY(int y) {
		this.y = y;
	}

	public int getLenght() {
		return lenght;
	}

	public void setLenght(int lenght) {
		this.lenght = lenght;
	}

	public float getSpeed_x() {
		return speed_x;
	}

	public void setSpeed_x(float speed_x) {
		this.speed_x = speed_x;
	}

	public int getText_size() {
		return text_size;
	}

	public void setText_size(int text_size) {
		this.text_size = text_size;
	}

	public boolean isAdd() {
		return isAdd;
	}

	public void setIsAdd(boolean isAdd) {
		this.isAdd = isAdd;
	}

	public void setWhich_rom(int which_rom) {
		this.which_rom = which_rom;
	}
}
