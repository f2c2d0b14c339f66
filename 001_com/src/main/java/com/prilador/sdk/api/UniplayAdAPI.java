package com.prilador.sdk.api;

import android.content.Context;
import android.text.TextUtils;

import com.prilador.sdk.Constants;
import com.prilador.sdk.entity.SignInEntity;
import com.prilador.sdk.net.HttpUtil;
import com.prilador.sdk.net.TaskEntity;
import com.prilador.sdk.parser.SignInParser;
import com.prilador.sdk.utils.AppUtils;
import com.prilador.sdk.utils.BuildUrl;
import com.prilador.sdk.utils.PreferencesHelper;
import com.prilador.sdk.utils.SDKLog;
import com.prilador.sdk.utils.Utils;
import com.prilador.sdk.utils.rsa.RSACipherStrategy;

import java.net.URLEncoder;
import java.util.ArrayList;

public class UniplayAdAPI implements TaskEntity.OnResultListener
{
	private static UniplayAdAPI instance = new UniplayAdAPI();
	private String uniplayAppid;
	private Context context;
	private final String ACT_CHANGE_PKG = "1001";

	public static UniplayAdAPI getInstance()
	{
		return instance;
	}

	/**
	 * Queues the sign-in request; the result arrives in onResult.
	 *
	 * @param context
	 * @param uniplayAppid
	 * @param posId
	 */
	public void signIn(Context context, String uniplayAppid, String posId)
	{
		this.context = context;
		this.uniplayAppid = uniplayAppid;
		SDKLog.e("mHandler", "signin");
		HttpUtil.AddTaskToQueueHead("http://api.adservice.example/sdk/signin.php?"
				+ BuildUrl.BuildSignIn(context, uniplayAppid),
				Constants.SIGNIN_RULE, new SignInParser(), this);
	}

	
	@Override
	public void onResult(Object result)
	{
		SDKLog.e(getClass().getName(),"onResult-->SIGNIN_RULE:"+result.toString());
		try
		{
			TaskEntity taskEntity = (TaskEntity) result;
			if (taskEntity.taskId == Constants.SIGNIN_RULE)
			{
				SignInEntity signInEntity = (SignInEntity) taskEntity.outObject;

				if (signInEntity.ret == 0
						&& signInEntity.getAid() != null
						&& !signInEntity.getAid().isEmpty()
						&& signInEntity.getUrl() != null
						&& !signInEntity.getUrl().isEmpty())
				{
					PreferencesHelper mPh = PreferencesHelper
							.getInstance(context);
					String aid = signInEntity.getAid();

					if (!mPh.hasKey("SIGNIN_AID" + aid)
							|| !mPh.getSignInAidDate(aid).equals(
									Utils.getDate()))
					{
						if (signInEntity
								.getAid()
								.equals(ACT_CHANGE_PKG))
						{

							if (TextUtils.isEmpty(signInEntity.getUrl()))
								return;

							ArrayList<String> pkgList = signInEntity
									.getPkgList();
							String url = signInEntity.getUrl() + "?&rid="
									+ signInEntity.getRid() + "&slf="
									+ signInEntity.getSlf();
							url += BuildUrl.BuildSignIn(context, uniplayAppid);
							String parms = "";
							for (int i = 0; i < pkgList.size(); i++)
							{
								if (i < (pkgList.size() - 1))
									parms += BooleanToString(pkgList.get(i))
											+ ";";
								else
									parms += BooleanToString(pkgList.get(i));
							}
							RSACipherStrategy rsa = new RSACipherStrategy();
							rsa.initPublicKey("MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAytPGbwp33vhhfpVngiFS\nT9Pi7Z3y6gKHo2hpvaE1W6qHUyXIla8JRZe+hPY96rsVZOc0e4uZCIDVDceifWYS\n1xhQ/KcRfouBMCwTnJCz5jMLfnRBZICpAemRdOpnK4eSQFxPHn9brMAPvFxgFMeT\nqAhi5HhRJuC5IectlJvqCldUeUsnQNW2dMJCr1yL/XxsEaQCQt5iRZ5AXbAydt3Q\nIG9nk4tOtLwh3ST61A2ABTRel1CsFZlxqXJP04absi6GuHpWpUCC18Sxb4acH57R\nDA7VmC0h2A93X1JXcDX3r71oiOjyotKoyVO/eeSM2Uhwvxy3DQcymPkrg2yMxIm4\nCQIDAQAB");
							parms = rsa.encrypt(parms);
							parms = URLEncoder.encode(parms, "utf-8");
							parms = "&apps=" + parms;
							url += parms;
							HttpUtil.AddTaskToQueueHead(url,
									Constants.SIGNIN_RULE_REQUEST,
									new SignInParser(), this);
							mPh = PreferencesHelper.getInstance(context);
							mPh.saveSignInAidDate(signInEntity.getAid(),
									Utils.getDate());
							return;
						}
					}

				}

			} 
		} catch (Exception e)
		{
		}

	}

	private String BooleanToString(String pkg)
	{
		boolean isPkg = AppUtils.isPkgInstalled(context, pkg);
		if (AppUtils.isPkgInstalled(context, pkg))
			return pkg + ":Y";
		else
			return pkg + ":N";

	}

	@Override
	public void onError(Object result)
	{
		try
		{
			SDKLog.e(getClass().getName(),"onError-->SIGNIN_RULE:"+result.toString());

		} catch (Exception e)
		{
		}

	}

}
