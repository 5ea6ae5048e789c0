package com.jalvebex.video.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;
import android.text.format.DateFormat;

import com.jalvebex.video.KasGlobalDef;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.util.Date;
import java.util.Properties;

/**
 * Process-wide handler for uncaught exceptions. It writes the crash to a properties file, then
 * passes the exception to the handler that was installed before it.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler { 	
    private Context context; 	
    private Thread.UncaughtExceptionHandler defaultHandler; 	
    private static CrashHandler instance; 	
    private Properties crashInfo = new Properties(); 	
    private CrashHandler(){}

    /**
     * Created lazily. After destroy(), the next call creates a fresh instance.
     */
    public static CrashHandler getInstance() { 		
        if( null == instance ) 			
            instance = new CrashHandler(); 		
        return instance; 	
    } 	
    /**
     * Call once per process. A second call would read this instance back as the previous handler.
     */
    public void init(Context context) { 		
        this.context = context; 		
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler(); 		
        Thread.setDefaultUncaughtExceptionHandler(this); 	
    }    
    /**
     * The previous default handler is restored if the system still points at this instance.
     */
    public static void destroy() {
    	if (instance != null) {
    		if (Thread.getDefaultUncaughtExceptionHandler() == instance)
    			Thread.setDefaultUncaughtExceptionHandler(instance.defaultHandler);
    		instance.clearReferences();
    		instance = null;
    	}
    }
    
    private void clearReferences() {
    	context = null;
    	defaultHandler = null;
    }

    @Override 	
    public void uncaughtException(Thread thread, Throwable ex) { 		
        // With no previous handler stored, the crash is neither logged nor passed on.
        if( null != defaultHandler ) { 			
            handleException(ex); 			
            defaultHandler.uncaughtException(thread, ex); 		
        } 	
    } 	
    private boolean handleException(Throwable ex) { 		
        if( null == ex ) 			
            return true; 		
        KasLog.error("CrashHandler", "msg="+ex.getLocalizedMessage()); 		
        // Starts a thread with its own message loop, which keeps running until the process ends.
        new Thread() { 			
            @Override 			
            public void run() { 			
                Looper.prepare(); 			
                Looper.loop(); 			
            } 		
        }.start(); 		
        collectAppInfo(context); 		
        saveCrashLog(ex); 		
        sendReport(context); 		
        return true; 	
    }

    public void reportCrash() {
    	sendReport(context);
    }
    
    // Intentionally empty
    private void sendReport(Context context) { }

    private String saveCrashLog(Throwable ex) { 		
        String crashLog; 		
        StringWriter stringWriter = new StringWriter(); 		
        PrintWriter printWriter = new PrintWriter(stringWriter); 		
        ex.printStackTrace(printWriter); 		
        Throwable cause = ex.getCause(); 		
        // Each nested cause is printed again after the full trace.
        while(cause != null) { 			
            cause.printStackTrace(printWriter); 			
            cause = cause.getCause(); 		
        } 		
        crashLog = stringWriter.toString(); 		
        printWriter.close(); 		
        crashInfo.put("STACK_TRACE",crashLog); 		
        try { 			
            // HH is the 24-hour field, so 01:05 and 13:05 on the same day get different stamps.
            // Crashes that share a stamp write to the same file.
            String fileName = KasGlobalDef.appDir + "crash-" + timestamp() + ".cr"; 			
            KasLog.debug("CrashHandler", "fileName="+fileName); 			
            FileOutputStream trace = new FileOutputStream(new File(fileName)); 			
            try {
                crashInfo.store(trace,""); 			
                trace.flush(); 			
            } finally {
                trace.close(); 			
            }
            return fileName; 		
        } catch(Exception e) { 		} 	
        return null; 	
    } 	
    private String timestamp() { 		
        return DateFormat.format("yyyyMMddHHmm",new Date()).toString(); 	
    }

    /**
     * Records the version name and code, plus every declared field of Build as a string.
     */
    public void collectAppInfo(Context context) { 		
        try { 			
            PackageManager pm = context.getPackageManager(); 			
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(),PackageManager.GET_ACTIVITIES); 			
            if( null != pi ) { 				
                crashInfo.put("versionName", pi.versionName == null ? "not set" : pi.versionName); 				
                crashInfo.put("versionCode",String.valueOf(pi.versionCode)); 			
            } 		
        } catch (PackageManager.NameNotFoundException e) { 		} 		
        // field.get(null) only succeeds for static fields. Any other field throws and is skipped
        // by the catch.
        Field[] fields = Build.class.getDeclaredFields(); 		
        for(Field field : fields) { 			
            try { 				
                field.setAccessible(true); 				
                crashInfo.put(field.getName(),String.valueOf(field.get(null))); 			
            } catch(Exception e) { } 		
        } 	
    } 
}
