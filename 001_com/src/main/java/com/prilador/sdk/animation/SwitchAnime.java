package com.prilador.sdk.animation;

import android.view.animation.Animation;

/**
 * 广告切换动画
 *
 */
public abstract class SwitchAnime {

	public abstract Animation getSwichInAnime(int adSize);

	public abstract Animation getSwitchOutAnime(int adSize);

}
