/*
 * Formats dates as short Chinese relative-time labels and checks whether a stream's first bytes
 * match a fixed signature. The two static methods are independent.
 */
package com.renrelor.util;

import android.text.format.DateFormat;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public final class DisplayUtils {
	private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	private static final char[] CODE_CHARS = {'2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h',
			'i', 'j', 'k', 'm', 'n', 'p', 'q', 'r', 's', 't', 'u', 'v', 'w', 'x', 'y', 'z'};
	
	public static String formatRelativeTime(Date date) {
		// Takes the whole-second difference to now as an int, then whole minutes; a future date
		// gives a negative delta and ends in 刚刚.
		int delta=(int) (System.currentTimeMillis()/1000-date.getTime()/1000)/60;
		String result="";
		// Past a day the date is shown, without the year when it matches the current year; at
		// exactly 1440 minutes the hour branch gives 24小时前.
		if (delta>1440) {
			Calendar calOld=Calendar.getInstance();
			calOld.setTimeInMillis(date.getTime()-0L);
			Calendar calCur=Calendar.getInstance();
			if (calCur.get(Calendar.YEAR)==calOld.get(Calendar.YEAR)) {
				result=DateFormat.format("MM月dd日 kk:mm", calOld.getTime()).toString();
			}else {
				result=DateFormat.format("yyyy年MM月dd日 kk:mm", calOld.getTime()).toString();
			}
		}else if (delta>60) {
			// Hours are truncated, so 150 minutes gives 2小时前.
			result=String.format("%1$s小时前", String.valueOf(delta/60));
		}else if (delta>1) {
			result=String.format("%1$s分钟前", String.valueOf(delta));
		}else {
			result="刚刚";
		}
		return result;
	}
	
	/**
	 * Checks whether the stream starts with a GIF header; the stream is closed afterwards.
	 */
	public static boolean isGif(InputStream inputStream){
		// The buffer starts zeroed, so a null stream or a short read leaves zeros that fail the
		// prefix test.
		byte [] b=new byte[28];
		if (inputStream!=null) {
			try {
				inputStream.read(b, 0, b.length);
			} catch (IOException e) {
				e.printStackTrace();
			}finally {
				if (inputStream!=null) {
					try {
						inputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}}
		
		String filetype=null;
		
    	if (b ==null||b.length<=0){ 
    		return false;
    	} 
    	StringBuilder sb = new StringBuilder(); 
    	int v; 
    	String hv; 
    	for (int i = 0; i <b.length; i++){ 
    		// 以十六进制（基数 16）无符号整数形式返回一个整数参数的字符串表示形式，并转换为大写 
    		v=b[i]&0xff; 
    		hv = Integer.toHexString(v); 
    		if (hv.length()<2){ 
    			sb.append(0); } 
    		sb.append(hv); 
    	} 
    	filetype=sb.toString().toUpperCase(); 
    	// Eight hex digits mean only the first four bytes decide the result.
    	return filetype.startsWith("47494638");
    }
}
