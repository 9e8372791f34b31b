/*
 * Stores the manufacturer, model and version a device reports, keeping one row per manufacturer
 * and model by deleting any earlier matching row before adding the new one. The version string is
 * split on "-" into model and version number. An update record from the replaced row is carried
 * over only when isNewerVersion finds the update's version higher than the reported one; otherwise
 * the new row gets no update info.
 */
package com.torneren.V3.car.recorder;

import android.content.Context;

import com.torneren.V3.car.util.DataUtil;
import com.torneren.V3.car.util.text.Strings;
import com.torneren.V3.car.model.FacturerVersionEntity;
import com.torneren.V3.car.model.UpdateInfoEntity;
import com.torneren.V3.car.provider.dao.FacturerVersionDao;

import java.util.List;

/**
 * 保存厂商信息
 */
public class FacturerVersionHelper {
  // 厂商版本信息
  public static void saveFacturerVersion(Context context, String facturerId, String version,
      String buildTime, int gpsVersion, String obdVersion) {
    if (Strings.isNullOrEmpty(version)) {
      return;
    }
    // Needs at least "model-version"; any parts after the second are ignored, so "A-B-C" stores
    // model "A" and version "B".
    String[] versionArray = version.split("-");
    if (versionArray == null || versionArray.length < 2 || Strings.isNullOrEmpty(facturerId)
        || Strings.isNullOrEmpty(versionArray[0]) || Strings.isNullOrEmpty(versionArray[1])) {
      return;
    }
    // 保存厂商信息
    FacturerVersionDao versionDao = new FacturerVersionDao(context);
    List<FacturerVersionEntity> facturerVersionsList =
        versionDao.getAll();
    // Built fresh each time; if a matching stored row exists, only its update info can be copied
    // into this one.
    FacturerVersionEntity entity = new FacturerVersionEntity();
    if (!DataUtil.isListEmpty(facturerVersionsList)) {
      for (FacturerVersionEntity storedEntity : facturerVersionsList) {
        if (storedEntity == null) {
          continue;
        }
        if (facturerId.equals(storedEntity.getManufacturer())
            && versionArray[0].equals(storedEntity.getModel())) {
          UpdateInfoEntity oldInfo = storedEntity.getUpdateInfo();

          // The argument order matters: the reported version goes first as oldVersion, and the
          // stored update's version name goes second as newVersion.
          if (oldInfo == null || !isNewerVersion(versionArray[1], oldInfo.getVersion_name())) {
            entity.setUpdateInfo(null);
          } else {
            entity.setUpdateInfo(oldInfo);
          }
          versionDao.deleteMatching(storedEntity);
          // Stops at the first match, so at most one stored row is deleted per call.
          break;
        }
      }
    }
    entity.setManufacturer(facturerId);
    entity.setModel(versionArray[0]);
    entity.setVersion(versionArray[1]);
    entity.setBuildtime(buildTime);
    entity.setGpsVersion(gpsVersion);
    entity.setObdVersion(obdVersion);
    versionDao.add(entity);
  }

  /** 比较两个版本大小 返回 递增状态 */
  public static boolean isNewerVersion(String oldVersion, String newVersion) {
    // Returns true only when newVersion is strictly higher; equal, lower or differently shaped
    // versions give false.
    boolean result = false;
    // newVersion must contain a "-"; only its second part is compared.
    String[] versionName = newVersion.split("-");
    if (versionName.length < 2) {
      return result;
    }
    // Drops the first character of each side before splitting on dots, e.g. "V1.2.3" against
    // "M-V1.3.0" compares 1.2.3 with 1.3.0: majors tie, minor 2 < 3, so true.
    oldVersion = oldVersion.substring(1);
    newVersion = versionName[1].substring(1);
    String[] oldNumStr = oldVersion.split("\\.");
    String[] newNumStr = newVersion.split("\\.");
    // Versions with a different number of dotted parts are never treated as newer.
    if (oldNumStr.length != newNumStr.length) {
      return result;
    }
    // Parts that don't parse count as 0, and only the first three parts are compared.
    int oldMajor = DataUtil.parseIntOrDefault(oldNumStr[0], 0);
    int newMajor = DataUtil.parseIntOrDefault(newNumStr[0], 0);

    if (oldMajor > newMajor) {
      return false;
    } else if (oldMajor < newMajor) {
      return true;
    } else if (oldNumStr.length > 1) {
      int oldMinor = DataUtil.parseIntOrDefault(oldNumStr[1], 0);
      int newMinor = DataUtil.parseIntOrDefault(newNumStr[1], 0);
      if (oldMinor > newMinor) {
        return false;
      } else if (oldMinor < newMinor) {
        return true;
      } else if (oldNumStr.length > 2) {
        int oldPatch = DataUtil.parseIntOrDefault(oldNumStr[2], 0);
        int newPatch = DataUtil.parseIntOrDefault(newNumStr[2], 0);
        if (oldPatch > newPatch) {
          return false;
        } else if (oldPatch < newPatch) {
          return true;
        }
      }
    }
    return result;
  }
  private static void reserved(){

  }
}
