/*
 * Scrolls TextSprite items from right to left across a fixed number of horizontal lanes (rom),
 * each lane with its own random speed, and draws each item as text over a translucent strip. init
 * stores the data and starts the Logic thread, which waits for a measured width, builds the lanes
 * with setRom, then repeatedly calls logic() to place and move sprites. After each logic() call it
 * messages InvalidateHandler, so onDraw runs on the UI thread. logic(), onDraw and setRom are
 * synchronized on the view, so moving, drawing and rebuilding lanes do not interleave. A sprite
 * taken from list is flagged isAdd while it flies and is cleared when it leaves the screen, which
 * makes it eligible again.
 */
package com.prilador.sdk.video.flyview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.ArrayList;
import java.util.Random;

public class NewsFlyView extends View {

    private Paint paint,paint_item_bg;

	/**
	 * Baseline y of each lane, filled by setRom from the view height; a sprite's strip reaches
	 * from bitmap_height above this down to it.
	 */
	private int[] rom_y;
	private int width, height;
	private int frames;
	/**
	 * Sleep between ticks in milliseconds, derived as 1000 / frames in setFrames.
	 */
	private int update_time;
	/**
	 * Created on the thread that constructs the view, so its messages run invalidate() on that
	 * thread's Looper rather than on Logic.
	 */
	private Handler handler = new InvalidateHandler(this);
	private boolean is_pause = false;;
	// 最大速度
	private float max_speed;
	// 最小速度
	private float min_speed;
	/**
	 * Per lane, true when the lane can take a new sprite; cleared on entry and set again when the
	 * last sprite's tail crosses the right edge or the lane empties.
	 */
	private boolean[] is_add;
	// 每个速度
	private float[] speed;
	// 行数 或者说 轨道
	private int rom;
	// 间隔
	private int spacing;
	/**
	 * Height of the background strip drawn above each sprite's baseline, 30dp after init.
	 */
	private int bitmap_height;
	/**
	 * Offset of the text from the strip's left edge, 50dp after init.
	 */
	private int text_left;
	/**
	 * Keeps the Logic loop running while true; stop() clears it, and only init sets it again,
	 * which also starts a new thread.
	 */
	private boolean end;
	public int getSpacing() {
		return spacing;
	}

	public void setSpacing(int spacing) {
		this.spacing = spacing;
	}

	/**
	 * Source sprites; logic() takes them round-robin through which_text, and addData inserts into
	 * this list.
	 */
	private ArrayList<TextSprite> list = new ArrayList<TextSprite>();
	/**
	 * Sprites in flight, one list per lane, oldest (leftmost) first, because every sprite in a
	 * lane moves at that lane's speed.
	 */
	private ArrayList<ArrayList<TextSprite>> list_fly;

	public int[] getText_color() {
		return text_color;
	}

	public void setText_color(int[] color_list) {
		this.text_color = color_list;
	}

	public NewsFlyView(Context context) {
		super(context);
	}

	public NewsFlyView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public NewsFlyView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

	}

	private int max_text_size;
	private int min_text_size;
	private int text_color[] = { Color.WHITE };

	/**
	 * 
	 * @param context
	 *            上下文
	 * @param list
	 *            数据对象列表
	 * @param frames
	 *            每秒帧数
	 * @param rom
	 *            行数
	 */
	public void init(Context context, ArrayList<TextSprite> list,
			int frames, int rom) {
		this.setBackgroundColor(Color.TRANSPARENT);
		this.list = list;
		this.frames = frames;
		// Computes update_time; a frames value of 0 throws ArithmeticException here.
		setFrames(frames);
		this.rom = rom;
		min_speed = 1.3f;
		max_speed = 2.5f;

		// Both sizes are 18dp, so every sprite gets the same text size unless the setters change
		// them.
		max_text_size = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 18, context.getResources()
						.getDisplayMetrics());
		min_text_size = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 18, context.getResources()
						.getDisplayMetrics());
		bitmap_height = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 30, context.getResources()
						.getDisplayMetrics());
		text_left = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 50, context.getResources()
						.getDisplayMetrics());
		list_fly = new ArrayList<ArrayList<TextSprite>>();
		paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setAntiAlias(true);
		// 两条消息间距 100dp
		spacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				100, context.getResources().getDisplayMetrics());
		paint_item_bg = new Paint();
		// Semi-transparent black (alpha 0x80) behind each sprite's text.
		paint_item_bg.setColor(0x80000000);
		paint_item_bg.setAntiAlias(true);
		// Must be true before the thread starts, or the Logic loop exits at once.
		end = true;
		Logic l = new Logic();
		l.start();
	}

	private void init() {
		if (list_fly != null) {
			for (; list_fly.size() > 0;) {
				list_fly.remove(0);
			}
		}
	}

	public float getMax_text_size() {
		return max_text_size;
	}

	public void setMax_text_size(int max_text_size) {
		this.max_text_size = max_text_size;
	}

	public float getMin_text_size() {
		return min_text_size;
	}

	public void setMin_text_size(int min_text_size) {
		this.min_text_size = min_text_size;
	}

	public float getMax_speed() {
		return max_speed;
	}

	public void setMax_speed(float max_speed) {
		this.max_speed = max_speed;
		// Rebuilding the lanes draws new per-lane speeds but also empties every lane, dropping the
		// sprites in flight.
		setRom(rom);
	}

	public float getMin_speed() {
		return min_speed;
	}

	public void setMin_speed(float min_speed) {
		this.min_speed = min_speed;
		setRom(rom);
	}

	public int getFrames() {
		return frames;
	}

	public void setFrames(int frames) {
		this.frames = frames;
		// Integer division: 25 frames gives 40 ms per tick, and 60 gives 16.
		update_time = 1000 / frames;
	}

	public int getRom() {
		return rom;
	}

	/**
	 * Lane spacing y is (height / 4) / rom, and lane i sits at (i + 2) * y + 0.6 * y; for height
	 * 800 and rom 4, y is 50 and the baselines are 130, 180, 230 and 280. Each lane gets a speed
	 * drawn uniformly from [min_speed, max_speed) and starts open.
	 */
	public synchronized void setRom(int rom) {
		init();
		this.rom = rom;
		rom_y = new int[rom];
		speed = new float[rom];
		is_add = new boolean[rom];
		list_fly.clear();
		for (int i = 0; i < rom; i++) {
			list_fly.add(new ArrayList<TextSprite>());
		}

		int y = (int) ((float) ((height / 4)) / rom);
		for (int i = 0; i < rom_y.length; i++) {
			rom_y[i] = (int) ((i + 2) * y + y * 0.6);
			float speed_rom = (float) ((Math.random() * (max_speed - min_speed)) + min_speed);
			speed[i] = speed_rom;
			is_add[i] = true;
		}
	}

	public void stop() {
		// The Logic loop sees this after its current sleep, and the thread ends.
		end = false;
	}

    /**
	 * 线程
	 */
	class Logic extends Thread {
		@Override
		public void run() {
			// Polls every 200 ms until layout gives the view a width, since lane positions need
			// the height and new sprites start at x = width.
			while (width == 0) {
				width = getWidth();
				height = getHeight();
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// Lanes are built only now, using the measured height.
			setRom(rom);
			try {
				Thread.sleep(600);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			while (true == end) {
				if (!is_pause) {
					// Moves sprites on this thread, then asks the handler to redraw on the UI
					// thread; while paused neither happens, but the loop keeps sleeping.
					logic();
					handler.sendEmptyMessage(0);
				}
				try {
					Thread.sleep(update_time);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

		}
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Each sprite draws a square-cornered strip from x to x + lenght, bitmap_height tall above
		// its y, then its text at x + text_left with the baseline bitmap_height / 4 above y; with
		// bitmap_height 60 px, the baseline is 15 px above the strip's bottom.
		for (int i = 0; i < list_fly.size(); i++) {
			ArrayList<TextSprite> tlist = list_fly.get(i);
			for (int j = 0; j < tlist.size(); j++) {
				TextSprite t = tlist.get(j);
				if (null != t) {
					try {
						/************draw bg**************/
					    canvas.drawRoundRect(new RectF(t.getX(), t.getY() - bitmap_height, t.getX() + t.getLenght(), t.getY()), 0F, 0F, paint_item_bg);
                         /************draw bg**************/
						paint.setTextSize(t.getText_size());
						paint.setColor(t.getText_color());
					    canvas.drawText(t.getText(), t.getX() + text_left,
								(t.getY() - (bitmap_height / 4)), paint);
					} catch (NullPointerException e) {
					}
				}
			}
		}
		canvas.save();
		canvas.restore();
	}

	private Bitmap drawableToBitmap(Drawable drawable) {

		Bitmap bitmap = null;
		if (drawable == null) {
			return null;
		}
		bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight(),
				drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
						: Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight());
		drawable.draw(canvas);
		return bitmap;
	}

	private int which_text = 0;

	/**
	 * True when at least one source sprite is not in flight; false for an empty list.
	 */
	private boolean checkAdd() {
		boolean is = false;
		for (int i = 0; i < list.size(); i++) {
			if (!list.get(i).isAdd()) {
				is = true;
				break;
			}
		}
		return is;
	}

	private synchronized void logic() {

		if (checkAdd() && list.size() > 0) {
			// Starts at a random lane and walks forward, wrapping at the end, to the first open
			// lane; if none is open after is_add.length steps, rom lands on a closed lane and
			// nothing is added.
			int rom = new Random().nextInt(is_add.length);
			for (int i = 0; i < is_add.length; i++) {
				if (is_add[rom]) {
					break;
				}
				rom++;
				if (rom == is_add.length)
					rom = 0;
			}
			if (is_add[rom]) {
				// 向指定轨道添加
				if (which_text >= list.size()) {
					which_text = 0;
				}
				TextSprite sprite = list.get(which_text);
				which_text++;
				if (sprite != null && !sprite.isAdd()) {
					try {
						// New sprites start at the right edge and take their lane's y and speed.
						sprite.setX(width);
						sprite.setY(rom_y[rom]);
						sprite.setSpeed_x(speed[rom]);
						int text_s = (int) (min_text_size + (max_text_size - min_text_size)
								* Math.random());
						sprite.setText_size(text_s);
						int randomIndex = (int) (Math.random() * text_color.length);
						if (randomIndex == text_color.length) {
							randomIndex = text_color.length - 1;
						}
						int k = text_color[randomIndex];
						Paint p = new Paint();
						p.setTextSize(text_s);
						// The drawn strip and the gap the lane leaves before its next sprite both
						// use this width, text plus spacing.
						int lenght = (int) p.measureText(sprite.getText())
								+ spacing;
						if (lenght != 0) {
							sprite.setLenght(lenght);
							sprite.setWhich_rom(rom);
							ArrayList<TextSprite> tlist = list_fly.get(rom);
							sprite.setIsAdd(true);
							tlist.add(sprite);
							// Closes the lane until this sprite's right end passes the right edge.
							is_add[rom] = false;
						}
					} catch (NullPointerException e) {
					}
				}
			}
		}
		for (int i = 0; i < list_fly.size(); i++) {
			ArrayList<TextSprite> tlist = list_fly.get(i);
			if (tlist.size() == 0)
				is_add[i] = true;
			for (int j = 0; j < tlist.size(); j++) {
				TextSprite t = tlist.get(j);
				if (null == t) {
					tlist.remove(j);
					j--;
				} else {
					try {
						// Only the first sprite can leave: once its right end is at or left of 0
						// it is fully off screen, is cleared for reuse and removed, and j--
						// re-examines the new first sprite.
						if (j == 0 && (t.getX() + t.getLenght() <= 0)) {
							t.setIsAdd(false);
							tlist.remove(j);
							j--;
						} else {
							// The lane reopens on the tick the last sprite's right end crosses the
							// right edge: with width 1080 and speed 2, a right end of 1081 becomes
							// 1079, so the next sprite enters with the spacing gap behind.
							if (j == tlist.size() - 1) {
								if (t.getX() + t.getLenght() >= width
										&& ((t.getX() + t.getLenght())
												- t.getSpeed_x() < width))
									is_add[i] = true;
							}
							t.setX(t.getX() - t.getSpeed_x());
						}
					} catch (NullPointerException e) {

					}
				}
			}
		}
	}

	public void setPause(boolean is_pause) {
		this.is_pause = is_pause;
	}

	/**
	 * With which_text 5 and 5 items, the new sprite lands at index 5, and because 5 is then below
	 * the size 6, it is taken next.
	 */
	public void addData(TextSprite textSprite) {
		// 插入到当前位置之后，超出末尾时追加
		list.add(Math.min(which_text + 1, list.size()), textSprite);
	}
}
