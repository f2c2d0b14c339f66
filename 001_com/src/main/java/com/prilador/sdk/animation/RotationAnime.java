package com.prilador.sdk.animation;

import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

import com.prilador.sdk.AdSize;

/**
 * 绕中心旋转的动画
 *
 */
class RotationAnime extends SwitchAnime {

	@Override
	public Animation getSwichInAnime(int adSize) {
		RotateAnimation anime = new RotateAnimation(-90f, 0f, AdSize.getAdWidth(adSize) / 2f,
				AdSize.getAdHeight(adSize) / 2f);
		anime.setDuration(1000);
		return anime;
	}

	@Override
	public Animation getSwitchOutAnime(int adSize) {
		RotateAnimation anime = new RotateAnimation(0f, 90f, AdSize.getAdWidth(adSize) / 2f,
				AdSize.getAdHeight(adSize) / 2f);
		anime.setDuration(1000);
		return anime;
	}

}
