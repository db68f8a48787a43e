/*
 * Exposes one shared Resolver that logs each call through HttpDnsLog and hands it to the static
 * HttpDnsCore. init or initWithTDM set up the core, and setOpenId and addLogNode adjust it.
 * getAddrByName turns the core's two-element answer into one "ipv4;ipv6" string.
 */
package com.tencent.itop.httpdns;

import android.content.Context;

import com.tencent.itop.httpdns.base.log.HttpDnsLog;
import com.tencent.itop.httpdns.base.log.ILogNode;
import com.tencent.itop.httpdns.core.HttpDnsCore;

public class Resolver {

    /**
     * Declared volatile so the double-checked lock in getInstance publishes a fully built instance
     * to other threads.
     */
    private static volatile Resolver sInstance;

    public static Resolver getInstance() {
        if (sInstance == null) {
            synchronized (Resolver.class) {
                if (sInstance == null) {
                    sInstance = new Resolver();
                }
            }
        }
        return sInstance;
    }

    private Resolver() {
    }

    /**
     *  获取解析到的IP地址
     *
     *  @param domain 待解析域名
     *
     *  @return ipv4;ipv6, 获取失败则返回"0;0"
     */
    public String getAddrByName(String domain) {
        HttpDnsLog.log("Resolver.getAddrByName(%s) called.", domain);
        String[] addresses = HttpDnsCore.resolve(domain);
        // An answer that is null or does not have exactly two entries becomes "0;0". Otherwise the
        // two entries are joined with ';', the first as IPv4 and the second as IPv6.
        if ((addresses == null) || (2 != addresses.length)) {
            return "0;0";
        }
        return addresses[0] + ";" + addresses[1];
    }

    /**
     *  HttpDns sdk基础信息初始化
     *
     *  @param context HttpDns sdk运行需要的context
     *  @param compat true:域名解析兼容模式，false:域名解析非兼容模式
     */
    public void init(Context context, String accountId, int dnsserver, boolean compat) {
        HttpDnsLog.log("Resolver.init(%s, %d, %b) called.", accountId, dnsserver, compat);
        // compat and dnsserver are passed to the core in the opposite order from this method's own
        // parameters.
        HttpDnsCore.init(context, accountId, compat, dnsserver);
    }

    public void initWithTDM(Context context, String tdmHost, int accountId, boolean compat, int dnsserver) {
        HttpDnsLog.log("Resolver.initWithTDM(%s, %d, %b, %d) called.", tdmHost, accountId, compat, dnsserver);
        HttpDnsCore.init(context, tdmHost, compat, accountId, dnsserver);
    }

    /**
     *  设置OpenId
     *
     *  @param openId OpenId
     */
    public void setOpenId(String openId) {
        HttpDnsLog.log("Resolver.setOpenId(%s) called.", openId);
        HttpDnsCore.setOpenId(openId);
    }

    public void addLogNode(ILogNode node) {
        HttpDnsLog.addNode(node);
    }

}
