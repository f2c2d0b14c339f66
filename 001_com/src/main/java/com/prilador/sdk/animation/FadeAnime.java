package com.prilador.sdk.animation;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

/**
 * 淡入淡出动画
 *
 */
class FadeAnime extends SwitchAnime {

	@Override
	public Animation getSwichInAnime(int adSize) {
		AlphaAnimation anime = new AlphaAnimation(0f, 1f);
		anime.setDuration(1000);
		return anime;
	}

	@Override
	public Animation getSwitchOutAnime(int adSize) {
		AlphaAnimation anime = new AlphaAnimation(1f, 0f);
		anime.setDuration(1000);
		return anime;
	}

}
