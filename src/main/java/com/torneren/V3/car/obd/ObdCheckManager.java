/*
 * Keeps one shared manager for OBD check data: the subsystem model and the last check's time,
 * level and error codes. getModel builds the model once, from a JSON string in SharedPreferences
 * or else the bundled car_check.conf resource, and prepends a fault-code entry with id -1. On
 * every call it also syncs the model's background texts into OBDInfoAbstractDao when the version
 * changes. The other values are plain preference entries, and getSummary and getErrorCount derive
 * their result from the saved last time and the '|'-separated error code string.
 */
package com.torneren.V3.car.obd;

import android.content.Context;
import android.content.SharedPreferences;

import com.torneren.V3.car.R;
import com.torneren.V3.car.model.OBDCheckModel;
import com.torneren.V3.car.provider.dao.OBDInfoAbstractDao;
import com.torneren.V3.car.util.IoUtils;
import com.torneren.V3.car.util.text.Lists;
import com.torneren.V3.car.util.text.Preconditions;
import com.torneren.V3.car.util.text.Streams;
import com.torneren.V3.car.util.text.Strings;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * OBD 检测数据管理器
 */
public class ObdCheckManager {

	private static ObdCheckManager instance;

	private OBDCheckModel model;
	private Context context;

	private SharedPreferences prefs = null;
	private static final String PREFS_NAME = "torneren_obd_check";
	private static final String KEY_MODEL_VERSION = "obd_check_model_version";
	private static final String KEY_MODEL_DATA = "obd_check_model_data";
	private static final String KEY_LAST_TIME = "obd_check_last_time";
	private static final String KEY_LAST_LEVEL = "obd_cehck_last_level";
	private static final String KEY_ERROR_CODE = "obd_check_error_code";
	private static final String KEY_RISK_COUNT = "obd_check_risk_count";

	private ObdCheckManager(Context ctx) {
		this.context = ctx;
	}

	/**
	 * The first Context passed is kept in the static instance; the contexts of later callers are
	 * ignored.
	 */
	public static ObdCheckManager getInstance(Context ctx) {
		if (instance != null) {
			return instance;
		} else {
			synchronized (ObdCheckManager.class) {
				if (instance == null) {
					instance = new ObdCheckManager(ctx);
				}
			}
			return instance;
		}
	}

	public OBDCheckModel getModel() {
		if (model == null) {
			// Preferences are tried first, and the resource is read only when no stored JSON
			// parses. If both fail, the exception is printed, model stays null, and the next call
			// tries again.
			try {
				model = readModelFromPrefs();
				if (model == null) {
					model = loadModelFromAssets("/assets/car_check.conf");
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (model != null) {
				List<OBDCheckModel.OBDSubSystemItem> subList = model.getSubsystem();
				if (subList == null) {
					subList = Lists.newArrayList();
				}
				// Prepends a subsystem with id -1 named by obd_check_falut, which
				// OBDSubSysListActivity treats as the error-code list. This runs only when the
				// model is built, so later calls don't add the entry again.
				OBDCheckModel.OBDSubSystemItem item = new OBDCheckModel.OBDSubSystemItem();
				item.setId(-1);
				item.setName(context.getString(R.string.obd_check_falut));
				subList.add(0, item);
				model.setSubsystem(subList);
			}
		}

		// Runs on every call, even with a cached model, so the version check below happens each
		// time.
		refreshAbstract(model);

		return model;
	}

	private void refreshAbstract(OBDCheckModel model) {
		if (model != null) {
			OBDInfoAbstractDao dao = new OBDInfoAbstractDao(context);
			String versionStr = getModelVersion();
			// Reloads abstracts when the model has no version, its version differs from the stored
			// one, or the table is empty. Example: stored "1.0" (the default when nothing is
			// saved) and model "1.2" trigger addAll, then "1.2" is saved, so the next call skips
			// the reload.
			if (Strings.isNullOrEmpty(model.getVersion())
					|| !model.getVersion().equals(versionStr)
					|| dao.count(null, null) <= 0) {
				dao.addAll(model.getBackground());
				saveModelVersion(model.getVersion());
			}
		}
	}

	private SharedPreferences getPrefs(Context ctx) {
		if (prefs == null) {
			// Cached after the first access; every read and write goes through this one instance.
			prefs = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		}
		return prefs;
	}

	private void saveModelVersion(String version) {
		SharedPreferences.Editor editor = getPrefs(context).edit();
		editor.putString(KEY_MODEL_VERSION, version);
		// commit writes synchronously, so the value is persisted before the method returns.
		editor.commit();
	}

	public String getModelVersion() {
		return getPrefs(context).getString(KEY_MODEL_VERSION, "1.0");
	}

	private void saveModelData(String data) {
		SharedPreferences.Editor editor = getPrefs(context).edit();
		editor.putString(KEY_MODEL_DATA, data);
		editor.commit();
	}

	private OBDCheckModel readModelFromPrefs() throws JSONException {
		// Parse failures are printed and yield null, which makes getModel fall back to the
		// resource.
		String data = getPrefs(context).getString(KEY_MODEL_DATA, "");
		if (!Strings.isNullOrEmpty(data)) {
			try {
				return JSONObject.parseObject(data,
						OBDCheckModel.class);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		return null;
	}

	public void saveLastTime(String lastTime) {
		SharedPreferences.Editor editor = getPrefs(context).edit();
		editor.putString(KEY_LAST_TIME, lastTime);
		editor.commit();
	}

	public String getLastTime() {
		return getPrefs(context).getString(KEY_LAST_TIME, "");
	}

	public void saveLastLevel(int level) {
		SharedPreferences.Editor editor = getPrefs(context).edit();
		editor.putInt(KEY_LAST_LEVEL, level);
		editor.commit();
	}

	public int getLastLevel() {
		return getPrefs(context).getInt(KEY_LAST_LEVEL, 1);
	}

	public String getErrorCodes() {
		return getPrefs(context).getString(KEY_ERROR_CODE, "");
	}

	public void saveErrorCodes(String codes) {
		// Null or empty input leaves the saved codes untouched, while the literal "NULL" clears
		// them to an empty string.
		if (!Strings.isNullOrEmpty(codes)) {
			SharedPreferences.Editor editor = getPrefs(context).edit();
			if (!"NULL".equals(codes)) {
				editor.putString(KEY_ERROR_CODE, codes);
			} else {
				editor.putString(KEY_ERROR_CODE, "");
			}
			editor.commit();
		}
	}

	public String getSummary() {
		String content;
		if (Strings.isNullOrEmpty(getLastTime())) {
			content = context.getString(R.string.obd_check_item_empty);
		} else {
			int count = getErrorCount();
			if (count <= 0) {
				content = context.getString(R.string.obd_check_error_count_empty);
			} else {
				content = context.getString(R.string.obd_check_error_count,
						count);
			}
		}
		return content;
	}

	public int getErrorCount() {
		int count = 0;
		// Codes count only once a last check time is saved. "A|B|C" gives 3, and because split
		// drops trailing empty strings, "A|B|" gives 2.
		if (!Strings.isNullOrEmpty(getLastTime())) {
			String errorCode = getErrorCodes();
			if (!Strings.isNullOrEmpty(errorCode)) {
				count = errorCode.split("\\|").length;
			}
		}
		return count;
	}

	private OBDCheckModel loadModelFromAssets(String path) throws IOException {
		// Resolved through the class loader as an absolute resource path, not through
		// AssetManager; checkNotNull guards the stream before reading.
		InputStream in = ObdCheckManager.class.getResourceAsStream(path);
		Preconditions.checkNotNull(in);
		try {
			String data = IoUtils.readString(in);
			return JSONObject.parseObject(data,
					OBDCheckModel.class);
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			// Streams.close runs whether parsing succeeds or fails.
			Streams.close(in, true);
		}
		return null;
	}

	public void clearAll() {
		// Drops the cached model and every preference, including the stored version, so the next
		// getModel rebuilds the model and rechecks the abstracts against the default version
		// "1.0".
		model = null;
		SharedPreferences.Editor editor = getPrefs(context).edit();
		editor.clear();
		editor.commit();
	}

}
