/*
 * Keeps the SDK's ad configuration as a JSON object in a static field. The object is loaded from a
 * cached file in the app's data directory and refreshed from the network at most once per calendar
 * day. initConfigModule fills the object from the file and adds built-in defaults when there is no
 * "res" key. When the saved config day differs from today, it queues a request whose reply
 * replaces both the object and the file. getConfigureData reads typed values from the "slots"
 * object, loading the file itself if the object was never set.
 */
package com.prilador.sdk;

import android.content.Context;

import com.prilador.sdk.net.HttpUtil;
import com.prilador.sdk.net.TaskEntity;
import com.prilador.sdk.utils.BuildUrl;
import com.prilador.sdk.utils.PreferencesHelper;
import com.prilador.sdk.utils.SDKLog;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigureModule {

	/**
	 * The same data-dir/Uniplay/config.cfg path is rebuilt in three places, so all three must
	 * change together.
	 */
	static String ConfigFile = "config.cfg";
	/**
	 * Shared by both methods and replaced whole by the network callback; it stays null until the
	 * file is read or defaults are built.
	 */
	static JSONObject configureDic;

	public static void initConfigModule(final Context context, String appid) {

		// 先读取配置数据
		try {

			String filePath = AppInfo.packageDataDir + "/" + Constants.Uniplay_Dir + "/" + ConfigFile;
			File file = new File(filePath);
			if (file.exists()) {
				// If the text does not parse, the JSONException is only printed and configureDic
				// keeps its earlier value.
				configureDic = new JSONObject(DeviceInfo.readStringFromFile(file));
			} else
				configureDic = new JSONObject();

		} catch (JSONException e) {
			e.printStackTrace();
		}

		// 默认参数
		try {

			// Defaults apply only when "res" is absent, so a cached server config carrying "res"
			// is kept as is.
			if (!configureDic.has("res")) {

				JSONObject slots = new JSONObject();
				// 默认
				slots.put("enablelbs", 1);
				slots.put("ext", "none");
				slots.put("c", "acme");
				// banner
				JSONObject banner = new JSONObject();
				banner.put("intervaltime", 20);
				banner.put("adswitch", 1);
				slots.put("banner", banner);
				// interst
				JSONObject interst = new JSONObject();
				interst.put("adswitch", 1);
				slots.put("interst", interst);
				// splash
				JSONObject splash = new JSONObject();
				splash.put("adswitch", 1);
				slots.put("splash", splash);
				// 设置
				configureDic.put("slots", slots);
				configureDic.put("res", 0);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// getToday gives one number per calendar day, so after saveConfigTime records a success no
		// more requests run that day.
		if (PreferencesHelper.getInstance(context).getConfigTime() != DeviceInfo.getToday()) {
			// 请求更新配置
			String pn = context.getPackageName();
			final String url = BuildUrl.buildConfig(ConfigureModule.getConfigureData("", "c").toString(), appid, pn,
					ConfigureModule.getConfigureData("", "ext").toString());
			SDKLog.e("ConfigUrl", url);
			HttpUtil.AddTaskToQueueTail(url, 0, new ClickParser(),
					new TaskEntity.OnResultListener() {

						@Override
						public void onResult(Object obj) {

							TaskEntity task = (TaskEntity) obj;

							try {
								String json = (String) task.outObject;
								// Parsing comes before the file write and the time save. A reply
								// that is not JSON leaves the old object, file and day in place,
								// and the next init retries.
								configureDic = new JSONObject(json);

								String target = AppInfo.packageDataDir + "/" + Constants.Uniplay_Dir + "/" + ConfigFile;
								File configureFile = new File(target);
								configureFile.mkdirs();
								DeviceInfo.writeStringToFile(configureFile, json);

								// 保存更新时间
								PreferencesHelper.getInstance(context).saveConfigTime();

							} catch (JSONException e) {
							}

						}

						// Errors leave the config time unsaved, so the next init tries again.
						@Override
						public void onError(Object obj) {
						}
					});
		}

	}

	/**
	 * Returns an Integer for banner intervaltime, a Boolean for each adswitch and for enablelbs,
	 * and a String for ext and c. Any other pair, or any exception, gives an empty String. An
	 * adType other than banner, interst or splash reads the top-level slot fields.
	 */
	public static Object getConfigureData(String adType, String field) {
		Object result = "";

		try {
			if (configureDic == null) {
				String filePath = AppInfo.packageDataDir + "/" + Constants.Uniplay_Dir + "/" + ConfigFile;
				File file = new File(filePath);
				if (file.exists())
					configureDic = new JSONObject(DeviceInfo.readStringFromFile(file));
			}

			// With no object and no file, known pairs get fixed defaults. An unknown pair falls
			// through to the null object below and ends as "" through the catch.
			if (configureDic == null) {
				if (adType.equals("banner")) {
					if (field.equals("intervaltime"))
						return 20;
					else if (field.equals("adswitch"))
						return true;
				} else if (adType.equals("interst")) {
					if (field.equals("adswitch"))
						return true;
				} else if(adType.equals("splash")) {
					if (field.equals("adswitch"))
						return true;
				} else {
					if (field.equals("enablelbs"))
						return true;
					else if (field.equals("ext"))
						return "none";
					else if (field.equals("c"))
						return "acme";
				}
			}

			JSONObject parentObject = configureDic.getJSONObject("slots");
			if (adType.equals("banner")) {
				if (field.equals("intervaltime")) {
					JSONObject object = parentObject.getJSONObject("banner");
					result = object.getInt("intervaltime");
				} else if (field.equals("adswitch")) {
					JSONObject object = parentObject.getJSONObject("banner");
					// Only 1 means on; for example, 0 and 2 both give false.
					if (object.getInt("adswitch") == 1)
						result = true;
					else
						result = false;
				}
			} else if (adType.equals("interst")) {
				if (field.equals("adswitch")) {
					JSONObject object = parentObject.getJSONObject("interst");
					if (object.getInt("adswitch") == 1)
						result = true;
					else
						result = false;
				}
			} else if (adType.equals("splash")) {
				if (field.equals("adswitch")) {
					JSONObject object = parentObject.getJSONObject("splash");
					if (object.getInt("adswitch") == 1)
						result = true;
					else
						result = false;
				}
			} else {
				if (field.equals("enablelbs")) {
					if (parentObject.getInt("enablelbs") == 1)
						result = true;
					else
						result = false;
				} else if (field.equals("ext")) {
					result = parentObject.getString("ext");
				} else if (field.equals("c")) {
					result = parentObject.getString("c");
				}
			}

		} catch (Exception e) {
		}

		return result;

	}

}
