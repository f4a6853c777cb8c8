/*
 * Records uncaught exceptions: it builds a text of the exception and its stack frames, prints the
 * trace and hands the text to LogManager. Within this package the class name hides
 * java.lang.ThreadGroup.
 */
package com.valdelix.baselibrary.utils;

import com.valdelix.baselibrary.log.LogManager;

//异常捕获
public class ThreadGroup implements Thread.UncaughtExceptionHandler {

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(e.toString());
        for (StackTraceElement stackTraceElement:e.getStackTrace()){
            stringBuilder.append("\nat ").append(stackTraceElement);
        }
        Throwable cause = e.getCause();
        // Only the frames of the direct cause are added, without the cause's own message line.
        if(cause!=null){
            for (StackTraceElement stackTraceElement:cause.getStackTrace()){
                stringBuilder.append("\nat ").append(stackTraceElement);
            }
        }
        e.printStackTrace();

        LogManager.getInstance().addExceptionLog(stringBuilder.toString());
    }
}
