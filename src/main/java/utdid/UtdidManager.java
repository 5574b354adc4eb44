/*
 * Resolves a device id by trying sources in a fixed order and returning the first non-empty one:
 * an in-process id source, then a stored record, then a system reader. Only when all three come
 * back empty does it report the caller's utdid, tid and userId entries and then read the id from
 * settings.
 */
package utdid;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import app.startup.DeviceIdSource;
import app.startup.DeviceStore;
import app.startup.IdRecord;
import report.EventReporter;
import settings.SettingsHelper;
import system.SystemIdReader;
import text.StringUtils;

public class UtdidManager {

  /**
   * 对外使用的utdid获取接口
   *
   * @param context  context
   * @param utdidMap utdid参数集合，key为tid、userId、utdid
   * @return utdid
   */
  public static synchronized String getUtdid(Context context, Map utdidMap) {
    String utdid = DeviceIdSource.getId();
    if (!StringUtils.isEmpty(utdid)) {
      return utdid;
    }
    IdRecord idRecord = DeviceStore.get(context);
    // A null record and a record with an empty id both fall through to the system reader.
    if (idRecord != null && !StringUtils.isEmpty(idRecord.getId())) {
      return idRecord.getId();
    }
    utdid = SystemIdReader.read(context);
    if (StringUtils.isEmpty(utdid)) {
      // 以上来源均无结果时，先上报参数再从设置中读取
      Map params = new HashMap();
      // Each entry falls back to an empty string, so the report carries all three keys even if
      // utdidMap lacks them.
      params.put("utdid", StringUtils.getOrDefault(utdidMap, "utdid", ""));
      params.put("tid", StringUtils.getOrDefault(utdidMap, "tid", ""));
      params.put("userId", StringUtils.getOrDefault(utdidMap, "userId", ""));
      EventReporter.get(context).report(0, params, null);
      // The report is sent before this read, and the settings value is returned unchecked.
      utdid = SettingsHelper.read(context);
    }
    return utdid;
  }
}
