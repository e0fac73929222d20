/*
 * Models the draggable measuring line, drawn as a line from the top edge to a blue circle with a
 * white thumb inside, and turns its X position into a cm or inch reading. onTouch has two modes. A
 * gesture that reaches the thumb drags the line and circle straight to the finger, while any other
 * drag moves the line by the finger's change in X. On release the position is rounded to the
 * nearest tick unless snapting is set. Timer tasks shrink the thumb while it is held and grow it
 * back afterwards, and draw reads this state every frame.
 */
package com.dramenix.dragonmap.ui.discover.tool.ruler;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 滑动线
 * 用图形渲染手指触摸事件
 * 渲染“吸”效果
 * 配合 ResultLabel 显示滑动后的结果
 * 被 MainSurfaceView 中的 onTouchEvent(MotionEvent event) 调用
 */
public class RulerScroller implements RulerComponent {

    /**
     * The thumb radius at construction. The grow animation stops at this value.
     */
    private final float maxRadius;
    private float position;     //  尺子滑块的视觉位置
    private float lineStartX;   // 线另一端的X坐标
    private float lineStartY;   // 线起点的Y坐标
    private float lineEndY;     // 线终点的Y坐标
    private float circleX;      // 滑块的X位置
    private float circleY;      // 滑块的Y位置
    private float thumbRadius;  // （白色）光标的半径
    private float innerRadius;  // 蓝色圆的半径
    private int color;          // 绘制尺子线和滑块使用的颜色
    private float strokeWidth;  // 使用的绘制画笔粗细（用于线和圆的描边）
    private float thumbX;       // （白色）光标的X位置
    private float thumbY;       // （白色）光标的Y位置
    private Timer timer;        // 动画定时器（用于手指“离开”和“点住”时的效果）
    private boolean touching;   // 是否正在被触摸的标记
    private boolean snapting;   // 为 true 时松手不吸附到刻度，并限制竖直拖动范围

    private float touchStartX; // 用户手指按下时碰触屏幕的x坐标
    private Activity activity;

    /**
     * Static, so it is shared by every instance, and the constructor resets it to false. While it
     * is true, drags that start off the thumb do not move the line.
     */
    public static boolean frozen;

    // 构造方法：初始化滑动器，位置、颜色、动画
    public RulerScroller(Activity activity, float lineX, float lineY) {
        this.activity = activity;

        // 初始化绘制尺子的参数，并且设定初始吸附位置（x ,y）
        this.position = lineX;
        this.lineStartX = lineX;
        this.lineStartY = 0;
        this.lineEndY = lineY;

        // 初始化绘制尺子线滑块的参数
        this.circleX = lineX;
        this.circleY = lineY;
        // Radii and stroke scale with the configured width. At width 1080 the circle radius is 45
        // px, the thumb radius 36 px and the stroke 2.8125 px.
        innerRadius = this.getWidth() / 24;

        // 初始化绘制尺子白色光标的参数
        this.thumbRadius = innerRadius - this.getWidth() / 120;
        this.thumbX = lineX;
        this.thumbY = lineY;
        maxRadius = thumbRadius;
        color = Color.BLUE;
        strokeWidth = this.getWidth() / 384;

        this.timer = new Timer();            // 初始化定时器timer，用于“手指离开”和“点住”时的动画效果
        this.touching = false;               // “是否正在被触摸”标记 touching 初始化为false
        this.snapting = false;               // 标记 snapting 初始化为false（松手时吸附）

        // 默认是解锁的状态
        this.frozen = false;
    }

    /**
     * 吸附任意位置到刻度
     */
    private float snapToTick(float position) {

        // For the left direction the position is mirrored, so distance is counted from the right
        // edge, rounded there, then mirrored back.
        if ("ruler_direction_left".equals(getDirection())) {
            position = this.getWidth() - position;
        }
        // 根据单位获取tickSpacing的值
        float tickSpacing = this.getStart();
        // cm rounds to the start spacing, inch to tickSpacing, and any other unit to start. With
        // spacing 10, position 37 gives round(3.7) = 4, so 40. Mirrored with width 1080, position
        // 1043 becomes 37, rounds to 40 and returns 1040.
        if ("cm".equals(this.getUnit())) {
            // 单位不同，吸附的最小间距也不同
            tickSpacing = this.getStart();
        } else if ("inch".equals(this.getUnit())) {
            tickSpacing = this.getTickSpacing();
        }
        // Math.round:四舍五入到最近的刻度位置，实现吸附功能（磁铁）
        float tickPosition = Math.round(position / tickSpacing) * tickSpacing;
        // 根据尺子方向，还原为屏幕上的位置
        if ("ruler_direction_left".equals(getDirection())) {
            tickPosition = this.getWidth() - tickPosition;
        }
        // 返回转化后的位置
        return tickPosition;
    }

    /**
     * 计算最大公约数
     */
    private int gcd(int a, int b) {
        // Orders the pair so a is the larger, then runs Euclid's remainder loop. For gcd(12, 32)
        // the loop ends with a = 4.
        if (a < b) {
            int swap = b;
            b = a;
            a = swap;
        }
        while (b != 0) {
            a %= b;
            int swap = b;
            b = a;
            a = swap;
        }
        return a;
    }

    /**
     * 把 num/32 约分为分数字符串
     */
    private String toFraction(int num) {
        // 12 32nds reduces by gcd 4 to 3/8.
        int common = gcd(num, 32);
        int r_num = num / common;
        int r_den = 32 / common;
        return r_num + "/" + r_den;
    }

    public void draw(Canvas canvas, Paint paint) {
        // 绘制尺子
        paint.setColor(color);                 // 绘制尺子用的画笔颜色
        paint.setStrokeWidth(strokeWidth);     // 绘制尺子用的画笔宽度
        // position and lineStartX are always set together in onTouch, so the line is vertical from
        // y 0 down to the circle at lineEndY.
        canvas.drawLine(position, lineStartY, lineStartX, lineEndY, paint); // 绘制尺子

        // 绘制蓝色圆
        paint.setShadowLayer(this.getWidth() / 192, this.getWidth() / 384, this.getWidth() / 384, Color.GRAY);  // 蓝色圆的阴影
        // The shadow applies only to the blue circle. It is cleared before the white thumb is
        // drawn over the circle.
        canvas.drawCircle(circleX, circleY, innerRadius, paint);   // 绘制蓝色圆
        // 绘制拖动滑块
        paint.setShadowLayer(0,0,0, Color.WHITE);                  // 手指拖动的 滑块阴影设置
        paint.setColor(Color.WHITE);                               // 手指拖动的 滑块画笔的颜色（白色）
        canvas.drawCircle(thumbX, thumbY, thumbRadius, paint);     // 绘制手指拖动触屏的 滑块（白色）

    }

    /**
     * 获取单位
     */
    public String getUnit() {
        return RulerConfigAccess.getUnit(this);
    }

    /**
     * 获取滑块位置标注
     */
    public String getDisplayText() {
        // snapToTick returns a screen X. For the left direction that X is mirrored again, so the
        // reading is the distance from the right edge.
        float tickPosition = snapToTick(this.position);
        if ("ruler_direction_left".equals(getDirection())) {
            tickPosition = this.getWidth() - tickPosition;
        }
        if ("cm".equals(this.getUnit())) {
            // 四舍五入到0.1厘米
            int tenthCm = Math.round(tickPosition / this.getStart());
            // start is used as pixels per 0.1 cm. With start 10 and a snapped position of 840,
            // tenthCm is 84 and the text is 8.4cm.
            float tenthCmResult = (float) tenthCm / 10;

            return tenthCmResult + "cm";
        } else if ("inch".equals(this.getUnit())) {

            // 以1/32英寸为单位，每32个为一整英寸
            int fraction32nd = Math.round(tickPosition / this.getInchScale());
            // 40 32nds gives inches 1 and remainder 8, so the label is 1 1/4 followed by the inch
            // mark. 12 gives a leading space and then 3/8. 32 gives 1 and a space with no
            // fraction, and 0 gives 0 and a space.
            int inches = fraction32nd / 32;
            int remainder32nd = fraction32nd % 32;

            String label = "";
            if (inches != 0) {
                label += inches;
            } else if (remainder32nd == 0) {
                label += "0";
            }
            label += " ";

            if (remainder32nd != 0) {
                label += toFraction(remainder32nd);
            }

            label += "\"";
            return label;
        }
        return "";
    }

    /**
     * 获取放置方向
     */
    public String getDirection() {
        return RulerConfigAccess.getDirection(this);
    }

    /**
     * 获取尺子高度
     */
    public float getHeight() {
        return RulerConfigAccess.getHeight(this);
    }

    /**
     * 获取尺子宽度
     */
    public float getWidth() {
        return RulerConfigAccess.getWidth(this);
    }
    /**
     * 获取刻度（单位英寸）
     */
    public float getInchScale() {
        return RulerConfigAccess.getInchScale(this);
    }

    /**
     * 获取刻度宽度
     */
    public float getTickSpacing() {
        return RulerConfigAccess.getTickSpacing(this);
    }
    /**
     * 获取刻度（单位厘米）
     */
    public float getStart() {
        return RulerConfigAccess.getStart(this);
    }

    public void update() {

    }

    public boolean onTouch(MotionEvent event) {
        // 触摸坐标x ，y轴
        float x = event.getX();
        float y = event.getY();

        // 如果 is touching thumb ，则touching == true
        if (Math.abs(circleX - event.getX()) <= innerRadius && Math.abs(circleY - event.getY()) <= thumbRadius && !touching) {
            // The hit box reaches innerRadius to either side but only thumbRadius up and down. It
            // is tested on every event, so a drag that slides onto the thumb switches to direct
            // dragging.
            touching = true;
        }

        // 手指按住滑块时，滑块慢慢缩小
        if (touching && event.getAction() == MotionEvent.ACTION_DOWN) {
            // 重新创建并启动动画定时器
            timer.cancel();
            // After the previous animation is cancelled, a new task takes 1 px off the radius
            // every millisecond until it reaches 0.
            timer = new Timer();
            TimerTask task = new TimerTask() {
                public void run() {
                    thumbRadius -= 1;
                    if (thumbRadius <= 0) {
                        timer.cancel();
                    }
                }
            };
            timer.schedule(task, 0, 1);
            return true;
        }

        // 移动时
        else if (touching && event.getAction() == MotionEvent.ACTION_MOVE) {
            if (x > this.getWidth()) {
                return true;
            }

            position = x;
            lineStartX = position;
            lineStartY = 0;
            if (!this.snapting) {
                // The end point follows the finger only above 4/5 of the height. With snapting
                // set, Y must also lie below h/8 + h/2.7, each part truncated, so for height 2000
                // Y must be strictly between 990 and 1600.
                if (y < this.getHeight() / 5 * 4) {
                    this.lineEndY = y;
                }
            } else {
                if (y > (int) (this.getHeight() / 8) + (int) (this.getHeight() / 2.7f) && y < this.getHeight() / 5 * 4) {
                    this.lineEndY = y;
                }
            }
            circleX = position;
            circleY = lineEndY;

            thumbX = circleX;
            thumbY = circleY;
            return true;
        }
        // 手指松开：根据当前位置吸附到最近刻度，并让滑块慢慢恢复原大小
        else if (touching && event.getAction() == MotionEvent.ACTION_UP) {
            // The thumb drag has ended. The line snaps to the nearest tick unless snapting is set,
            // and the thumb then grows back by 1 px per millisecond, capped at maxRadius.
            touching = false;
            if (!snapting) {
                position = snapToTick(position);
                lineStartX = position;
                circleX = position;
                thumbX = position;
            }

            timer.cancel();                   // 关闭当前定时器
            // This local shadows the field. The grow task cancels this timer, and the field also
            // holds it so that a new press cancels it.
            Timer timer = new Timer();        // 重新创建定时器
            this.timer = timer;
            TimerTask task = new TimerTask() {
                // run()具体执行待定的任务
                public void run() {
                    // 手指离开后，滑块大小慢慢变回原样
                    thumbRadius = Math.min(thumbRadius + 1, maxRadius);
                    if (thumbRadius >= maxRadius) {
                        timer.cancel();
                    }
                }
            };
            // schedule用来执行具体的定时操作
            // void schedule(TimerTask task, long delay, long period)
            // task 执行的任务
            // 0    上面task从0毫秒后开始执行第一次
            // 1    每隔 1毫秒执行一次（相当于1毫秒刷新一次）
            timer.schedule(task, 0, 1);
            return true;
        } else if (!touching && event.getAction() == MotionEvent.ACTION_DOWN) {
            // A press off the thumb only records X, which becomes the origin for the relative drag
            // that follows.
            this.touchStartX = x;
            return true;
        } else if (!touching && event.getAction() == MotionEvent.ACTION_MOVE) {
            if (this.frozen){
                return true;
            }
            // touchStartX is moved to x at the end of each MOVE, so offset is the change since the
            // last event, not since the press.
            float offset = x - this.touchStartX;
            // 移动后仍在尺子范围内才更新位置
            if (this.position + offset < this.getWidth()) {
                // The step is dropped if it would take the line to 0 or below, or to the width or
                // beyond. Line and circle are still re-synced to position below.
                if (this.position + offset > 0) {
                    this.position = this.position + offset;
                }
            }

            this.lineStartX = position;
            this.circleX = position;
            // 白色光标跟随移动方向稍微偏移
            if ((x - this.touchStartX) < 0){
                // The thumb is nudged innerRadius/10 towards the drag direction, but only when it
                // sits more than 5 px from that side of the circle. At radius 45 the nudge is 4.5
                // px off centre.
                if (this.thumbX - (this.position - this.innerRadius) > 5){
                    this.thumbX = this.position - this.innerRadius/10;
                }
            } else if ((x - this.touchStartX) > 0){
                if (this.position + this.innerRadius - this.thumbX > 5){
                    this.thumbX = this.position + this.innerRadius/10;
                }
            }
            this.touchStartX = x;

            return true;
        } else if (!touching && event.getAction() == MotionEvent.ACTION_UP) {
            // Snaps in the same way as the release after a thumb drag, and recentres the nudged
            // thumb on the circle even when snapting is set.
            if (!snapting) {
                position = snapToTick(position);
                lineStartX = position;
                circleX = position;
                thumbX = position;
            }
            thumbX = circleX;
            return true;
        }
        // Other actions, such as CANCEL, are reported as not handled.
        return false;
    }
}
