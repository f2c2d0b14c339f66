package com.prilador.sdk.animation;

import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import com.prilador.sdk.AdSize;

/**
 * 睁眼闭眼动画: 从中线上下展开
 *
 */
class EyeAnime extends SwitchAnime {

	@Override
	public Animation getSwichInAnime(int adSize) {
		ScaleAnimation anime = new ScaleAnimation(1f, 1f, 0f, 1f, AdSize.getAdWidth(adSize) / 2f,
				AdSize.getAdHeight(adSize) / 2f);
		anime.setDuration(1000);
		return anime;
	}

	@Override
	public Animation getSwitchOutAnime(int adSize) {
		ScaleAnimation anime = new ScaleAnimation(1f, 1f, 1f, 0f, AdSize.getAdWidth(adSize) / 2f,
				AdSize.getAdHeight(adSize) / 2f);
		anime.setDuration(1000);
		return anime;
	}

}
