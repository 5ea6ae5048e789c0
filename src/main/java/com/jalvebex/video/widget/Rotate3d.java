/*
 * An Animation that rotates a view in 3D about the vertical axis, interpolating linearly from
 * fromDegrees to toDegrees around the fixed pivot centerX, centerY. initialize creates the Camera
 * that builds each frame's matrix, so it must run before applyTransformation.
 */
package com.jalvebex.video.widget;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class Rotate3d extends Animation
{
    private float fromDegrees;
    private float toDegrees;
    private float centerX;
    private float centerY;
    private float fromDepth;
    private float toDepth; 

    private Camera camera;

    public Rotate3d(float fromDegrees, float toDegrees, float fromDepth, float toDepth,
            float centerX, float centerY)
    {
        this.fromDegrees = fromDegrees;
        this.toDegrees = toDegrees;
        this.fromDepth = fromDepth;
        this.toDepth = toDepth;
        this.centerX = centerX;
        this.centerY = centerY;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight)
    {
        super.initialize(width, height, parentWidth, parentHeight);
        camera = new Camera();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t)
    {
        // Linear interpolation: from 0 to 90 degrees at interpolatedTime 0.5 gives 45.
        float degrees = fromDegrees + (toDegrees - fromDegrees) * interpolatedTime;
        float centerX = this.centerX;
        float centerY =  this.centerY;
        Matrix matrix = t.getMatrix();//矩阵
        camera.save();//保存初始状态
        camera.rotateY(degrees);//绕y轴旋转
        camera.getMatrix(matrix);//获取变化后的矩阵
        camera.restore();//返回初始状态
        // Moving the pivot to the origin before the rotation and back after makes the view turn
        // around centerX, centerY instead of its top-left corner.
        matrix.preTranslate(-centerX, -centerY);//对矩阵进行平移变换，中心点
        matrix.postTranslate(centerX, centerY);
    }
}
