/*
 * Stores and reads timestamped string values for Hippy scripts through NBDataTabel, with rows
 * split by account and group. Every key is built by getStoreKey from the current session's openid
 * and roleId plus a group name. save and loadMsg are the same operations with the group fixed to
 * "default". nbDataTabel is created lazily by whichever of delete, load or save runs first.
 */
package com.tencent.grobot.nb.modules;

import com.tencent.grobot.biz.Session;
import com.tencent.grobot.biz.Sessions;
import com.tencent.grobot.biz.xy.XYBaseSession;
import com.tencent.grobot.nb.db.NBDataTabel;
import com.tencent.grobot.nb.model.NBStoreModel;
import com.tencent.mtt.hippy.HippyEngineContext;
import com.tencent.mtt.hippy.annotation.HippyMethod;
import com.tencent.mtt.hippy.annotation.HippyNativeModule;
import com.tencent.mtt.hippy.common.HippyArray;
import com.tencent.mtt.hippy.common.HippyMap;
import com.tencent.mtt.hippy.modules.Promise;
import com.tencent.mtt.hippy.modules.nativemodules.HippyNativeModuleBase;
import com.tencent.up.nb.core.utils.TLog;

import java.util.ArrayList;
import java.util.List;

@HippyNativeModule(name = "XYStoreModule")
public class XYStoreModule extends HippyNativeModuleBase {


    static final String CLASSNAME = "XYStoreModule";
    /**
     * Null until the first delete, load or save call creates it.
     */
    NBDataTabel nbDataTabel;

    public XYStoreModule(HippyEngineContext context) {
        super(context);
        TLog.e(CLASSNAME ,"Enter");
    }

    /**
     * Falls back to "unkonwn" when there is no current session or it is not an XYBaseSession, so
     * all such callers share the same rows.
     */
    private String account(){
        Session session = Sessions.get("current_session");
        String key = "unkonwn";
        if (null != session && session instanceof XYBaseSession) {
            XYBaseSession baseSession = (XYBaseSession) session;

            key = baseSession.openid() +"_"+baseSession.roleId();
        }
        return key;
    }

    @HippyMethod(name = "delete")
    public void delete(long timestamp, Promise promise) {
        TLog.e(CLASSNAME ,"delete ");
        if (nbDataTabel == null){
            nbDataTabel = new NBDataTabel();
        }

        // Rows are kept under the default group's key (see save), so that is the key removed;
        // the promise gets the number of rows removed.
        promise.resolve(nbDataTabel.deleteData(getStoreKey("default"), timestamp));
    }

    @HippyMethod(name = "loadMsgWithGroup")
    public void loadMsgWithGroup(int limit, String group, long timestamp, Promise promise) {
        TLog.e(CLASSNAME ,"loadMsg : timestamp = " + timestamp);
        if (nbDataTabel == null){
            nbDataTabel = new NBDataTabel();
        }
        ArrayList<NBStoreModel> datas = nbDataTabel.getDatasFromDB(getStoreKey(group),timestamp,limit);
        HippyArray result = new HippyArray();
        if (null != datas && datas.size() > 0){
            for (NBStoreModel model:datas){
                HippyMap data = new HippyMap();
                data.pushLong("timestamp",model.timestamp);
                data.pushString("value",model.value);
                result.pushMap(data);
            }
            promise.resolve(result);
        }else {
            HippyMap param = new HippyMap();
            param.pushString("code","1");
            promise.reject(param);
        }
    }

    @HippyMethod(name = "saveWithGroup")
    public void saveWithGroup(HippyArray values, String group, Promise promise) {
        TLog.e(CLASSNAME ,"saveWithGroup : size = " + values.size());

        if (nbDataTabel == null){
            nbDataTabel = new NBDataTabel();
        }

        // An empty array resolves 0 without touching the database.
        if(values.size() == 0){
            promise.resolve(0);
            return;
        }
        List<NBStoreModel> list = new ArrayList<NBStoreModel>();
        for(int i=0; i<values.size(); i++) {
            HippyMap hippyMap = values.getMap(i);
            // Null entries are skipped, so fewer rows than values may be stored.
            if(hippyMap != null) {
                // Adding the loop index keeps ids apart when entries share a timestamp: two
                // entries stamped 1000 at indexes 0 and 1 become 1000 and 1001.
                NBStoreModel NBStoreModel  = new NBStoreModel();
                //用时间戳 来做id
                NBStoreModel.timestamp = hippyMap.getLong("timestamp") +i;
                NBStoreModel.value = hippyMap.getString("value");
                list.add(NBStoreModel);
            }
        }

        if (list.size() > 0){
            nbDataTabel.saveDatasToDB(getStoreKey(group),list);
        }
        // The promise gets the number of values stored.
        promise.resolve(list.size());
    }

    /**
     * For example, openid "o1", roleId "r1" and group "chat" give "o1_r1_chat"; with no session it
     * is "unkonwn_chat".
     */
    public String getStoreKey(String group) {
        String storekey = account() +"_" +group;
        return storekey;
    }

    @HippyMethod(name = "loadMsg")
    public void  loadMsg(int limit, long timestamp, Promise promise) {
        loadMsgWithGroup(limit, "default", timestamp, promise);
    }

    @HippyMethod(name = "save")
    public void save(HippyArray values, Promise promise) {
        saveWithGroup(values, "default", promise);
    }



}
