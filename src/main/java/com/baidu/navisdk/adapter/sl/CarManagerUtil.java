/*
 * Static helpers for the order-taking code. They pass user-op statistics, MD5 signing and CUID
 * lookups on to other SDK components. They also build '&'-joined parameter strings from route
 * nodes and order lists. Each join method returns null for null or empty input, puts '&' before
 * every element, and then strips the first '&'.
 */
package com.baidu.navisdk.adapter.sl;

import android.content.Context;

import com.baidu.baidunavis.NavMapAdapter;
import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.baidu.navisdk.util.common.LogUtil;
import com.baidu.navisdk.util.statistic.userop.a;
import com.baidu.platform.comjni.util.JNIMD5;

import java.util.ArrayList;
import java.util.List;

/**
 * 接单helper的一些方法
 */
public class CarManagerUtil {
    /**
     * 添加用户OP
     */
    public static void addUserOP(String op,String a,String b,String c){
        // Logs all four values before handing them to the statistics recorder.
        LogUtil.out("UserOP","op:"+op+" A:"+a+" B:"+b+" C:"+c);
        com.baidu.navisdk.util.statistic.userop.a.s().a(op,a,b,c);
    }

    /**
     * 获取MD5
     */
    public static String getSignMD5String(String paramStr){
        return JNIMD5.GetSignMD5String(paramStr);
    }

    /**
     * 返回cuid
     */
    public static String getCuid(){
        return NavMapAdapter.getInstance().getCuid();
    }

    /**
     * 拼接节点经纬度参数
     */
    public static String getNodeParam(ArrayList<BNRoutePlanNode> nodes){
        // Returns null rather than an empty string, so callers must handle null.
        if(nodes == null || nodes.size() == 0){
            return null;
        }

        String nodeParam = "";
        // Each node becomes "lng,lat". For example, nodes (116.3,39.9) and (116.4,40.0) first give
        // "&116.3,39.9&116.4,40.0", and replaceFirst then leaves "116.3,39.9&116.4,40.0".
        for(int i = 0; i < nodes.size();i++){
            nodeParam += "&" + nodes.get(i).getLongitude() + "," + nodes.get(i).getLatitude();
        }
        return nodeParam.replaceFirst("&","");
    }

    public static Context getApplicationContext() {
        return com.baidu.navisdk.framework.a.c().a();
    }

    /**
     * 获取orderstates
     */
    public static String getOrderStates(List<BNOrderInfo> orderList) {
        if(orderList == null || orderList.size() == 0){
            return null;
        }
        String nodeParam = "";
        // Same pattern using orderState: states 1 and 2 give "1&2".
        for(int i = 0; i < orderList.size();i++){
            nodeParam += "&" + orderList.get(i).orderState;
        }
        return nodeParam.replaceFirst("&","");
    }

    /**
     * 获取orderIds
     */
    public static String getOrderIds(List<BNOrderInfo> orderList) {
        if(orderList == null || orderList.size() == 0){
            return null;
        }
        String nodeParam = "";
        // Same pattern using orderId, in list order.
        for(int i = 0; i < orderList.size();i++){
            nodeParam += "&" + orderList.get(i).orderId;
        }
        return nodeParam.replaceFirst("&","");
    }
}
