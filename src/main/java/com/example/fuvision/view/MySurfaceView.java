/*
 * Turns drag gestures on this SurfaceView into step changes of a rotation value and a scale value,
 * both kept as static fields on Activity_player. Every touch event goes to a GestureDetector. Each
 * scroll callback measures the angle swept around the point radioX, radioY since the stored point
 * preX, preY. It then moves rotation and scale one step in the direction of that angle's sign and
 * stores the new point.
 */
package com.example.fuvision.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceView;

import com.example.fuvision.activity.Activity_player;

public class MySurfaceView extends SurfaceView {
    private GestureDetector mgdetector;

    public MySurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mgdetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            //手指滑动的时候调用
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

                //如果是快速滑动，不定义为拖动
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanX, float distanY) {
                float currX=e2.getRawX();
                float currY=e2.getRawY();
                //起始点
                if (Activity_player.preX==0){
                    Activity_player.preX=e1.getRawX();
                }
                if (Activity_player.preY==0){
                    Activity_player.preY=e1.getRawY();
                }
                //距离都最后的距离
                float distancX=e2.getRawX()-Activity_player.preX;
                float distancY=e2.getRawY()-Activity_player.preY;
                //算出弧度
                double bradio=Math.atan2(currY-Activity_player.radioY,currX-Activity_player.radioX)-Math.atan2(Activity_player.preY-Activity_player.radioY,Activity_player.preX-Activity_player.radioX);
                // Crossing the left side, where atan2 jumps between pi and -pi, is brought back
                // into -pi..pi so the step keeps its direction.
                if (bradio>Math.PI){
                    bradio-=2*Math.PI;
                }else if (bradio<-Math.PI){
                    bradio+=2*Math.PI;
                }

                Log.i("MySurfaceView", "--bradio:"+Activity_player.scaleRoat);
                // Example: centre (100,100), previous point (200,100) at angle 0 and current point
                // (100,200) at pi/2 give +pi/2, so rotation grows by 3 and scale by 2. A negative
                // step lowers rotation by 3, but lowers scale only while it is above 30.
                if (bradio>0){
                    Activity_player.degressRoat+=3;
                    Activity_player.scaleRoat+=2;
                }else {
                    Activity_player.degressRoat-=3;
                    if (Activity_player.scaleRoat>30) {
                        Activity_player.scaleRoat -= 2;
                    }
                }
                // Saving the current point makes the next scroll measure only the newest movement,
                // not the whole drag.
                Activity_player.preX=e2.getRawX();
                Activity_player.preY=e2.getRawY();
                return super.onScroll(e1, e2, distanX, distanY);
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mgdetector.onTouchEvent(event);
        // Returning true keeps this view receiving the rest of each gesture, which the detector
        // needs in order to report scrolls.
        return true;
    }
}
