package com.prilador.sdk.basic;

import android.content.Context;
import android.text.TextUtils;

import com.prilador.sdk.ClickParser;
import com.prilador.sdk.Constants;
import com.prilador.sdk.interf.ChangeHtml;
import com.prilador.sdk.interf.DisplayRules;
import com.prilador.sdk.interf.IsSendRequst;
import com.prilador.sdk.net.HttpUtil;
import com.prilador.sdk.utils.AppUtils;
import com.prilador.sdk.utils.PreferencesHelper;
import com.prilador.sdk.utils.SDKLog;
import com.prilador.sdk.utils.Utils;

import java.util.ArrayList;

/**
 * 规则判断类
 * 1.rule规则判断
 */

public class RuleManage implements ChangeHtml, DisplayRules, IsSendRequst
{

    private static RuleManage instance = new RuleManage();

    public static RuleManage getInstance()
    {
        return instance;
    }


    @Override
    public boolean isValid(Context context, String denyPkg, String havePkg, ArrayList<String> rurl)
    {

        boolean isDeny = false;
        boolean isHave = false;

        if (TextUtils.isEmpty(denyPkg) && TextUtils.isEmpty(havePkg))
        {
            SDKLog.e("info", "RuleManage--isValid:" + true);
            isDeny = true;
            isHave = true;
        } else
        {
            if (!TextUtils.isEmpty(denyPkg))
            {
                isDeny = !AppUtils.hasPkg(context, denyPkg);
                isHave = true;
                SDKLog.e("info", "RuleManage--denypkg:" + denyPkg + "---------isDenypkg:" + isDeny);

            } else if (!TextUtils.isEmpty(havePkg))
            {
                isHave = AppUtils.hasPkg(context, havePkg);
                isDeny = true;
                SDKLog.e("info", "RuleManage--havepkg:" + havePkg + "---------isHavepkg:" + isHave);
            }
        }

        return isDeny && isHave;
    }

    private void sendTrack(ArrayList<String> rurl)
    {
        SDKLog.e("info", "RuleManage--上报ruleurl:" + rurl.toString());
        try
        {
            for (String rulurl : rurl)
                HttpUtil.AddTaskToQueueHead(rulurl,
                        Constants.MSG_RULE, new ClickParser(), null);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    @Override
    public String changeCloseTiem(int time, String htmlContent)
    {
        if (time != -1 && time > 0 && htmlContent.contains("{_CLOSE-TIME_}"))
        {
            SDKLog.e("info", getClass().getName() + "replaceHtmlTimeAndLogo-setCloseTiem:" + time);
            htmlContent = htmlContent.replace("{_CLOSE-TIME_}", "" + time);
        }

        return htmlContent;
    }

    @Override
    public String changeAdLogo(String logoUrl, String htmlContent)
    {

        if (!TextUtils.isEmpty(logoUrl) && htmlContent.contains("{_AD-LOGO_}"))
        {

            SDKLog.e("info", getClass().getName() + "replaceHtmlTimeAndLogo-AD_LOGO:"
                    + logoUrl);
            htmlContent = htmlContent.replace("{_AD-LOGO_}", logoUrl);
        }
        return htmlContent;
    }


    @Override
    public boolean isSend(Context context, String type)
    {

        boolean isSend = true;
        try
        {
            PreferencesHelper ph = PreferencesHelper.getInstance(context);

            int noadnum = ph.getNoadnum(type);
            int noadwait = ph.getNoadwait(type);
            SDKLog.e(getClass().getName(), type + ":频次:" + noadnum);
            SDKLog.e(getClass().getName(), type + ":时间:" + noadwait);

            if (type.equals("splash"))
            {
                int scont = ph.getScont();
                String stime = ph.getStime();
                SDKLog.e(getClass().getName(), type + ":失败次数:" + scont);

                if (scont >= noadnum)
                {
                    if (stime.isEmpty())
                        ph.saveStime(Utils.getDate("yyyy-M-d HH:mm:ss"));
                    boolean withinWait = Utils.isOneHours(ph.getStime(), Utils.getDate("yyyy-M-d HH:mm:ss"), noadwait);
                    isSend = !withinWait ? true : false;
                    if (isSend)
                    {
                        ph.saveScont(0);
                        ph.saveStime("");
                    }
                }
            } else if (type.equals("banner"))
            {
                int bcont = ph.getBcont();
                String btime = ph.getBtime();
                SDKLog.e(getClass().getName(), type + ":失败次数:" + bcont);
                if (bcont >= noadnum)
                {
                    if (btime.isEmpty())
                        ph.saveBtime(Utils.getDate("yyyy-M-d HH:mm:ss"));
                    boolean withinWait = Utils.isOneHours(ph.getBtime(), Utils.getDate("yyyy-M-d HH:mm:ss"), noadwait);
                    isSend = !withinWait ? true : false;
                    if (isSend)
                    {
                        ph.saveBcont(0);
                        ph.saveBtime("");
                    }
                }
            } else if (type.equals("interst"))
            {
                int icont = ph.getIcont();
                String itime = ph.getItime();
                SDKLog.e(getClass().getName(), type + ":失败次数:" + icont);
                if (icont >= noadnum)
                {
                    if (itime.isEmpty())
                        ph.saveItime(Utils.getDate("yyyy-M-d HH:mm:ss"));
                    boolean withinWait = Utils.isOneHours(ph.getItime(), Utils.getDate("yyyy-M-d HH:mm:ss"), noadwait);
                    isSend = !withinWait ? true : false;
                    if (isSend)
                    {
                        ph.saveIcont(0);
                        ph.saveItime("");
                    }
                }
            } 
            else if (type.equals("video"))
            {
                int vcont = ph.getVcont();
                String vtime = ph.getVtime();
                SDKLog.e(getClass().getName(), type + ":失败次数:" + vcont);
                if (vcont >= noadnum)
                {
                    if (vtime.isEmpty())
                        ph.saveVtime(Utils.getDate("yyyy-M-d HH:mm:ss"));
                    boolean withinWait = Utils.isOneHours(ph.getVtime(), Utils.getDate("yyyy-M-d HH:mm:ss"), noadwait);
                    isSend = !withinWait ? true : false;
                    if (isSend)
                    {
                        ph.saveVcont(0);
                        ph.saveVtime("");
                    }
                }
            } else if (type.equals("feed"))
            {
                int ncons = ph.getNcont();
                String ntime = ph.getNtime();
                SDKLog.e(getClass().getName(), type + ":失败次数:" + ncons);
                if (ncons >= noadnum)
                {
                    if (ntime.isEmpty())
                        ph.saveNtime(Utils.getDate("yyyy-M-d HH:mm:ss"));
                    boolean withinWait = Utils.isOneHours(ph.getNtime(), Utils.getDate("yyyy-M-d HH:mm:ss"), noadwait);
                    isSend = !withinWait ? true : false;
                    if (isSend)
                    {
                        ph.saveNcont(0);
                        ph.saveNtime("");
                    }
                }
            }
        } catch (Throwable e)
        {
            e.printStackTrace();
        }

        return isSend;
    }



}
