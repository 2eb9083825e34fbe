/*
 * Draws a round four-way pad: a thick ring cut into four quadrants, with arrow marks and a filled
 * centre circle, and turns touches on it into broadcasts. A touch listener, attached in onMeasure,
 * classifies each ACTION_DOWN point with checkDir. checkDir sends an Intent with action
 * com.circleButton.dlna.control and a "control" extra of ok, up, right, left or down, and the
 * region is stored in dir. onDraw paints the idle pad through initBackGround, then overlays the
 * pressed state for dir through drawDirTriangle; ACTION_UP resets dir to UNDEFINE. All geometry
 * comes from center, set in onMeasure, and every draw step reuses the one shared paint, so each
 * step sets its own colour, style and stroke width first.
 */
package com.melvetra.yuemeclient.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 以ANDROID 中的坐标系为标准，向右向下为正
 * 四向加中心的圆形按钮，按下时发送 com.circleButton.dlna.control 广播。
 */
public class DlnaCircleButton extends View
{
	/**
	 * 默认圆圈的宽度
	 */
	private int circleWidth = DipPxUtil.dip2px(getContext(), 60);
	/**
	 * Colour of the idle ring and of the idle centre circle; drawOnclikColor reuses it when it
	 * repaints the centre after a pressed arc.
	 */
	private int circleColor = Color.rgb(168, 146, 112);
	/**
	 * 中间小圆和三角形颜色，按下三角颜色
	 */
	private int innerCircleColor = Color.rgb(132, 104, 74);
	/**
	 * 按下扇形颜色
	 */
	private int onCleckcircleColor = Color.rgb(132, 104, 74);
	/**
	 * clearCanvas fills the view with this colour, and the divider lines and centre dot use it
	 * too, so they read as gaps cut out of the ring.
	 */
	private int backgroundColor = Color.rgb(252, 252, 252);
	/**
	 * A single Paint is mutated by every draw method, so settings left by one call carry into the
	 * next unless overwritten, for example the anti-aliasing turned on in drawBackCircle.
	 */
	private Paint paint = new Paint();
	/*
	 * 画布中心坐标
	 */
	int center = 0;
	/*
	 * 半径
	 */
	int innerRadius = 0;
	/**
	 * 中间小圆的半径
	 */
	private float innerCircleRadius = 0;
	/**
	 * 中心小圆点的半径
	 */
	private float smallCircle = 10;
	/**
	 * Kept so checkDir can call sendBroadcast from inside the listener.
	 */
	private Context context;

	/**
	 * touch 事件范围
	 * 
	 */
	public enum Dir
	{
		UP, DOWN, LEFT, RIGHT, CENTER, UNDEFINE
	}

	/**
	 * Region currently drawn as pressed; written by the touch listener on down and up, read by
	 * onDraw.
	 */
	public Dir dir = Dir.UNDEFINE;
	/**
	 * Assigned by checkDir, which has no variable of its own by this name; in onTouch a local of
	 * the same name shadows it.
	 */
	public Dir dir2;

	public DlnaCircleButton(Context context)
	{
		super(context);

		this.context = context;
	}

	public DlnaCircleButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
	}

	public DlnaCircleButton(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		this.context = context;
	}

	/**
	 * Only ACTION_DOWN and ACTION_UP are handled; move events fall through and just return true.
	 */
	OnTouchListener onTouchListener = new OnTouchListener()
	{

		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			// 按下抬起的范围可以简单划分
			// 按下和抬起都会重绘圆圈
			if (event.getAction() == MotionEvent.ACTION_UP)
			{
				System.out.println("MotionEvent.ACTION_UP");
				// 恢复初始背景
				dir = Dir.UNDEFINE;// 表示未定义
				invalidate();
				// Pager scrolling is cleared on press and set again here on release.
				MyViewPager.scrollble = true;
			}
			if (event.getAction() == MotionEvent.ACTION_DOWN)
			{
				MyViewPager.scrollble = false;

				Dir dir2 = Dir.UNDEFINE;
				System.out.println("MotionEvent.ACTION_DOWN");
				dir2 = checkDir(event.getX(), event.getY());
				// A point outside every region leaves dir unchanged and triggers no repaint.
				if (dir2 != Dir.UNDEFINE)
				{
					dir = dir2;
					invalidate();
				}
			}
			// Consuming the event from ACTION_DOWN onward is what lets this view receive the
			// matching ACTION_UP.
			return true;
		}

		// With center 150 and innerCircleRadius 50, a touch at (150, 40) is 110 from the centre,
		// so it is inside the ring test (110 < 145) but outside the centre circle; y 40 < x 150
		// and x + y 190 < 300, so it is UP. The comparisons use raw x and y because the centre is
		// (center, center) on both axes, which puts the diagonals on y = x and x + y = 2*center.
		private Dir checkDir(float x, float y)
		{
			// 点击后落在圆和中间小圆形区域
			dir2 = Dir.UNDEFINE;
			boolean isClickInner = false;

			// Outer bound for the four arrow regions: within 5 of the view's half-width.
			if (Math.sqrt(Math.pow(y - center, 2) + Math.pow((x - center), 2)) < (center - 5))

			{
				isClickInner = true;
			}
			Message msg = new Message();
			// The centre test does not depend on isClickInner; innerCircleRadius is center/3,
			// which stays below center - 5 once center exceeds 7.
			if (Math.sqrt(Math.pow(y - center, 2) + Math.pow((x - center), 2)) < innerCircleRadius)
			{
				dir2 = Dir.CENTER;
				Intent intent = new Intent("com.circleButton.dlna.control");
				intent.putExtra("control", "ok");
				context.sendBroadcast(intent);
				System.out.println("----中央" + msg);

			} else if (y < x && y + x < center * 2 && isClickInner != false)
			{
				// 向上箭头
				dir2 = Dir.UP;
				Intent intent = new Intent("com.circleButton.dlna.control");
				intent.putExtra("control", "up");
				context.sendBroadcast(intent);
				System.out.println("----向上");

			} else if (y < x && y + x > center * 2 && isClickInner != false)
			{
				// 向右的箭头
				dir2 = Dir.RIGHT;
				Intent intent = new Intent("com.circleButton.dlna.control");
				intent.putExtra("control", "right");
				context.sendBroadcast(intent);
				System.out.println("----向右");
			} else if (y > x && y + x < center * 2 && isClickInner != false)
			{
				// 向左的箭头
				dir2 = Dir.LEFT;
				Intent intent = new Intent("com.circleButton.dlna.control");
				intent.putExtra("control", "left");
				context.sendBroadcast(intent);
				System.out.println("----向左");

			} else if (y > x && y + x > center * 2 && isClickInner != false)
			{
				// 向下箭头
				dir2 = Dir.DOWN;
				Intent intent = new Intent("com.circleButton.dlna.control");
				intent.putExtra("control", "down");
				context.sendBroadcast(intent);
				System.out.println("----向下");
			}

			// A point exactly on a diagonal, or one failing the ring test, matches no branch and
			// returns UNDEFINE with no broadcast.
			return dir2;
		}
	};

	/*
	 * 测量控件的宽高
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec); // 计算view的宽和高
		int sizeWidth = measureWidth(widthMeasureSpec);
		int sizeHeight = measureHeight(heightMeasureSpec); // 设置测量的view的宽与高
		// Width and height come from the spec size alone in EXACTLY and AT_MOST modes, and are 0
		// in UNSPECIFIED, which collapses center to 0.
		this.setMeasuredDimension(sizeWidth, sizeHeight);
		// center comes from the width just measured, so the geometry is right from the first
		// pass. The view is assumed square: the same center is used for x and y.
		center = sizeWidth / 2;
		// Radius of the stroke's middle line. If circleWidth is 120 and center is 150, innerRadius
		// is 150 - 60 - 10 = 80, so the ring band spans radius 20 to 140 and ends 10 inside the
		// edge.
		innerRadius = center - circleWidth / 2 - 10;
		// Integer division happens before the float store: center 150 gives 50, center 100 gives
		// 33.
		innerCircleRadius = center / 3;

		// The listener is attached here, so it is set again on every measure pass.
		this.setOnTouchListener(onTouchListener);// 设置触摸监听
	}

	/**
	 * 测量宽度
	 */
	private int measureWidth(int measureSpec)
	{
		int result = 0;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		if (specMode == MeasureSpec.EXACTLY)
		{
			result = specSize;
		} else if (specMode == MeasureSpec.AT_MOST)
		{
			// In AT_MOST mode the width takes the full allowed size, as the height does. In
			// UNSPECIFIED mode the result is 0.
			result = specSize;
		}
		return result;
	}

	/**
	 * Same rule as measureWidth; the height only feeds setMeasuredDimension and never the drawing
	 * geometry.
	 */
	private int measureHeight(int measureSpec)
	{
		int result = 0;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		if (specMode == MeasureSpec.EXACTLY)
		{
			result = specSize;
		} else if (specMode == MeasureSpec.AT_MOST)
		{
			result = specSize;
		}
		return result;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		this.initBackGround(canvas);
		// The idle pad is painted first so the pressed overlay lands on top of it.
		drawDirTriangle(canvas, this.dir);
	}

	/**
	 * 画按下状态
	 * 
	 * @param canvas
	 * @param dir2
	 */
	private void drawDirTriangle(Canvas canvas, Dir dir2)
	{
		paint.setColor(innerCircleColor);
		paint.setStrokeWidth(1);
		paint.setStyle(Paint.Style.FILL);
		// Each arrow direction recolours its ring quadrant, while CENTER recolours only the centre
		// circle.
		switch (dir2)
		{
		case UP:
			drawOnclikColor(canvas, Dir.UP);
			break;
		case DOWN:
			drawOnclikColor(canvas, Dir.DOWN);
			break;
		case LEFT:
			drawOnclikColor(canvas, Dir.LEFT);
			break;
		case RIGHT:
			drawOnclikColor(canvas, Dir.RIGHT);
			break;
		case CENTER:
			drawOnCleckInnerCircle(canvas);
			break;
		case UNDEFINE:// 未定义
			invalidate();
			break;
		default:
			break;
		}
		// 中心小圆点用背景色
		paint.setColor(backgroundColor);
		// 实心小圆
		canvas.drawCircle(center, center, smallCircle, paint);

	}

	/**
	 * 画右侧三角形
	 * 
	 * @param canvas
	 */
	private void drawRightTriangle(Canvas canvas)
	{
		// Builds a square of side innerCircleRadius with one corner at the centre and its diagonal
		// along +x. With radius 50, d ≈ 35.36 gives corners at ±45° and x ≈ 70.71 gives the far
		// corner on the axis.
		Path path = new Path();
		path.moveTo(center, center);
		double d = (innerCircleRadius / Math.sqrt(2));
		double x = (innerCircleRadius * Math.sqrt(2));
		// 右侧三角形
		path.lineTo((float) (center + d), (float) (center - d));
		path.lineTo((float) (x + center), center);
		path.lineTo((float) (center + d), (float) (center + d));
		canvas.drawPath(path, paint);
		paint.setColor(backgroundColor);// 改成背景色画线
		// A background-coloured line along the axis splits the square into two triangles, and then
		// the right quadrant is drawn as pressed.
		canvas.drawLine(center, center, center + innerCircleRadius, center, paint);
		drawOnclikColor(canvas, Dir.RIGHT);
	}

	/**
	 * Mirror of drawRightTriangle across the vertical axis, using center - d and center - x.
	 */
	private void drawLeftTriangle(Canvas canvas)
	{
		Path path = new Path();
		path.moveTo(center, center);
		double d = (innerCircleRadius / Math.sqrt(2));
		double x = (innerCircleRadius * Math.sqrt(2));
		// 左侧三角是2、3、4、的层序点坐标
		path.lineTo((float) (center - d), (float) (center - d));
		path.lineTo((float) (center - x), center);
		path.lineTo((float) (center - d), (float) (center + d));
		canvas.drawPath(path, paint);
		paint.setColor(backgroundColor);// 改成背景色画线
		canvas.drawLine(center, center, center - innerCircleRadius, center, paint);
		drawOnclikColor(canvas, Dir.LEFT);
	}

	/**
	 * Same square turned to point down, with the far corner at (center, center + x).
	 */
	private void drawDownTriangle(Canvas canvas)
	{
		Path path = new Path();
		path.moveTo(center, center);

		double d = (innerCircleRadius / Math.sqrt(2));
		double x = (innerCircleRadius * Math.sqrt(2));
		path.lineTo((float) (center - d), (float) (center + d));
		path.lineTo(center, (float) (x + center));
		path.lineTo((float) (center + d), (float) (center + d));
		canvas.drawPath(path, paint);
		paint.setColor(backgroundColor);// 改成背景色画线
		canvas.drawLine(center, center, center, center + innerCircleRadius, paint);
		// 下箭头
		drawOnclikColor(canvas, Dir.DOWN);
	}

	/**
	 * Same square turned to point up, with the far corner at (center, center - x).
	 */
	private void drawUpTriangle(Canvas canvas)
	{
		Path path = new Path();
		path.moveTo(center, center);
		double d = (innerCircleRadius / Math.sqrt(2));
		double x = (innerCircleRadius * Math.sqrt(2));
		// 畫三角形順時針,從左開始順時針到右然後中间
		path.lineTo((float) (center - d), (float) (center - d));
		path.lineTo(center, (float) (center - x));
		path.lineTo((float) (center + d), (float) (center - d));
		canvas.drawPath(path, paint);
		paint.setColor(backgroundColor);// 改成背景色画线
		canvas.drawLine(center, center, center, center - innerCircleRadius, paint);
		// 上箭头
		drawOnclikColor(canvas, Dir.UP);
	}

	/**
	 * Repaints one ring quadrant in the pressed colour with the ring's own oval and stroke width,
	 * so it covers exactly that quarter of the band. It then redraws that quadrant's chevron in
	 * grey, the dividers the arc painted over, and the centre circle.
	 */
	private void drawOnclikColor(Canvas canvas, Dir dir)
	{
		paint.setColor(onCleckcircleColor);// 按下的颜色
		paint.setStyle(Paint.Style.STROKE);// 未按下的时候也是STROKE空心。只是颜色change而已
		paint.setStrokeWidth(circleWidth);
		RectF oval;
		switch (dir)
		{
		case UP:
			// Angles run clockwise from +x because y points down, so a start of 225 with a sweep
			// of 90 covers the top quarter between the two upper dividers.
			oval = new RectF(center - innerRadius, center - innerRadius, center + innerRadius, center + innerRadius);
			// drawArc画法和Rect,传参数为：class RectF(float left, float top,float right, float
			// bottom)
			canvas.drawArc(oval, 225, 90, false, paint);
			// The pressed chevron is grey, while the idle one from drawBackCircle is white.
			paint.setARGB(255, 0x85, 0x85, 0x85);
			paint.setStrokeWidth(DipPxUtil.dip2px(getContext(), 2));
			// 上示意箭头
			canvas.drawLine(center - DipPxUtil.dip2px(getContext(), 8),
					// 画笔可以平移画两个箭头，错开画的时候 -0.52
					center * 2 / 9 + DipPxUtil.dip2px(getContext(), 8), center,
					center * 2 / 9, paint);
			// The chevron tip sits at (center, 2*center/9), e.g. y 33 for center 150. The second
			// leg starts 0.52 beyond the tip so the two strokes overlap there.
			canvas.drawLine(center - DipPxUtil.dip2px(getContext(), 0.52f), center * 2 / 9
					- DipPxUtil.dip2px(getContext(), 0.52f), center + DipPxUtil.dip2px(getContext(), 8),
					center * 2 / 9 + DipPxUtil.dip2px(getContext(), 8), paint);
			break;
		case DOWN:
			// Arc 45 to 135 is the bottom quarter; the chevron is mirrored to 2*center/9 above the
			// bottom edge.
			oval = new RectF(center - innerRadius, center - innerRadius, center + innerRadius, center + innerRadius);
			// drawArc画法和Rect,传参数为：class RectF(float left, float top,float right, float
			// bottom)
			canvas.drawArc(oval, 45, 90, false, paint);
			paint.setARGB(255, 0x85, 0x85, 0x85);
			paint.setStrokeWidth(DipPxUtil.dip2px(getContext(), 2));
			// 下示意箭头
			canvas.drawLine(center - DipPxUtil.dip2px(getContext(), 8), center * 2 - center * 2 / 9
					- DipPxUtil.dip2px(getContext(), 8), center, center * 2 - center * 2 / 9, paint);
			canvas.drawLine(center - DipPxUtil.dip2px(getContext(), 0.52f), center * 2 - center * 2 / 9
					+ DipPxUtil.dip2px(getContext(), 0.52f), center + DipPxUtil.dip2px(getContext(), 8), center * 2
					- center * 2 / 9 - DipPxUtil.dip2px(getContext(), 8), paint);
			break;
		case LEFT:
			// Arc 135 to 225 is the left quarter; the chevron tip is at (2*center/9, center).
			oval = new RectF(center - innerRadius, center - innerRadius, center + innerRadius, center + innerRadius);
			// drawArc画法和Rect,传参数为：class RectF(float left, float top,float right, float
			// bottom)
			canvas.drawArc(oval, 135, 90, false, paint);
			paint.setARGB(255, 0x85, 0x85, 0x85);
			paint.setStrokeWidth(DipPxUtil.dip2px(getContext(), 2));
			// 左示意箭头
			canvas.drawLine(center * 2 / 9,
					center, center * 2 / 9 + DipPxUtil.dip2px(getContext(), 8),
					center - DipPxUtil.dip2px(getContext(), 8), paint);
			canvas.drawLine(center * 2 / 9 - DipPxUtil.dip2px(getContext(), 0.52f), center
					- DipPxUtil.dip2px(getContext(), 0.52f), center * 2 / 9 + DipPxUtil.dip2px(getContext(), 8),
					center + DipPxUtil.dip2px(getContext(), 8), paint);
			break;
		// Arc -45 to 45 is the right quarter; the chevron tip is at (2*center - 2*center/9,
		// center).
		case RIGHT:
			// 0°为x轴正方向,y轴负方向为270°
			oval = new RectF(center - innerRadius, center - innerRadius, center + innerRadius, center + innerRadius);
			// drawArc画法和Rect,传参数为：class RectF(float left, float top,float right, float
			// bottom)
			canvas.drawArc(oval, -45, 90, false, paint);
			paint.setARGB(255, 0x85, 0x85, 0x85);
			paint.setStrokeWidth(DipPxUtil.dip2px(getContext(), 2));
			// 右示意箭头
			canvas.drawLine(center * 2 - center * 2 / 9, center, center * 2 - center * 2 / 9
					- DipPxUtil.dip2px(getContext(), 8), center - DipPxUtil.dip2px(getContext(), 8), paint);
			canvas.drawLine(center * 2 - center * 2 / 9 + DipPxUtil.dip2px(getContext(), 0.52f), center
					- DipPxUtil.dip2px(getContext(), 0.52f), center * 2 - center * 2 / 9
					- DipPxUtil.dip2px(getContext(), 8), center + DipPxUtil.dip2px(getContext(), 8), paint);
			break;
		default:
			break;
		}

		/*
		 * 画分隔线和中心小圆
		 */

		paint.setColor(backgroundColor);
		paint.setStyle(Paint.Style.FILL);// 实心
		// The dividers run from the centre to the four corners, the same diagonals checkDir splits
		// on, and they cross the centre circle, so drawInnerCircle must follow them.
		paint.setStrokeWidth(5);
		// 左上角
		canvas.drawLine(center, center, 0, 0, paint);
		// 从中间到画布右上角画条线,与左上角那条线一起分隔圆环。
		canvas.drawLine(center, center, center * 2, 0, paint);
		// 左下角
		canvas.drawLine(center, center, 0, center * 2, paint);
		// 右下角
		canvas.drawLine(center, center, center * 2, center * 2, paint);
		// 中间那个实心圆

		drawInnerCircle(canvas);

		// Leaves the shared paint in FILL for the caller's centre dot.
		paint.setStyle(Paint.Style.FILL);

	}

	/**
	 * Clears the canvas, draws the ring with dividers and arrows, then puts the centre circle on
	 * top so it hides the inner ends of the dividers.
	 */
	private void initBackGround(Canvas canvas)
	{
		clearCanvas(canvas);

		/*
		 * 画圆环和四个箭头
		 */
		drawBackCircle(canvas);
		/*
		 * 画中间圆
		 */
		drawInnerCircle(canvas);

	}

	/**
	 * 画中间小圆
	 * 
	 * @param canvas
	 */
	private void drawInnerCircle(Canvas canvas)
	{
		// Idle centre disc of radius innerCircleRadius in the ring colour.
		paint.setColor(circleColor);
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(DipPxUtil.dip2px(getContext(), 0.5f));
		// 中间小圆
		canvas.drawCircle(center, center, innerCircleRadius, paint);

	}

	/**
	 * 中间小圆,点击时候变色
	 * 
	 * @param canvas
	 */
	private void drawOnCleckInnerCircle(Canvas canvas)
	{
		// Same disc in innerCircleColor, used only while dir is CENTER.
		paint.setColor(innerCircleColor);
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(DipPxUtil.dip2px(getContext(), 0.5f));
		// 中间小圆
		canvas.drawCircle(center, center, innerCircleRadius, paint);

	}

	/**
	 * 画粗圆环、分隔线和四个箭头
	 * 
	 * @param canvas
	 */
	private void drawBackCircle(Canvas canvas)
	{
		// Stroke style puts the band of width circleWidth around radius innerRadius instead of
		// filling the disc.
		paint.setColor(circleColor);
		paint.setStrokeWidth(circleWidth);
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawCircle(center, center, innerRadius, paint);
		// 用背景色画分隔线
		paint.setColor(backgroundColor);
		paint.setStyle(Paint.Style.FILL);
		// Five-wide background lines from the centre to each corner cut the ring into four
		// quadrants.
		paint.setStrokeWidth(5);
		// 左上角
		canvas.drawLine(center, center, 0, 0, paint);
		// 从中间到画布右上角画条线,与左上角那条线一起分隔圆环。
		canvas.drawLine(center, center, center * 2, 0, paint);
		// 左下角
		canvas.drawLine(center, center, 0, center * 2, paint);
		// 右下角
		canvas.drawLine(center, center, center * 2, center * 2, paint);

		/*
		 * 画箭头们
		 */
		paint.setColor(Color.WHITE);
		// Idle chevrons use the same coordinates that drawOnclikColor later repaints in grey, so
		// the two must change together.
		paint.setStrokeWidth(DipPxUtil.dip2px(getContext(), 2));
		// 上面的箭头
		canvas.drawLine(center - DipPxUtil.dip2px(getContext(), 8),
				// 画笔可以平移画两个箭头,错开画的时候 -0.52
				center * 2 / 9 + DipPxUtil.dip2px(getContext(), 8), center,
				center * 2 / 9, paint);
		canvas.drawLine(center - DipPxUtil.dip2px(getContext(), 0.52f), center * 2 / 9
				- DipPxUtil.dip2px(getContext(), 0.52f), center + DipPxUtil.dip2px(getContext(), 8), center * 2 / 9
				+ DipPxUtil.dip2px(getContext(), 8), paint);
		// 下面的箭头
		canvas.drawLine(center - DipPxUtil.dip2px(getContext(), 8), center * 2 - center * 2 / 9
				- DipPxUtil.dip2px(getContext(), 8), center, center * 2 - center * 2 / 9, paint);
		canvas.drawLine(center - DipPxUtil.dip2px(getContext(), 0.52f), center * 2 - center * 2 / 9
				+ DipPxUtil.dip2px(getContext(), 0.52f), center + DipPxUtil.dip2px(getContext(), 8), center * 2
				- center * 2 / 9 - DipPxUtil.dip2px(getContext(), 8), paint);
		// 左侧的箭头
		canvas.drawLine(center * 2 / 9,
				center, center * 2 / 9 + DipPxUtil.dip2px(getContext(), 8), center - DipPxUtil.dip2px(getContext(), 8),
				paint);
		canvas.drawLine(center * 2 / 9 - DipPxUtil.dip2px(getContext(), 0.52f), center
				- DipPxUtil.dip2px(getContext(), 0.52f), center * 2 / 9 + DipPxUtil.dip2px(getContext(), 8), center
				+ DipPxUtil.dip2px(getContext(), 8), paint);
		// 右侧的箭头
		canvas.drawLine(center * 2 - center * 2 / 9, center,
				center * 2 - center * 2 / 9 - DipPxUtil.dip2px(getContext(), 8), center
						- DipPxUtil.dip2px(getContext(), 8), paint);
		canvas.drawLine(center * 2 - center * 2 / 9 + DipPxUtil.dip2px(getContext(), 0.52f), center
				- DipPxUtil.dip2px(getContext(), 0.52f), center * 2 - center * 2 / 9
				- DipPxUtil.dip2px(getContext(), 8), center + DipPxUtil.dip2px(getContext(), 8), paint);

	}

	/*
	 * 清空画布
	 */
	private void clearCanvas(Canvas canvas)
	{

		// Filling with the background colour also clears the previous frame's pressed state.
		canvas.drawColor(backgroundColor);
	}
}
