/*
 * Draws a radar chart inside a plain View. The layers are a grid of concentric polygons, spokes
 * from the centre, and a data polygon with a dot at each vertex, plus an optional blurred circle
 * behind them. setConfig parses one JSON string into paint colours, fill alpha and a list of
 * values. The number of values sets the vertex count, and the ring count is taken from that same
 * number. onSizeChanged fixes the centre and radius, and onDraw reads that state along with
 * mAngle, which drawPolygon recomputes each frame.
 */
package com.tencent.grobot.nb.component;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.tencent.mtt.hippy.uimanager.HippyViewBase;
import com.tencent.mtt.hippy.uimanager.NativeGestureDispatcher;
import com.tencent.up.nb.core.utils.TLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class XYRadarChart extends View implements HippyViewBase {
    //主画笔
    private Paint mMainPaint;
    //渐变画笔
    private Paint mGradientPaint;
    //顶点画笔
    private Paint mVertexPaint;
    //数据画笔
    private Paint mDataPaint;
    //设置数据透明度，最大值是 255，默认是 102
    private int mContentAlpha = 102;
    //是否设置了渐变颜色
    private boolean mHasGradient;

    //数据集合
    private List<Double> mDataList;

    //半径
    private float mRadius;
    //中心点坐标
    private int mCenterX;
    private int mCenterY;
    //顶点数量
    private int mPointCount;
    //角度
    private float mAngle;

    public XYRadarChart(Context context) {
        this(context, null);
    }

    public XYRadarChart(Context context, AttributeSet attr) {
        this(context, attr, 0);
    }

    public XYRadarChart(Context context, AttributeSet attr, int defStyleAttr) {
        super(context, attr, defStyleAttr);
        init();
    }

    private void init() {
        // 数据集合
        mDataList = new ArrayList<>();

        // 主画笔初始化
        mMainPaint = new Paint();
        mMainPaint.setAntiAlias(true);
        // 画笔宽度，单位 px
        mMainPaint.setStrokeWidth(3f);
        mMainPaint.setStyle(Paint.Style.STROKE);

        // 渐变画笔
        mGradientPaint = new Paint();
        mGradientPaint.setAntiAlias(true);
        // 实心
        mGradientPaint.setStyle(Paint.Style.FILL);

        // 顶点画笔
        mVertexPaint = new Paint();
        mVertexPaint.setAntiAlias(true);
        // 实心
        mVertexPaint.setStyle(Paint.Style.FILL);

        // 数据画笔
        mDataPaint = new Paint();
        mDataPaint.setAntiAlias(true);
        // 实心
        mDataPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * 绘制背景渐变
     */
    private void drawGradient(Canvas canvas) {
        canvas.save();
        canvas.translate(mCenterX, mCenterY);
        // 扩散渐变效果
        mGradientPaint.setMaskFilter(new BlurMaskFilter(mCenterX / 2, BlurMaskFilter.Blur.NORMAL));
        canvas.drawCircle(0, 0, mCenterX / 2, mGradientPaint);
        canvas.restore();
    }

    /**
     * 绘制网格
     */
    private void drawPolygon(Canvas canvas) {
        Path path = new Path();
        //弧度=2π/平分份数
        mAngle = (float) (Math.PI * 2 / mPointCount);
        //蜘蛛网半径可以分平分份数
        float r = mRadius / (mPointCount - 1);

        for (int i = 0; i < mPointCount; i++) {
            float currentR = r * i;
            path.reset();
            for (int j = 0; j < mPointCount; j++) {
                if (j == 0) {
                    // Vertex 0 points straight up, since sin 0 = 0 and cos 0 = 1; later vertices
                    // go clockwise because screen y grows downward.
                    path.moveTo(mCenterX, mCenterY - currentR);
                } else {//根据半径，计算出蜘蛛丝上每个点的坐标
                    float x = (float) (mCenterX + currentR * Math.sin(mAngle * j));
                    float y = (float) (mCenterY - currentR * Math.cos(mAngle * j));
                    path.lineTo(x, y);
                }
            }
            path.close();//闭合路径
            canvas.drawPath(path, mMainPaint);
        }
    }

    /**
     * 绘制从中心到蜘蛛网外围顶点连接线
     */
    private void drawLines(Canvas canvas) {
        // Uses the mAngle set by drawPolygon earlier in the same frame, so each spoke ends on an
        // outer-ring vertex.
        Path path = new Path();

        for (int i = 0; i < mPointCount; i++) {
            //清理path中的直线数据
            path.reset();
            //将画笔位置移动到坐标为（mCenterX，mCenterY）的点上
            path.moveTo(mCenterX, mCenterY);
            float x = (float) (mCenterX + mRadius * Math.sin(mAngle * i));
            float y = (float) (mCenterY - mRadius * Math.cos(mAngle * i));
            path.lineTo(x, y);
            canvas.drawPath(path, mMainPaint);
        }
    }

    /**
     * 绘制区域
     */
    private void drawRegion(Canvas canvas) {
        mDataPaint.setAlpha(255);
        Path path = new Path();
        for (int i = 0; i < mPointCount; i++) {
            // Index i is valid because setConfig sets mPointCount to the size of the list it
            // stores.
            Double percent = mDataList.get(i);
            if (percent > 1) {
                percent = 1.0;
            }
            double currentR = mRadius * percent;
            float x = (float) (mCenterX + currentR * Math.sin(mAngle * i));
            float y = (float) (mCenterY - currentR * Math.cos(mAngle * i));

            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
            // Dots use full alpha, set above; the polygon outline and fill below use
            // mContentAlpha.
            canvas.drawCircle(x, y, 5, mDataPaint);
        }

        path.close();
        mDataPaint.setStyle(Paint.Style.STROKE);
        mDataPaint.setAlpha(mContentAlpha);
        canvas.drawPath(path, mDataPaint);
        // The style goes back to FILL so the next frame's vertex dots are solid.
        mDataPaint.setStyle(Paint.Style.FILL);
        canvas.drawPath(path, mDataPaint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Order matters: drawPolygon computes mAngle, which the later calls read. The gradient is
        // drawn only once bgGradientColor is set and the blur radius mCenterX / 2 is positive.
        if (mHasGradient && mCenterX / 2 > 0) {
            drawGradient(canvas);
        }
        drawPolygon(canvas);
        drawLines(canvas);
        drawRegion(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Integer division before the float store, so w 600 and h 401 give a radius of 200 and a
        // centre of (300, 210) after the 10 px downward shift.
        mRadius = Math.min(w, h) / 2;
        mCenterX = w / 2;
        mCenterY = h / 2 + 10;
        postInvalidate();
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * 设置渐变颜色
     */
    private void setGradientColor(String color) {
        // Color.parseColor throws on an unparseable string; setConfig catches it, and any later
        // keys in that config are not applied.
        mGradientPaint.setColor(Color.parseColor(color));
        mHasGradient = true;
    }

    /**
     * 设置线条颜色
     */
    private void setLineColor(String color) {
        mMainPaint.setColor(Color.parseColor(color));
    }

    /**
     * 设置内容颜色
     */
    private void setContentColor(String color) {
        mDataPaint.setColor(Color.parseColor(color));
    }

    /**
     * 设置顶点数量
     */
    private void setPointCount(int count) {
        mPointCount = count;
    }

    /**
     * 设置顶点颜色
     */
    private void setVertexColor(String colorStr) {
        mVertexPaint.setColor(Color.parseColor(colorStr));
    }

    /**
     * 设置参数
     */
    public void setConfig(String config) {
        if (TextUtils.isEmpty(config)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(config);
            // 设置参数
            String gradientColor = jsonObject.optString("bgGradientColor");
            if (!TextUtils.isEmpty(gradientColor)) {
                setGradientColor(gradientColor);
            }
            String lineColor = jsonObject.optString("bgLineColor");
            if (!TextUtils.isEmpty(lineColor)) {
                setLineColor(lineColor);
            }
            String contentColor = jsonObject.optString("contentColor");
            if (!TextUtils.isEmpty(contentColor)) {
                setContentColor(contentColor);
            }
            // optInt returns 0 for a missing key, so only a positive value replaces the default
            // 102.
            int contentAlpha = jsonObject.optInt("contentAlpha");
            if (contentAlpha > 0) {
                mContentAlpha = contentAlpha;
            }
            String vertexColor = jsonObject.optString("vertexColor");
            if (!TextUtils.isEmpty(vertexColor)) {
                setVertexColor(vertexColor);
            }

            // 设置数据内容
            String values = jsonObject.getString("values");
            TLog.d("XYRadarChat", "values = " + values);
            if (TextUtils.isEmpty(values)) {
                return;
            }
            // Strips brackets so that "[0.5,0.8,1.2]" becomes "0.5,0.8,1.2", which splits into
            // three values and a three-vertex chart.
            values = values.replace("[", "");
            values = values.replace("]", "");
            if (TextUtils.isEmpty(values)) {
                return;
            }
            String[] valuesArr = values.split(",");
            if (valuesArr == null || valuesArr.length <= 0) {
                return;
            }
            // Parsing into a temporary list first means a bad number leaves the previous data and
            // vertex count unchanged.
            List<Double> parsed = new ArrayList<>();
            for (int i = 0; i < valuesArr.length; i++) {
                parsed.add(Double.parseDouble(valuesArr[i]));
            }
            mDataList.clear();
            mDataList.addAll(parsed);
            this.setPointCount(valuesArr.length);
            postInvalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public NativeGestureDispatcher getGestureDispatcher() {
        // No dispatcher is kept; the setter below discards its argument.
        return null;
    }

    @Override
    public void setGestureDispatcher(NativeGestureDispatcher nativeGestureDispatcher) {

    }
}
