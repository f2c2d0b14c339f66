package com.prilador.sdk.animation;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.prilador.sdk.AdSize;

/**
 * 上到下的平移动画
 *
 */
class TranslateT2BAnime extends SwitchAnime {

	@Override
	public Animation getSwichInAnime(int adtype) {

		TranslateAnimation anim = new TranslateAnimation ( 0, 0,
				-1 * AdSize.getAdHeight (adtype), 0);
		anim.setDuration ( 1000 );
		
		return anim;
		
	}

	@Override
	public Animation getSwitchOutAnime(int adtype) {

		TranslateAnimation anim = new TranslateAnimation ( 0, 0, 0,
				AdSize.getAdHeight (adtype) );
		anim.setDuration ( 1000 );
		return anim;
		
	}

}
