/*
 * Holds integer codes for fixed ad sizes and maps each code to its pixel width and height. The
 * getFix methods read DeviceInfo.screenWidth and, within one size family, pick the widest size
 * that still fits that width. If the screen is narrower than every size in the family, they fall
 * back to the family's smallest code.
 */
package com.prilador.sdk;

public final class AdSize {

	/**
	 * Not handled by either lookup switch, so getAdWidth and getAdHeight return 0 for it.
	 */
	static final int Size_NA=-1;
	
	public static final int Size_320X50=2;
	public static final int Size_480X75=3;
	public static final int Size_640X100=4;
	public static final int Size_728X90=5;
	public static final int Size_960X150=6;
	public static final int Size_300X300 =7;  //插屏 
	public static final int Size_300X250 =8;  //插屏
	public static final int Size_600X600 =9;  //插屏
	public static final int Size_600X500 =10;  //插屏
	public static final int Size_960X640 =11;  //开屏
	public static final int Size_1024X768=12;  //开屏
	
	
	
	/**
	 * Each step keeps the smaller leftover width, which means the widest fitting size wins. For
	 * w=720, 480 leaves 240 and 640 leaves 80, while 728 does not fit, so the result is
	 * Size_640X100. With w=300 the result stays at Size_320X50.
	 */
	public static int getFixAdBanner() {
		int w = DeviceInfo.screenWidth;
		int adSize = Size_320X50;

		// tmp holds the remaining width of the currently chosen size
		int tmp = w - 320;
		int tmp1 = w - 480;
		if (tmp1 >= 0 && tmp > tmp1) {
			tmp = tmp1;
			adSize = Size_480X75; // 3
		}
		tmp1 = w - 640;
		if (tmp1 >= 0 && tmp > tmp1) {
			tmp = tmp1;
			adSize = Size_640X100; // 4
		}
		tmp1 = w - 728;
		if (tmp1 >= 0 && tmp > tmp1) {
			tmp = tmp1;
			adSize = Size_728X90; // 5
		}
		tmp1 = w - 960;
		if (tmp1 >= 0 && tmp > tmp1) {
			adSize = Size_960X150; // 6
		}

		return adSize;

	}
	
	/**
	 * For w=1080, 1024 fits with 56 to spare, so the result is Size_1024X768; for w=1000 it stays
	 * at Size_960X640.
	 */
	public static int getFixSplash() {
		int w = DeviceInfo.screenWidth;
		int adSize = Size_960X640; // 11

		int tmp1 = w - 1024;
		if (tmp1 >= 0 && w - 960 > tmp1) {
			adSize = Size_1024X768; // 12
		}

		return adSize;
	}
	
	/**
	 * The only possible results are 7 and 9. For w=600 the 600 size fits, giving Size_600X600,
	 * while w=599 gives Size_300X300.
	 */
	public static int getFixInterstitial() {
		int w = DeviceInfo.screenWidth;
		int adSize = Size_300X300; // 7

		int tmp1 = w - 600;
		if (tmp1 >= 0 && w - 300 > tmp1) {
			adSize = Size_600X600; // 9
		}

		return adSize;

	}
		
	/**
	 * Any code outside the listed constants yields 0.
	 */
	public static final int getAdWidth(int size){
	
		switch (size) {
		case Size_320X50:
			return 320;
		case Size_480X75:
			return 480;
		case Size_640X100:
			return 640;
		case Size_728X90:
			return 728;
		case Size_960X150:
			return 960;
		case Size_300X300:
			return 300;
		case Size_300X250:
			return 300;
		case Size_600X600:
			return 600;
		case Size_600X500:
			return 600;
		case Size_960X640:
			return 960;
		case Size_1024X768:
			return 1024;
		default:
			break;
		}
		
		return 0;
	}

	/**
	 * Like getAdWidth, this returns 0 for any unlisted code.
	 */
	public static final int getAdHeight(int size){
		
		switch (size) {
		case Size_320X50:
			return 50;
		case Size_480X75:
			return 75;
		case Size_640X100:
			return 100;
		case Size_728X90:
			return 90;
		case Size_960X150:
			return 150;
		case Size_300X300:
			return 300;
		case Size_300X250:
			return 250;
		case Size_600X600:
			return 600;
		case Size_600X500:
			return 500;
		case Size_960X640:
			return 640;
		case Size_1024X768:
			return 768;
		default:
			break;
		}		
		
		return 0;
	}
	
}
