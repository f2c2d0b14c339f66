package com.prilador.sdk.animation;

/**
 * 动画工厂
 *
 */

public class SwitchAnimeFactory {

	//轮播动画默认执行时间
	private static final int Anime_Duration  = 500;

	public static SwitchAnime getSwitchAnimation ( int animeType ){

		SwitchAnime switchAnime;

		switch (animeType) {

			case 67:
				switchAnime = new TranslateL2RAnime ();
				break;

			case 66:
				switchAnime = new TranslateT2BAnime ();
				break;

			case 69:
				switchAnime = new EyeAnime ();
				break;

			case 65:
				switchAnime = new RotationAnime ();
				break;

			case 68:
			default:
				switchAnime = new FadeAnime ();
				break;

		}

		return switchAnime;

	}

	public static int randomAnimeType ( ){

		return (int)(Math.random () * 5.0) + 65;

	}

}
