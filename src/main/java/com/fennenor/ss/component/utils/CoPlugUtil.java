/*
 * Finds which plugins a company has enabled and turns them into the global PlugConfig. Reads come
 * from the database by company id and fall back to a list cached in WPf preferences under
 * "company_plug". initPlugs takes such a list and installs the resulting feature flags and URL
 * plugins on SytevioApplication.
 */
package com.fennenor.ss.component.utils;

import com.fennenor.ss.component.db.SytevioDbUtil;
import com.fennenor.ss.data.EnumData;
import com.fennenor.ss.data.WPf;
import com.fennenor.ss.data.global.SytevioApplication;
import com.fennenor.ss.data.net.wq.co.CompanyPlugData;
import com.fennenor.ss.data.net.wq.co.PlugConfig;
import com.sytevio.utils.StrUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * <pre>
 * 获取当前类型的插件接口
 * </pre>
 * 
 */
public class CoPlugUtil {

    public static List<CompanyPlugData> getCompanyPlugs() {
        // Uses the current company id from SytevioApplication.
        return getCompanyPlugs(SytevioApplication.getgMCoId());
    }

    public static List<CompanyPlugData> getCompanyPlugs(String coId) {
        SytevioDbUtil dbUtil = SytevioApplication.getInstance().getDbUtil();
        List<CompanyPlugData> plugDatas = null;

        if (dbUtil != null) {
            // Filters by coId only. A null or empty result, or a missing database helper, falls
            // back to the preference cache.
            plugDatas = dbUtil.findAllByWhereNoCo(CompanyPlugData.class, "coId='" + coId
                    + "'");
            if (StrUtil.listIsNull(plugDatas)) { // 如果数据库没有，再去perfence中取
                plugDatas = getFromPerfer();
            }
        } else {
            plugDatas = getFromPerfer();
        }
        return plugDatas;
    }
    
    private static List<CompanyPlugData> getFromPerfer(){
        List<CompanyPlugData> plugDatas = (List<CompanyPlugData>) WPf.getInstance().getList("company_plug",
                CompanyPlugData.class);
        // The stored list is kept whole, entries of other companies included, as long as one entry
        // belongs to the company from getgMCoId. That company may differ from the coId passed to
        // getCompanyPlugs; when no entry matches, the result is null.
        if(plugDatas != null){
            boolean haveCurrent = false;
            for (CompanyPlugData companyPlugData : plugDatas) {
                if(companyPlugData.getCoId().equalsIgnoreCase(SytevioApplication.getgMCoId())){
                    haveCurrent = true;
                }
            }
            if(!haveCurrent) plugDatas = null;
        }
        return plugDatas;
    }
    
    public static void getCompanyPlugAll(boolean force) {
    }

    public static void getCompanyPlugAllSync() {
    }

    public static void initPlugs(List<CompanyPlugData> tmpDatas,String coId){
        // A null or empty list leaves the previous PlugConfig in place.
        if (StrUtil.listNotNull(tmpDatas)) {
            ArrayList<CompanyPlugData> urlPlugs = new ArrayList<CompanyPlugData>();
            PlugConfig config = new PlugConfig(false);
            // Only entries of coId count. Each plugNo sets at most one feature flag, and an
            // unknown plugNo sets none. Separately, any entry whose type equals the URL plugin
            // type is collected, so one entry can do both.
            for (CompanyPlugData tmp : tmpDatas) {
                if (tmp.getCoId().equalsIgnoreCase(coId)) {
                    if (tmp.getPlugNo().equals("weibo")) {
                        config.setWeibo(true);
                    } else if (tmp.getPlugNo().equals("meeting"))
                        config.setMeeting(true);
                    else if (tmp.getPlugNo().equals("sign"))
                        config.setSign(true);
                    else if (tmp.getPlugNo().equals("file"))
                        config.setFile(true);
                    else if (tmp.getPlugNo().equals("create_company"))
                        config.setCreate_company(true);
                    if (tmp.getPlugType().intValue() == EnumData.CompanyPlugEnum.URL.value().intValue()) {
                        urlPlugs.add(tmp);
                    }  
                }
            }
            // The new config replaces the global one, so a feature with no matching entry keeps
            // whatever value PlugConfig(false) started with.
            config.setUrl_plug(urlPlugs);
            SytevioApplication.getInstance().setPlugConfig(config);
        } 
    }
    
}
