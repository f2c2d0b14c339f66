package com.prilador.sdk.animation;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.prilador.sdk.AdSize;

/**
 * 左到右的平移动画
 *
 */

class TranslateL2RAnime extends SwitchAnime {
	
	@Override
	public Animation getSwitchOutAnime ( int adType ){
		
		TranslateAnimation anime = new TranslateAnimation ( -0, 
				AdSize.getAdWidth ( adType ), 0, 0);
		anime.setDuration ( 1000 );
		
		return anime;
		
	}

	@Override
	public Animation getSwichInAnime ( int adType ) {

		TranslateAnimation anime = new TranslateAnimation (
					-1 * AdSize.getAdWidth ( adType ), 0, 0, 0);

		anime.setDuration ( 1000 );
		
		return anime ;
		
	}

}
