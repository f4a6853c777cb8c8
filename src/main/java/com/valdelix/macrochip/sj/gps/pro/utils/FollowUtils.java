/*
 * Computes stick values from 0 to 127, centred at 64, from a target coordinate or a pair of
 * values. The width, height and distance methods are PID controllers that keep their integral and
 * last error in static fields, so each result depends on earlier calls and all callers share one
 * state. Rotation uses only its proportional term. cancelPid clears all of that state.
 */
package com.valdelix.macrochip.sj.gps.pro.utils;

public class FollowUtils {
    private final static int CENTER_WIDTH = 640;

    private final static int CENTER_HEIGHT = 360;

    private final static int CENTER_ROTATE = 640;


    private static final float WIDTH_PID_KP = 0.08f;
    private static final float WIDTH_PID_KI = 0.002f;
    private static final float WIDTH_PID_KD = 1.2f;

    private static float widthPidLastErr = 0.0f;
    private static float widthPidI = 0.0f;

    private static final float HEIGHT_PID_KP = 0.17f;
    private static final float HEIGHT_PID_KI = 0.002f;
    private static final float HEIGHT_PID_KD = 1.2f;

    private static float heightPidLastErr = 0.0f;
    private static float heightPidI = 0.0f;

    private static final float DISTANCE_PID_KP = 0.3f;
    private static final float DISTANCE_PID_KI = 0.001f;
    private static final float DISTANCE_PID_KD = 1.2f;


    private static float ROTATE_PID_KP = 0.10f;
    private static final float ROTATE_PID_KI = 0.002f;
    private static final float ROTATE_PID_KD = 1.2f;

    private static float rotatePidLastErr = 0.0f;
    private static float rotatePidI = 0.0f;

    private static float distancePidLastErr = 0.0f;
    private static float distancePidI = 0.0f;



    public static int getPidWidth(int centerx){
        float errorx = 0.0f;
        int pitch;

        float error = CENTER_WIDTH -centerx;
        // A dead band from 548 to 731 around the centre 640 gives zero error and clears the
        // integral. Outside it, 91 is taken off the error's size so the error starts from zero at
        // the band edge; for centerx 400, error is 240 and errorx is 149.
        if(centerx>=548&&centerx<=731){
            errorx = 0.0f;
            widthPidI=0.0f;
        }else if(error>0){
            errorx = error-91.0f;
        }else{
            errorx = error+91.0f;
        }

        float kp = WIDTH_PID_KP * errorx;
        widthPidI += WIDTH_PID_KI * errorx;

        if (widthPidI > 20) {
            widthPidI = 20;
        } else if (widthPidI < -20){
            widthPidI = -20;
        }

        // With errorx 149 and a previous error of 0, kd is 178.8 and kp is 11.92, so 64 minus
        // about 191 clamps to 0. On entering the dead band, the derivative still steps by minus
        // the previous error for one call.
        float kd = WIDTH_PID_KD*(errorx - widthPidLastErr );


        // Subtracting from 64 inverts the direction: a centerx below 640 gives a positive error
        // and lowers the value.
        pitch =  64 - (int)(kp + widthPidI + kd);
        widthPidLastErr =  errorx;



        if (pitch < 0)
            pitch = 0;
        else if (pitch > 127)
            pitch = 127;

        return pitch;


    }


    public static int getPidHeight(int centerx){
        float errorx = 0.0f;
        int pitch;

        float error = CENTER_HEIGHT -centerx;
        // Dead band 288 to 432 around 360, with an offset of 72 and an integral limit of ±30.
        // Unlike the width controller, the sum is added to 64, so a value below 360 raises the
        // output.
        if(centerx>=288&&centerx<=432){
            errorx = 0.0f;
            heightPidI=0.0f;
        }else if(error>0){
            errorx = error-72.0f;
        }else{
            errorx = error+72.0f;
        }

        float kp = HEIGHT_PID_KP * errorx;
        heightPidI += HEIGHT_PID_KI * errorx;

        if (heightPidI > 30) {
            heightPidI = 30;
        } else if (heightPidI < -30){
            heightPidI = -30;
        }

        float kd = HEIGHT_PID_KD*(errorx - heightPidLastErr );


        pitch =  (int)(kp + heightPidI + kd)+64 ;
        heightPidLastErr =  errorx;



        if (pitch < 0)
            pitch = 0;
        else if (pitch > 127)
            pitch = 127;

        return pitch;


    }



    public static int getPidRotate(int centerx){
        // The gain is set to 0.17 on every call, so kp always uses 0.17, not the field's initial
        // value.
        ROTATE_PID_KP=0.17f;
        float errorx = 0.0f;
        int pitch;

        float error = CENTER_ROTATE -centerx;


        // Dead band 569 to 711 around 640 with an offset of 71; the integral is still accumulated,
        // clamped to ±35 and cleared inside the band.
        if(centerx>=569&&centerx<=711){
            errorx = 0.0f;
            rotatePidI=0.0f;
        }else if(error>0){
            errorx = error-71;
        }else{
            errorx = error+71;
        }

        float kp = ROTATE_PID_KP * errorx;


        rotatePidI += ROTATE_PID_KI * errorx;

        if (rotatePidI > 35) {
            rotatePidI = 35;
        } else if (rotatePidI < -35){
            rotatePidI = -35;
        }


        // only the proportional term drives the rotation
        pitch =  64 - (int)kp;
        rotatePidLastErr =  errorx;



        if (pitch < 0)
            pitch = 0;
        else if (pitch > 127)
            pitch = 127;

        return pitch;


    }


    public static int getPidDistance(int human,int cc){
        // There is no dead band here, so any difference drives the output. For human 120 and cc
        // 100 from a reset state, error 20 gives kp 6, integral 0.02 and kd 24, so the value is 64
        // + 30 = 94.
        float error = human-cc;


        float kp = DISTANCE_PID_KP * error;
        distancePidI += DISTANCE_PID_KI * error;

        if (distancePidI > 35) {
            distancePidI = 35;
        } else if (distancePidI < -35){
            distancePidI = -35;
        }

        float kd = DISTANCE_PID_KD*(error - distancePidLastErr);


        // The cast truncates toward zero before 64 is added, and the clamp below keeps the value
        // in 0 to 127.
        int pitch =  (int) (kp + distancePidI + kd)+64;
        distancePidLastErr =  error;



        if (pitch < 0)
            pitch = 0;
        else if (pitch > 127)
            pitch = 127;

        return pitch;
    }

    /**
     * Resets the state of all PID controllers.
     */
    public static void cancelPid(){
        // Without this reset, the first derivative term of a new run uses the last error of the
        // previous run, and the integral resumes from its old value.
        widthPidLastErr = 0.0f;
        widthPidI = 0.0f;
        heightPidLastErr = 0.0f;
        heightPidI = 0.0f;
        rotatePidLastErr = 0.0f;
        rotatePidI = 0.0f;

        distancePidLastErr = 0.0f;
        distancePidI = 0.0f;


    }


}
