/*
 * Shows the outcome of the most recent OBD check and a per-subsystem list, and starts a new check.
 * onCreate binds the views, then loadLastResult shows the stored level and time and starts
 * refreshTask. refreshTask reads the check model on a worker thread and posts buildUpdateTask back
 * to the UI thread to fill the list and swap the loading layout for the content. Each row's text
 * and error count come from fillItems, which reads OBDResultDao and ObdCheckManager. A finished
 * check comes back through onActivityResult, which stores the results and refreshes both the
 * header and the rows in place; tapping a row opens OBDSubSysListActivity once stored results
 * exist.
 */
package com.torneren.V3.car.obd;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torneren.V3.car.TornerenBaseActivity;
import com.torneren.V3.car.R;
import com.torneren.V3.car.util.DataUtil;
import com.torneren.V3.car.util.ThreadUtil;
import com.torneren.V3.car.util.TimeUtil;
import com.torneren.V3.car.util.ViewUtil;
import com.torneren.V3.car.util.text.Lists;
import com.torneren.V3.car.model.OBDCheckModel;
import com.torneren.V3.car.model.OBDCheckModel.OBDSubSystemItem;
import com.torneren.V3.car.model.OBDCheckResult;
import com.torneren.V3.car.provider.dao.OBDResultDao;
import com.torneren.V3.car.widget.TornerenHeadView;
import com.torneren.V3.car.widget.TornerenLoadingLayout;
import com.torneren.V3.car.widget.ToastUtils;
import com.meltelin.un.tool.util.CCGlobal;

import java.util.ArrayList;
import java.util.List;

/**
 * OBD检测界面
 */
public class OBDCheckResultActivity extends TornerenBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Request code shared by startCheck and onActivityResult; replies carrying any other request
     * code are ignored.
     */
    public static final int REQUEST_CODE_CHECK = 0x100;
    private TextView resultText;
    private TextView resultTips;
    private TextView timeText;
    private Button checkButton;
    private ImageView resultBg;
    private ListView resultList;
    private TornerenLoadingLayout loadingLayout;
    private View contentLayout;
    private CheckResultAdapter adapter;
    /**
     * Assigned in loadLastResult rather than at declaration; refreshTask, fillItems,
     * onActivityResult and onItemClick all read it, so none of them may run before setupWindow.
     */
    private ObdCheckManager checkManager;
    /**
     * Also created in loadLastResult; every count and per-subsystem query on this screen goes
     * through this one instance.
     */
    private OBDResultDao resultDao;
    /**
     * Runs on a worker thread started in loadLastResult, so the model is fetched off the UI
     * thread and the list update is posted back to it.
     */
    private Runnable refreshTask = new Runnable() {

        @Override
        public void run() {
            OBDCheckModel model = checkManager.getModel();
            // If the manager has no model, nothing is posted, so the loading layout stays visible
            // and the content stays hidden.
            if (model != null) {
                List<OBDSubSystemItem> items = model.getSubsystem();
                runOnUiThread(buildUpdateTask(items));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_obd_check_result);
        setupWindow();
    }

    private void setupWindow() {
        TornerenHeadView headView = ViewUtil.findView(this, R.id.head_view);
        headView.setLeftClickListener(this);
        loadingLayout = ViewUtil.findView(this, R.id.load_layout);
        contentLayout = ViewUtil.findView(this, R.id.obd_content_layout);
        checkButton = ViewUtil.findView(this, R.id.check_start_btn);
        checkButton.setOnClickListener(this);
        resultBg = ViewUtil.findView(this, R.id.check_result_bg);
        // Level 0 is the image state before any result is known; showResult later switches it to 1
        // or 2.
        resultBg.setImageLevel(0);
        resultText = ViewUtil.findView(this, R.id.check_text_result);
        resultTips = ViewUtil.findView(this, R.id.check_result_tips);
        timeText = ViewUtil.findView(this, R.id.check_time);
        resultList = ViewUtil.findView(this, R.id.check_result_list);
        adapter = new CheckResultAdapter(this);
        resultList.setAdapter(adapter);
        resultList.setOnItemClickListener(this);
        resultList.setFocusable(false);
        loadLastResult();
    }

    /**
     * Must run after the views are bound: it creates the DAO and manager that refreshTask and
     * fillItems use, and only then starts the worker thread.
     */
    private void loadLastResult() {
        resultDao = new OBDResultDao(this);
        checkManager = ObdCheckManager.getInstance(this);
        int count = resultDao.countAll();
        // A non-empty result table means an earlier check has finished, so the header shows its
        // saved level and time straight away instead of waiting for the model load.
        if (count > 0) {
            checkButton.setText(R.string.obd_reCheck);
            String time = checkManager.getLastTime();
            int level = checkManager.getLastLevel();
            showResult(level, time);
        }
        ThreadUtil.startThread(refreshTask);
    }

    /**
     * Sets each item's extra text and error count in place. With setData true the list is copied
     * into the adapter, as for the freshly loaded model. With false the adapter is only notified,
     * for when items is already the adapter's own list, as in onActivityResult.
     */
    private void fillItems(List<OBDSubSystemItem> items, boolean setData) {
        int size = items.size();
        for (int index = 0; index < size; index++) {
            OBDSubSystemItem item = items.get(index);
            // A negative id marks the summary row: its text and count come from the manager's
            // saved summary and error count, not from a per-subsystem query.
            if (item.getId() < 0) {
                item.setExtra(checkManager.getSummary());
                item.setError(checkManager.getErrorCount());
                continue;
            }
            // The first stored result for this subsystem decides the row text: error 0 uses the ok
            // template and any other value the error template, both filled with that result's
            // mean. With no stored result the empty text is shown.
            OBDCheckResult result = resultDao.getFirstBySubSystem(item.getId());
            item.setError(resultDao.countErrors(item.getId()));
            if (result != null) {
                if (result.getError() == 0) {
                    item.setExtra(getString(R.string.obd_check_result_ok_item, result.getMean()));
                } else {
                    item.setExtra(getString(R.string.obd_check_result_error_item, result.getMean()));
                }
            } else {
                item.setExtra(getString(R.string.obd_check_item_empty));
            }
        }
        // setItems ignores an empty list, so with no items the adapter keeps whatever rows it
        // already had.
        if (setData) {
            adapter.setItems(items);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_left_button:
                finish();
                break;
            case R.id.check_start_btn:
                // The check starts only while CCGlobal reports the device as connected; otherwise
                // the tap does nothing here.
                boolean connected = CCGlobal.checkDeviceStatus();
                if (connected) {
                    startCheck();
                }
                break;
            default:
                break;
        }
    }

    private void startCheck() {
        Intent startIntent = new Intent(this, OBDCheckingActivity.class);
        startIntent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        startActivityForResult(startIntent, REQUEST_CODE_CHECK);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only replies to REQUEST_CODE_CHECK that carry an Intent are handled. RESULT_OK stores
        // the new run; any other result code that still has data closes this screen.
        if (data != null && requestCode == REQUEST_CODE_CHECK) {
            if (resultCode == RESULT_OK) {
                // A missing errorLevel extra is read as 1, which showResult treats as the fine
                // state.
                int level = data.getIntExtra("errorLevel", 1);
                String code = data.getStringExtra("errorCode");
                ArrayList<OBDCheckResult> result = data.getParcelableArrayListExtra("checkResult");
                // The save time is taken when the result arrives, and the same string is both
                // persisted and shown.
                String saveTime = TimeUtil.formatDateTimeMinutes(System.currentTimeMillis());
                // Results are stored before fillItems runs so that its DAO queries already see the
                // new rows.
                resultDao.addAll(result);
                checkManager.saveLastTime(saveTime);
                checkManager.saveLastLevel(level);
                checkManager.saveErrorCodes(code);
                showResult(level, saveTime);
                // Passing the adapter's own list with setData false updates the existing rows in
                // place and then just notifies the adapter.
                fillItems(adapter.getItems(), false);
            } else {
                finish();
            }
        }
    }

    /**
     * Maps the check level to header text and artwork. Level 1 uses the fine texts with bg1 and
     * image level 1, and level 2 the risk texts with bg2 and image level 2. Level 3 uses the fault
     * texts with that same bg2 and image level 2. Any other level leaves the header as it was,
     * though the time and button text are still updated.
     */
    private void showResult(int level, String time) {
        switch (level) {
            case 1:
                resultText.setText(R.string.obd_check_result_fine);
                resultTips.setText(R.string.obd_check_result_fine_tips);
                resultText.setBackgroundResource(R.mipmap.car_check_text_bg1);
                resultBg.setImageLevel(1);
                break;
            case 2:
                resultText.setText(R.string.obd_check_result_risk);
                resultTips.setText(R.string.obd_check_result_risk_tips);
                resultText.setBackgroundResource(R.mipmap.car_check_text_bg2);
                resultBg.setImageLevel(2);
                break;
            case 3:
                resultText.setText(R.string.obd_check_result_fault);
                resultTips.setText(R.string.obd_check_result_fault_tips);
                resultText.setBackgroundResource(R.mipmap.car_check_text_bg2);
                resultBg.setImageLevel(2);
                break;
            default:
                break;
        }
        timeText.setText(getString(R.string.obd_check_result_time, time));
        // Once any result is on screen the button reads as a re-check.
        checkButton.setText(R.string.obd_reCheck);
    }

    /**
     * Backs the subsystem list with its own list, so code that mutates the list from getItems
     * changes the shown rows and must call notifyDataSetChanged.
     */
    private static class CheckResultAdapter extends BaseAdapter {
        private List<OBDSubSystemItem> items = Lists.newArrayList();
        private Context context;

        public CheckResultAdapter(Context context) {
            this.context = context;
        }

        /**
         * Replaces the contents only when the new list is non-empty; null or empty input is
         * ignored and the old rows remain.
         */
        public void setItems(List<OBDSubSystemItem> items) {
            if (!DataUtil.isListEmpty(items)) {
                this.items.clear();
                this.items.addAll(items);
                notifyDataSetChanged();
            }
        }

        /**
         * Returns the backing list itself, which fillItems relies on when called with setData
         * false.
         */
        public List<OBDSubSystemItem> getItems() {
            return items;
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns null for an out-of-range position, which onItemClick checks before using the
            // item.
            if (!DataUtil.isListEmpty(items) && position >= 0 && position < getCount()) {
                return items.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ResultViewHolder holder;
            // Rows are inflated once and their views cached in a ResultViewHolder set as the tag;
            // recycled rows reuse that holder.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_obd_chck_sub_system, null, false);
                holder = new ResultViewHolder();
                holder.icon = ViewUtil.findView(convertView, R.id.item_icon);
                holder.nameText = ViewUtil.findView(convertView, R.id.item_name);
                holder.resultText = ViewUtil.findView(convertView, R.id.item_result);
                convertView.setTag(holder);
            } else {
                holder = (ResultViewHolder) convertView.getTag();
            }
            bindItem(holder, position);
            return convertView;
        }

        private void bindItem(ResultViewHolder holder, int position) {
            // A position outside the current list leaves the row's previous content unchanged.
            if (holder == null || position < 0 || position >= getCount()) {
                return;
            }
            OBDSubSystemItem item = items.get(position);
            if (item == null) {
                return;
            }
            holder.nameText.setText(item.getName());
            holder.resultText.setText(item.getExtra());
            applyStatusStyle(item, holder.icon, holder.nameText);
        }

        /**
         * Picks the icon set from the id and the look from the error count. Ids 0 to 3 each use
         * their own car_cooling, car_air, car_exhaust or car_idling images; any other id,
         * including the negative summary row, uses the car_errorcode images. A negative count
         * gives the nor icon with a gray name, a positive one warn with yellow, and zero fine with
         * green; for example id 2 with 3 errors shows car_exhaust_warn with a yellow name.
         */
        private void applyStatusStyle(OBDSubSystemItem item, ImageView imageView, TextView name) {
            int sub = item.getId();
            int error = item.getError();
            if (sub < 0 || sub > 3) {
                if (error < 0) {
                    imageView.setBackgroundResource(R.mipmap.car_errorcode_nor);
                    name.setTextColor(context.getResources().getColor(R.color.torneren_text_gray));
                } else if (error > 0) {
                    imageView.setBackgroundResource(R.mipmap.car_errorcode_warn);
                    name.setTextColor(context.getResources().getColor(R.color.torneren_obd_yellow));
                } else {
                    imageView.setBackgroundResource(R.mipmap.car_errorcode_fine);
                    name.setTextColor(context.getResources().getColor(R.color.torneren_obd_green));
                }
            } else if (sub == 0) {
                if (error < 0) {
                    imageView.setBackgroundResource(R.mipmap.car_cooling_nor);
                    name.setTextColor(context.getResources().getColor(R.color.torneren_text_gray));
                } else if (error > 0) {
                    imageView.setBackgroundResource(R.mipmap.car_cooling_warn);
                    name.setTextColor(context.getResources().getColor(R.color.torneren_obd_yellow));
                } else {
                    imageView.setBackgroundResource(R.mipmap.car_cooling_fine);
                    name.setTextColor(context.getResources().getColor(R.color.torneren_obd_green));
                }
            } else if (sub == 1) {
                if (error < 0) {
                    imageView.setBackgroundResource(R.mipmap.car_air_nor);
                    name.setTextColor(context.getResources().getColor(R.color.torneren_text_gray));
                } else if (error > 0) {
                    imageView.setBackgroundResource(R.mipmap.car_air_warn);
                    name.setTextColor(context.getResources().getColor(R.color.torneren_obd_yellow));
                } else {
                    imageView.setBackgroundResource(R.mipmap.car_air_fine);
                    name.setTextColor(context.getResources().getColor(R.color.torneren_obd_green));
                }
            } else if (sub == 2) {
                if (error < 0) {
                    imageView.setBackgroundResource(R.mipmap.car_exhaust_nor);
                    name.setTextColor(context.getResources().getColor(R.color.torneren_text_gray));
                } else if (error > 0) {
                    imageView.setBackgroundResource(R.mipmap.car_exhaust_warn);
                    name.setTextColor(context.getResources().getColor(R.color.torneren_obd_yellow));
                } else {
                    imageView.setBackgroundResource(R.mipmap.car_exhaust_fine);
                    name.setTextColor(context.getResources().getColor(R.color.torneren_obd_green));
                }
            } else if (sub == 3) {
                if (error < 0) {
                    imageView.setBackgroundResource(R.mipmap.car_idling_nor);
                    name.setTextColor(context.getResources().getColor(R.color.torneren_text_gray));
                } else if (error > 0) {
                    imageView.setBackgroundResource(R.mipmap.car_idling_warn);
                    name.setTextColor(context.getResources().getColor(R.color.torneren_obd_yellow));
                } else {
                    imageView.setBackgroundResource(R.mipmap.car_idling_fine);
                    name.setTextColor(context.getResources().getColor(R.color.torneren_obd_green));
                }
            }
        }
    }

    private static class ResultViewHolder {
        public ImageView icon;
        public TextView nameText;
        public TextView resultText;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Without any stored results there are no details to show, so a toast is shown instead of
        // navigating.
        int count = resultDao.countAll();
        if (count <= 0) {
            ToastUtils.showToast(R.string.obd_uncheck_toast, false);
            return;
        }
        // getItemAtPosition goes through the adapter's getItem and may return null.
        OBDSubSystemItem item = (OBDSubSystemItem) parent.getItemAtPosition(position);
        if (item != null) {
            Intent intent = new Intent(this, OBDSubSysListActivity.class);
            intent.putExtra(OBDSubSysListActivity.EXTRA_SYSTEM_INFO, item);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            startActivity(intent);
        }
    }

    /**
     * Builds the UI-thread half of refreshTask: it fills and installs the model's items, then
     * shows the content and makes the loading layout INVISIBLE, so it still keeps its space.
     */
    private Runnable buildUpdateTask(final List<OBDSubSystemItem> items) {
        return new Runnable() {

            @Override
            public void run() {
                fillItems(items, true);
                contentLayout.setVisibility(View.VISIBLE);
                loadingLayout.setVisibility(View.INVISIBLE);
            }
        };
    }
}
