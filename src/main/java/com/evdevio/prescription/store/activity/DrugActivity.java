/*
 * Lets a user find drugs by keyword, barcode scan or saved search history, set a count for each
 * drug, and return the chosen drugs to the calling screen under result code 33. Searches go
 * through PreFillPresenter, which takes its query from DrugInteractCallBack.getDrugParams and
 * hands each page back to onDrugResult. Result rows build up in the shared datas list that
 * DrugAdapter shows. The adapter's drugList holds the selected drugs and, together with drugTotal,
 * drives the badge and the bottom bar. Each add passes through forbidden, which checks the
 * patient's sex, age and ID card from the launch intent, and conflicts between drugs. A cart
 * screen (request 44), a scanner (55) and a health-record screen (76) report back through
 * onActivityResult.
 */
package com.evdevio.prescription.store.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.evdevio.prescription.store.R;
import com.evdevio.prescription.store.interact.MyInteract;
import com.evdevio.prescription.store.model.DrugModel;
import com.evdevio.prescription.store.model.DrugShoppingModel;
import com.evdevio.prescription.store.presenter.PreFillPresenter;
import com.evdevio.prescription.store.widget.DescriptionDialog;
import com.evdevio.prescription.store.widget.OnLoadMoreListener;
import com.library.base.BaseActivity;
import com.library.ioc.annot.BindView;
import com.library.utils.CacheUtil;
import com.library.utils.JsonUtil;
import com.library.utils.ResourceUtil;
import com.library.utils.StringUtil;
import com.library.utils.ToastUtil;
import com.library.view.AmountView;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import q.rorbin.badgeview.QBadgeView;

/**
 * 药品
 */
public class DrugActivity extends BaseActivity {

    @BindView(R.id.drug_search_btn)
    private ImageButton drugSearchBtn;
    @BindView(R.id.drug_search)
    private AppCompatEditText drugSearch;
    @BindView(R.id.drug_scan)
    private ImageView drugScan;
    @BindView(R.id.drug_Recycler)
    private RecyclerView recyclerView;
    @BindView(R.id.drug_history_headview_del)
    private TextView clearHistory;
    @BindView(R.id.drug_head_back)
    private ImageButton back;
    @BindView(R.id.drug_head_title)
    private TextView title;
    /**
     * Cart icon. It switches between box_black and box_color, and badgeView is attached to it to
     * show drugTotal.
     */
    @BindView(R.id.drug_bottom_box)
    private ImageView box;
    @BindView(R.id.symptom_bottom_detail)
    private TextView bottomDetail;
    @BindView(R.id.symptom_bottom_title)
    private TextView bottomTitle;
    /**
     * Confirm button. It is enabled with a blue background only while at least one unit is
     * selected, and is grey and disabled otherwise.
     */
    @BindView(R.id.symptom_bottom_select)
    private Button bottomSelect;
    @BindView(R.id.drug_des)
    private TextView des;
    /**
     * Header and list of saved search keywords, shown in place of recyclerView when cached
     * keywords exist.
     */
    @BindView(R.id.drug_history_layout)
    private LinearLayout historyLayout;
    @BindView(R.id.drug_selected_layout)
    private LinearLayout selectedLayout;
    @BindView(R.id.drug_history_Recycler)
    private RecyclerView recyclerViewHistory;
    @BindView(R.id.drug_head_addDrug)
    private LinearLayout addDrugLayout;

    /**
     * Badge on the cart icon. It shows units (drugTotal), not the number of kinds.
     */
    private QBadgeView badgeView;

    /**
     * Reused request map. It is cleared and refilled on every getDrugParams call, so keys from an
     * earlier request never carry over.
     */
    private final Map<String, Object> params = new HashMap<>();
    private DrugAdapter adapter;
    /**
     * Rows shown by DrugAdapter. The adapter holds this same list instance, so clearing or
     * appending here changes what it shows once it is notified.
     */
    private final List<DrugModel.DrugsBean> datas = new ArrayList<>();
    /**
     * In-memory copy of the search history. It is saved as a JSON string array under the
     * "drugKeywords" cache key.
     */
    private final List<String> keywords = new ArrayList<>();

    /**
     * Built in onCreateView. initListener registers whatever this field holds as the scroll
     * listener, so paging depends on it being set first.
     */
    private RecyclerViewOnLoading loadingListener = null;

    private PreFillPresenter presenter;

    /**
     * Zero-based page index sent with each query. A new search resets it to 0, and the load-more
     * listener increases it by one.
     */
    private int page = 0;
    /**
     * Sum of units over all selected drugs, changed by one for each stepper tap. It differs from
     * drugList.size(), which counts kinds: two boxes of one drug give total 2 and one kind.
     */
    private int drugTotal = 0;
    /**
     * When true, the next onDrugResult replaces datas instead of appending to it. It is static, so
     * every instance of this activity shares it.
     */
    private static boolean searchFlg; //是否去查询

    /**
     * Set from a scan result. It takes the place of the keyword in getDrugParams and is cleared
     * after one request.
     */
    private String barcode = null;
    /**
     * Last page returned by the presenter. forbidden reads its trunkNames for the conflict check.
     */
    private DrugModel drugModel;
    /**
     * Selection as handed to and from the cart screen and the caller. It pairs the selected drug
     * list with drugTotal.
     */
    private DrugShoppingModel drugShoppingModel; //分装药品类
    private DrugHistroyAdapter histroyAdapter;
    /**
     * Set when the cart answers "clear". getSelect then returns no drugJson on its path without an
     * adapter.
     */
    private boolean clearFlg = false;

    //用户数据
    private boolean forbiddenIgnore = false; //忽略禁忌
    /**
     * Defaults to true and is replaced by the intent's "ignoreIdCard" extra. Only when it is false
     * does forbidden require an ID card for restricted drugs.
     */
    private boolean ignoreIdCard = true; //是否忽略特殊药品身份证检测
    /**
     * 1 when the intent's sex is 男 and 0 otherwise. Like the other patient fields below, it is
     * filled only when forbiddenIgnore is false.
     */
    private Integer sex;
    private Integer age;
    private String idCard;
    private String memberName;
    private String memberPhone;
    /**
     * Health record id from the intent (0 when absent). A value above 0 lets forbidden offer the
     * record screen.
     */
    private Long healthId;


    @Override
    public int initContentView() {
        return R.layout.drug_layout;
    }

    @Override
    public void initListener() {
        back.setOnClickListener(this);
        bottomSelect.setOnClickListener(this);
        drugSearchBtn.setOnClickListener(this);
        des.setOnClickListener(this);
        selectedLayout.setOnClickListener(this);
        clearHistory.setOnClickListener(this);
        addDrugLayout.setOnClickListener(this);
        // Paging works only if loadingListener was already created in onCreateView when this line
        // runs.
        recyclerView.addOnScrollListener(loadingListener);
        //自定义文本变化监听器
        drugSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Emptying the search box brings back the keyword history in place of the last
                // results.
                if (TextUtils.isEmpty(s.toString())) {
                    getHistorySearchDrug();
                }
            }
        });
        // Request code 55 marks the scanner, whose "barcode" extra onActivityResult reads.
        drugScan.setOnClickListener(view -> {
            Intent intent = new Intent(this, QRActivity.class);
            startActivityForResult(intent, 55);
        });
    }

    @Override
    public void onCreateView(Bundle savedInstanceState) {
        title.setText("选择药品");
        loadingListener = new RecyclerViewOnLoading();
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        //初始化加载数据
        presenter = new PreFillPresenter(new DrugInteractCallBack());
        badgeView = new QBadgeView(this);
        badgeView.bindTarget(box);
        badgeView.setBadgeNumber(0);
        // Restores patient data and any earlier selection first. That step may create the adapter
        // before any search, which the later null checks on adapter rely on.
        getHistorySelectDrug();
        getHistorySearchDrug();
    }

    @Override
    public void onNoDoubleClick(View v) {
        switch (v.getId()) {
            case R.id.drug_head_back:
                // Back in the header does what the confirm button does: it returns the selection
                // to the caller.
                getSelect();
                break;
            case R.id.drug_head_addDrug:
                startActivity(new Intent(this, DrugApplyActivity.class));
                break;
            case R.id.symptom_bottom_select:
                getSelect();
                break;
            // Copies the live selection into drugShoppingModel and opens the cart with it as JSON.
            // The cart answers under request code 44. With nothing selected, any earlier
            // drugShoppingModel is sent as it was.
            case R.id.drug_selected_layout:
                if (adapter != null) {
                    List<DrugModel.DrugsBean> drugList = adapter.getDrugList();
                    if (drugList.size() > 0) {
                        DrugModel drugModel = new DrugModel();
                        drugModel.setDrugs(drugList);
                        if (drugShoppingModel == null) {
                            drugShoppingModel = new DrugShoppingModel();
                        }
                        drugShoppingModel.setDrug(drugModel);
                        drugShoppingModel.setDrugTotal(drugTotal);
                    }
                }
                Intent intent = new Intent(this, DrugShoppingActivity.class);
                if (drugShoppingModel != null) {
                    intent.putExtra("drugShopping", JsonUtil.object2String(drugShoppingModel));
                }
                startActivityForResult(intent, 44);
                overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                break;
            case R.id.drug_search_btn:
                // A search with an empty box does nothing. Otherwise it fetches page 0 with
                // searchFlg set, so the results replace the list, and clearFlg is reset because a
                // new selection round begins.
                if (!TextUtils.isEmpty(drugSearch.getText().toString())) {
                    clearFlg = false;
                    searchFlg = true;
                    page = 0;
                    presenter.getDrug();
                }
                break;
            case R.id.drug_des:
                if (!isFinishing()) {
                    DescriptionDialog dialog = new DescriptionDialog(this);
                    dialog.show();
                }
                break;
            case R.id.drug_history_headview_del:
                // Clearing the history empties the in-memory list, the history adapter and the
                // cached "drugKeywords" entry, then hides the history block.
                new AlertDialog.Builder(this).setTitle("提示")
                        .setMessage("您确定要清除历史记录吗?")
                        .setNegativeButton("确定", (dialog, which) -> {
                            keywords.clear();
                            histroyAdapter.setDatas(keywords);
                            CacheUtil.clearSp(this, "drugKeywords");
                            historyLayout.setVisibility(View.GONE);
                            dialog.dismiss();
                        }).setNeutralButton("取消", ((dialog, which) -> dialog.dismiss())).show();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.onDestroy();
    }

    @Override
    public void onViewSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onBackPressed() {
        // System back does not simply close the screen. It goes through getSelect, so with more
        // than five kinds selected the screen stays open.
        getSelect();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cart result. "clear" wipes every selection and resets the bottom bar. "back" reloads the
        // cart's model and then rebuilds the bar and the row counts from it.
        if (requestCode == 44 && data != null) {
            //选择购物车回传
            String action = data.getStringExtra("action");
            if ("clear".equals(action)) {
                //清空
                clearFlg = true;
                drugTotal = 0;
                drugShoppingModel = null;
                // datas is cleared too, so the visible results disappear along with their counts,
                // and adapter.clearDrugList empties the selection list in place.
                datas.clear();
                if (adapter != null) {
                    adapter.clearDrugList();
                    adapter.setData(datas);
                }
                box.setImageResource(R.drawable.box_black);
                badgeView.setBadgeNumber(0);
                bottomTitle.setText(
                        Html.fromHtml("<font size='2' color='#BDBDBD'>尚未选择药品</font>"));
                bottomDetail.setVisibility(View.GONE);
                bottomSelect.setBackground(ResourceUtil.getDrawable(mContext, R.drawable.btn_rounded_rectangle_gray_shape));
                bottomSelect.setEnabled(false);
            } else if ("back".equals(action)) {
                //返回
                String shoppingData = data.getStringExtra("shoppingData");
                // Only a non-null parse result changes the screen, and drugTotal is taken from the
                // cart rather than recounted here.
                drugShoppingModel = JsonUtil.string2Obj(shoppingData, DrugShoppingModel.class);
                if (drugShoppingModel != null) {
                    drugTotal = drugShoppingModel.getDrugTotal();
                    List<DrugModel.DrugsBean> drugList = drugShoppingModel.getDrug().getDrugs();
                    // An empty drug list from the cart sets the same empty state as "clear", but
                    // keeps the rows in datas.
                    if (drugList.size() == 0) {
                        box.setImageResource(R.drawable.box_black);
                        badgeView.setBadgeNumber(0);
                        bottomTitle.setText(
                                Html.fromHtml("<font size='2' color='#BDBDBD'>尚未选择药品</font>"));
                        bottomDetail.setVisibility(View.GONE);
                        bottomSelect.setBackground(ResourceUtil.getDrawable(mContext, R.drawable.btn_rounded_rectangle_gray_shape));
                        bottomSelect.setEnabled(false);
                    } else {
                        box.setImageResource(R.drawable.box_color);
                        badgeView.setBadgeNumber(drugTotal);
                        bottomTitle.setText(
                                Html.fromHtml("<font size='2' color='#000000'>已选择</font><font color='#FF6A36'>" + drugList.size() + "</font><font size='2' color='#000000'>种药品</font>"));
                        bottomDetail.setVisibility(View.VISIBLE);
                        bottomDetail.setText(Html.fromHtml("<font size='1' color='#CCCCCC'>共" + drugTotal + "件</font>"));
                        bottomSelect.setEnabled(true);
                        bottomSelect.setBackground(ResourceUtil.getDrawable(mContext, R.drawable.blue_btn_rounded_rectangle_shape));
                    }
                    //选中回传相应数据
                    if (drugList.size() == 0) {
                        //没有选中
                        for (DrugModel.DrugsBean bean : datas) {
                            bean.setNum(0);
                        }
                    } else {
                        // Counts are matched by id only here. Every row starts again at 0, so a
                        // drug taken out in the cart shows no count.
                        for (DrugModel.DrugsBean mBean : datas) {
                            mBean.setNum(0);
                        }
                        for (DrugModel.DrugsBean bean : drugList) {
                            // With one drug in the cart, each row either takes that drug's count
                            // or is set to 0. With several, only rows that match a cart drug are
                            // updated, on top of the reset above.
                            if (drugList.size() == 1) {
                                for (DrugModel.DrugsBean mBean : datas) {
                                    if (bean.getId() == mBean.getId()) {
                                        mBean.setNum(bean.getNum());
                                    } else {
                                        mBean.setNum(0);
                                    }
                                }
                            } else {
                                for (DrugModel.DrugsBean mBean : datas) {
                                    if (bean.getId() == mBean.getId()) {
                                        mBean.setNum(bean.getNum());
                                    }
                                }
                            }
                        }
                    }
                    if (adapter != null) {
                        // The cart's list becomes the adapter's selection list, so later stepper
                        // taps add to and remove from that same list.
                        adapter.setDrugList(drugList);
                        adapter.setData(datas);
                    }
                }
            }
        } else if (requestCode == 55 && data != null) {
            Bundle extras = data.getExtras();
            if (extras != null) {
                barcode = extras.getString("barcode");
                if (!StringUtil.isEmpty(barcode)) {
                    // A scan starts again at page 0 with datas emptied at once. getDrugParams then
                    // sends the barcode instead of the typed keyword.
                    page = 0;
                    datas.clear();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    presenter.getDrug();
                } else {
                    // An empty or missing barcode only shows a toast and sends no request.
                    ToastUtil.showToastShort(mContext, "未识别出条码");
                }
            }
        } else if (requestCode == 76 && data != null) {
            // The health-record screen opened from forbidden returns the ID card here. The next
            // add of a restricted drug then passes the ID check.
            Bundle extras = data.getExtras();
            if (extras != null) {
                idCard = extras.getString("memberIdCard");
            }
        }
    }

    //获取上次选中的药品并初始化加载到界面上
    private void getHistorySelectDrug() {
        // Reads the patient fields and the earlier selection from the launch intent. This must run
        // before any add, because forbidden uses these fields.
        Intent intent = getIntent();
        if (intent != null) {
            this.forbiddenIgnore = intent.getBooleanExtra("forbiddenIgnore", false);
            // With checks on, the intent must carry "sex" and a numeric "age", because the first
            // is dereferenced and the second goes through Integer.parseInt.
            if (!this.forbiddenIgnore) {
                this.sex = intent.getStringExtra("sex").equals("男") ? 1 : 0;
                this.age = Integer.parseInt(intent.getStringExtra("age"));
                this.idCard = intent.getStringExtra("idCard");
                this.healthId = intent.getLongExtra("healthId", 0);
                this.memberName = intent.getStringExtra("memberName");
                this.memberPhone = intent.getStringExtra("memberPhone");
            }
            // Read in both modes. When the extra is absent, the ID-card check stays off.
            this.ignoreIdCard = intent.getBooleanExtra("ignoreIdCard", true);

            String selectedDrug = intent.getStringExtra("selectedDrug");
            if (!StringUtil.isEmpty(selectedDrug)) {
                drugShoppingModel = JsonUtil.string2Obj(selectedDrug, DrugShoppingModel.class);
            }
            // A restored selection fills the badge and bottom bar and builds the adapter over the
            // still-empty datas. Confirming straight away therefore returns the same drugs.
            if (drugShoppingModel != null) {
                box.setImageResource(R.drawable.box_color);
                badgeView.setBadgeNumber(drugShoppingModel.getDrugTotal());
                bottomTitle.setText(
                        Html.fromHtml("<font size='2' color='#000000'>已选择</font><font color='#FF6A36'>" + drugShoppingModel.getDrug().getDrugs().size() + "</font><font size='2' color='#000000'>种药品</font>"));
                bottomDetail.setVisibility(View.VISIBLE);
                bottomDetail.setText(Html.fromHtml("<font size='1' color='#CCCCCC'>共" + drugShoppingModel.getDrugTotal() + "件</font>"));
                bottomSelect.setEnabled(true);
                bottomSelect.setBackground(ResourceUtil.getDrawable(mContext, R.drawable.blue_btn_rounded_rectangle_shape));

                // Set so that the first search replaces datas and copies the restored counts onto
                // matching rows in onDrugResult.
                searchFlg = true;
                drugTotal = drugShoppingModel.getDrugTotal();

                adapter = new DrugAdapter(this, datas);
                adapter.setDrugList(drugShoppingModel.getDrug().getDrugs());
                recyclerView.setAdapter(adapter);
            }
        }
    }

    //获取历史记录中的搜索药品
    private void getHistorySearchDrug() {
        // Reads the saved keywords. When none are cached, or the list is empty, the screen is left
        // as it is.
        String keywordCache = CacheUtil.getSp(this, "drugKeywords");
        if (!TextUtils.isEmpty(keywordCache)) {
            List<String> cacheList = JsonUtil.formJson(keywordCache, new TypeToken<List<String>>() {
            });
            if (cacheList != null && cacheList.size() > 0) {
                keywords.clear();
                keywords.addAll(cacheList);
                // History takes the place of the results list whenever cached keywords exist.
                recyclerView.setVisibility(View.GONE);
                historyLayout.setVisibility(View.VISIBLE);
                recyclerViewHistory.setVisibility(View.VISIBLE);
                recyclerViewHistory.setLayoutManager(new LinearLayoutManager(this));
                recyclerViewHistory.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
                if (histroyAdapter == null) {
                    histroyAdapter = new DrugHistroyAdapter(this, keywords);
                } else {
                    histroyAdapter.setDatas(keywords);
                }
                recyclerViewHistory.setAdapter(new DrugHistroyAdapter(this, keywords));
            }
        }
    }

    /**
     * 获取已选中的数据
     */
    private void getSelect() {
        // This is the DrugAdapter once a search or restore has set one, and null before that.
        DrugAdapter adapter = (DrugAdapter) recyclerView.getAdapter();
        if (adapter != null) {
            List<DrugModel.DrugsBean> drugList = adapter.getDrugList();
            // More than five kinds blocks leaving the screen. This holds even though
            // forbiddenIgnore lifts the five-kind cap while adding, so a selection of six made
            // there must be trimmed first.
            if (drugList.size() > 5) {
                ToastUtil.showToastShort(mContext, "最多选择5种药品");
            } else {
                // Returns drugJson, a serialized DrugShoppingModel holding the live list and
                // drugTotal, under result code 33.
                if (drugList.size() > 0) {
                    DrugModel drugModel = new DrugModel();
                    drugModel.setDrugs(drugList);
                    if (drugShoppingModel == null) {
                        drugShoppingModel = new DrugShoppingModel();
                    }
                    drugShoppingModel.setDrug(drugModel);
                    drugShoppingModel.setDrugTotal(drugTotal);
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("drugJson", JsonUtil.object2String(drugShoppingModel));
                    intent.putExtras(bundle);
                    setResult(33, intent);
                    finish();
                } else {
                    // An empty selection still finishes with code 33, but the Intent carries no
                    // extras.
                    setResult(33, new Intent());
                    finish();
                }
            }
        } else {
            // Without an adapter, only a model restored from the intent or from a cart "back" can
            // exist. clearFlg keeps it out of the result after a cart "clear".
            if (drugShoppingModel != null) {
                Intent intent = new Intent();
                if (!clearFlg) {
                    Bundle bundle = new Bundle();
                    bundle.putString("drugJson", JsonUtil.object2String(drugShoppingModel));
                    intent.putExtras(bundle);
                }
                setResult(33, intent);
                finish();
            } else {
                setResult(33, new Intent());
                finish();
            }
        }
    }

    /**
     * Load-more from scrolling. It clears searchFlg so that the next page is appended to datas
     * rather than replacing it.
     */
    private class RecyclerViewOnLoading extends OnLoadMoreListener {
        @Override
        protected void onLoading(int countItem, int lastItem) {
            searchFlg = false;
            page++;
            presenter.getDrug();
        }
    }

    /**
     * Draws each row of data with an AmountView stepper. It keeps drugList, the selected drugs,
     * apart from the rows, and each row's count is stored in its DrugsBean num.
     */
    private class DrugAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final Context ctx;
        private List<DrugModel.DrugsBean> data;
        /**
         * Selected drugs in the order they were first added, each present once. It is matched by
         * id and name through isExist and removeDrug.
         */
        private List<DrugModel.DrugsBean> drugList = new ArrayList<>();

        DrugAdapter(Context ctx, List<DrugModel.DrugsBean> data) {
            this.ctx = ctx;
            this.data = data;
        }

        public void setData(List<DrugModel.DrugsBean> data) {
            this.data = data;
            notifyDataSetChanged();
        }

        public List<DrugModel.DrugsBean> getDrugList() {
            return drugList;
        }

        public void setDrugList(List<DrugModel.DrugsBean> drugList) {
            this.drugList = drugList;
        }

        /**
         * Empties the list in place, so any other holder of the same list instance, such as a
         * restored model, sees it empty as well.
         */
        public void clearDrugList() {
            if (drugList != null) {
                drugList.clear();
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(ctx).inflate(R.layout.drug_item_layout, parent, false);
            return new DrugHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            bindDrugItem(holder, position);
        }

        @Override
        public int getItemCount() {
            return data.size();
        }

        private void bindDrugItem(@NonNull RecyclerView.ViewHolder holder, final int position) {
            DrugHolder drugHolder = (DrugHolder) holder;
            // Bound straight from data, which is the activity's datas unless setData swapped it.
            final DrugModel.DrugsBean bean = data.get(position);
            final Long id = bean.getId();
            final String name = bean.getName();
            String spec = bean.getSpec();
            String unit = bean.getUnit();
            String factory = bean.getFactory();
            int num = bean.getNum();
            drugHolder.name.setText(name);
            drugHolder.spec.setText(String.format("%s/%s", spec, unit));
            drugHolder.factory.setText(factory);
            // Species 1 and type "2" both show a line with the drug's purchase cap. All other rows
            // hide the line.
            if (bean.getSpecies() == 1) {
                drugHolder.species.setVisibility(View.VISIBLE);
                drugHolder.species.setText("此药品为特殊药品限购" + bean.getMaxAmount() + "件");
            } else {
                if (bean.getType() != null && "2".equals(bean.getType())) {
                    drugHolder.species.setVisibility(View.VISIBLE);
                    drugHolder.species.setText("此药品为感冒发烧类药品限购" + bean.getMaxAmount() + "件");
                } else {
                    drugHolder.species.setVisibility(View.GONE);
                }
            }
            // With checks off, the stepper allows up to 99999. Otherwise it stops at the drug's
            // maxAmount.
            drugHolder.numView.setMaxCount(DrugActivity.this.forbiddenIgnore ? 99999 : bean.getMaxAmount());
            drugHolder.numView.setCurCount(num);
            // The listener is set again on each bind and captures this row's bean and holder.
            // amount is stored as the bean's new count.
            drugHolder.numView.setOnAmountChangeListener((action, amount) -> {
                switch (action) {
                    case CUT:
                        drugTotal--;
                        break;
                    case ADD:
                        if (!DrugActivity.this.forbiddenIgnore) {
                            // A refused add resets this row's stepper to 0 and returns before
                            // drugTotal, the bean's count or drugList change.
                            if (forbidden(bean)) {
                                drugTotal++;
                            } else {
                                drugHolder.numView.setCurCount(0);
                                return;
                            }
                        } else {
                            drugTotal++;
                        }
                        break;
                    default:
                }
                bean.setNum(amount);
                // A total at or below zero means nothing is selected. It is clamped to 0, the bar
                // is reset and drugList is emptied entirely.
                if (drugTotal <= 0) {
                    drugTotal = 0;
                    box.setImageResource(R.drawable.box_black);
                    badgeView.setBadgeNumber(0);
                    bottomTitle.setText(
                            Html.fromHtml("<font size='2' color='#BDBDBD'>尚未选择药品</font>"));
                    bottomDetail.setVisibility(View.GONE);
                    bottomSelect.setBackground(ResourceUtil.getDrawable(mContext, R.drawable.btn_rounded_rectangle_gray_shape));
                    bottomSelect.setEnabled(false);
                    //此为选择药品时清数据,清掉全部数据
                    drugList.clear();
                } else {
                    // A drug leaves drugList only when a CUT brings its count to 0, and joins on
                    // an ADD while absent. Example: with two kinds selected, a first tap on a new
                    // drug gives count 1, three kinds and drugTotal one higher.
                    if (action == AmountView.Action.CUT && isExist(id, name, drugList) && amount == 0) {
                        removeDrug(id, name, drugList);
                    } else if (action == AmountView.Action.ADD && !isExist(id, name, drugList)) {
                        if (!DrugActivity.this.forbiddenIgnore) {
                            // The five-kind cap applies only when forbiddenIgnore is false. The
                            // rejected unit is taken back off drugTotal and the drug's count.
                            if (drugList.size() >= 5) {
                                drugHolder.numView.setCurCount(0);
                                bean.setNum(0);
                                ToastUtil.showToastShort(mContext, "最多选择5种药品");
                                drugTotal--;
                            } else {
                                drugList.add(bean);
                            }
                        } else {
                            drugList.add(bean);
                        }
                    }
                    // Any non-zero total shows the coloured box, the badge with drugTotal, and the
                    // counts of kinds and units.
                    box.setImageResource(R.drawable.box_color);
                    badgeView.setBadgeNumber(drugTotal);
                    bottomTitle.setText(
                            Html.fromHtml("<font size='2' color='#000000'>已选择</font><font color='#FF6A36'>" + drugList.size() + "</font><font size='2' color='#000000'>种药品</font>"));
                    bottomDetail.setVisibility(View.VISIBLE);
                    bottomDetail.setText(Html.fromHtml("<font size='1' color='#CCCCCC'>共" + drugTotal + "件</font>"));
                    bottomSelect.setEnabled(true);
                    bottomSelect.setBackground(ResourceUtil.getDrawable(mContext, R.drawable.blue_btn_rounded_rectangle_shape));
                }
            });
        }

        /**
         * Holds the row's views, looked up once for each inflated row.
         */
        private class DrugHolder extends RecyclerView.ViewHolder {
            private final TextView name;
            private final TextView spec;
            private final TextView factory;
            private final AmountView numView;
            private final TextView species;


            DrugHolder(@NonNull View v) {
                super(v);
                name = v.findViewById(R.id.drug_item_tv);
                spec = v.findViewById(R.id.drug_item_spec);
                factory = v.findViewById(R.id.drug_item_factory);
                numView = v.findViewById(R.id.drug_item_num);
                species = v.findViewById(R.id.drug_item_species);
            }
        }

        /**
         * Removes the first entry whose id and name both match, then stops.
         */
        private void removeDrug(Long id, String name, List<DrugModel.DrugsBean> list) {
            for (Iterator<DrugModel.DrugsBean> it = list.iterator(); it.hasNext(); ) {
                DrugModel.DrugsBean bean = it.next();
                if (id.equals(bean.getId())) {
                    if (name.equals(bean.getName())) {
                        it.remove();
                        break;
                    }
                }
            }
        }

        /**
         * Uses the same id-and-name match as removeDrug, so a drug enters drugList only once.
         */
        private boolean isExist(Long id, String name, List<DrugModel.DrugsBean> list) {
            for (DrugModel.DrugsBean bean : list) {
                if (id.equals(bean.getId())) {
                    if (name.equals(bean.getName())) {
                        return true;
                    }
                }
            }
            return false;
        }

        /**
         * Runs its checks in order, and the first that fails shows a message and returns false.
         * The order is: ID card, sex, age range, same trunk name, injection type, then conflicts
         * listed for the drug's trunk on the last result page.
         */
        private boolean forbidden(DrugModel.DrugsBean bean) {
            String sexLimit = bean.getSexLimit();
            int ageStart = bean.getAgeLimitStart();
            int ageEnd = bean.getAgeLimitEnd();
            long selectedTrunkName = bean.getTrunkNameId();
            int species = bean.getSpecies();
            String type = bean.getType();
            //特殊药品或感冒发烧类药品并且没有身份证，提示完善身份证
            if ((species == 1 || "2".equals(type)) && TextUtils.isEmpty(DrugActivity.this.idCard) && !DrugActivity.this.ignoreIdCard) {
                String message = "根据《处方管理办法》规定，特殊药品须填写患者身份证信息";
                if ("2".equals(type)) {
                    message = "疫情期间，感冒发烧类药品必须填写患者身份证信息(通过企业设置)";
                }
                // With a health record id, the dialog offers HealthRecordsSupplyActivity under
                // request 76. Without one, the whole screen closes after the toast.
                if (DrugActivity.this.healthId > 0) {
                    new AlertDialog.Builder(DrugActivity.this.mContext).setTitle("提示").setMessage(message).setNegativeButton("完善信息", (dialog, which) -> {
                        Bundle params = new Bundle();
                        params.putLong("healthId", DrugActivity.this.healthId);
                        params.putString("memberName", DrugActivity.this.memberName);
                        params.putString("memberPhone", DrugActivity.this.memberPhone);
                        DrugActivity.this.toActivityForResult(HealthRecordsSupplyActivity.class, params, 76);
                    }).setNeutralButton("取消", null).show();
                } else {
                    ToastUtil.showToastShort(DrugActivity.this.mContext, message);
                    finish();
                }
                return false;
            }

            //3、 无性别限制； 0、 禁止男性使用；1、 禁止女性使用
            if (!"3".equals(sexLimit)) {
                if ("0".equals(sexLimit) && 1 == DrugActivity.this.sex) {
                    ToastUtil.showToastShort(DrugActivity.this.mContext, "该药品禁止男性使用");
                    return false;
                }
                if ("1".equals(sexLimit) && 0 == DrugActivity.this.sex) {
                    ToastUtil.showToastShort(DrugActivity.this.mContext, "该药品禁止女性使用");
                    return false;
                }
            }

            //年龄限制
            if (DrugActivity.this.age < ageStart) {
                ToastUtil.showToastShort(DrugActivity.this.mContext, "该药品禁止" + ageStart + "以下使用");
                return false;
            }
            if (DrugActivity.this.age > ageEnd) {
                ToastUtil.showToastShort(DrugActivity.this.mContext, "该药品禁止" + ageEnd + "以上使用");
                return false;
            }

            //药品同一商品名称限制开放购买
            for (DrugModel.DrugsBean temp : drugList) {
                long aTrunkName = temp.getTrunkNameId();
                if (aTrunkName == selectedTrunkName) {
                    if (bean.getId() != temp.getId()) {
                        ToastUtil.showToastShort(DrugActivity.this.mContext, "该药品与已选【" + temp.getName() + "】药品同类");
                        return false;
                    }
                }
            }

            //去注射液开放购买
            if ("1".equals(bean.getType())) {
                ToastUtil.showToastShort(DrugActivity.this.mContext, "含注射液药品不参与视频开方");
                return false;
            }

            // Needs at least one selected drug. It finds the new drug's trunk entry in drugModel
            // and refuses it if any selected drug's trunk id appears in that entry's forbidden
            // list. This relies on a page having arrived in onDrugResult.
            if (drugList.size() >= 1) {
                long selectedId = bean.getTrunkNameId();
                List<DrugModel.TrunkNamesBean> trunkNames = DrugActivity.this.drugModel.getTrunkNames();
                for (DrugModel.TrunkNamesBean trunk : trunkNames) {
                    if (trunk.getId() == selectedId) {
                        if (trunk.getForbidden() != null) {
                            List<DrugModel.TrunkNamesBean.Forbidden> forbidden = trunk.getForbidden();
                            for (DrugModel.TrunkNamesBean.Forbidden temp : forbidden) {
                                long forbiddenTrunkId = temp.getForbiddenTrunkId();
                                for (DrugModel.DrugsBean tempDrug : drugList) {
                                    if (tempDrug.getTrunkNameId() == forbiddenTrunkId) {
                                        ToastUtil.showToastShort(DrugActivity.this.mContext, bean.getName() + "和" + temp.getForbiddenTrunkName() + "输入配伍禁忌药物,请重新选择");
                                        return false;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            return true;
        }
    }

    //历史记录适配器
    private class DrugHistroyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final Context ctx;
        private List<String> datas;

        public DrugHistroyAdapter(Context ctx, List<String> datas) {
            this.ctx = ctx;
            this.datas = datas;
        }

        public void setDatas(List<String> datas) {
            this.datas = datas;
            notifyDataSetChanged();
        }

        /**
         * Returns a distinct view type per position, so a row's holder is reused only for the same
         * position.
         */
        @Override
        public int getItemViewType(int position) {
            return position;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(ctx).inflate(R.layout.drug_histroy_list_item_layout, parent, false);
            return new DrugHistoryHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            DrugHistoryHolder his = (DrugHistoryHolder) holder;
            his.name.setText(datas.get(position));
            his.img.setOnClickListener(v -> new AlertDialog.Builder(DrugActivity.this.mContext)
                    .setTitle("提示")
                    .setMessage("您确定删除该条历史记录吗?")
                    .setNegativeButton("确定", (dialog, which) -> {
                        // Removes the entry at the position captured when the row was bound.
                        datas.remove(position);
                        notifyDataSetChanged();
                    }).setNeutralButton("取消", (dialog, which) -> dialog.dismiss()).show());
            // Sets searchFlg and page 0 so that the first page of results replaces the current list.
            his.name.setOnClickListener(v -> {
                searchFlg = true;
                page = 0;
                drugSearch.setText(datas.get(position));
                historyLayout.setVisibility(View.GONE);
                recyclerViewHistory.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                presenter.getDrug();
            });
        }

        @Override
        public int getItemCount() {
            return datas.size();
        }

        private class DrugHistoryHolder extends RecyclerView.ViewHolder {
            TextView name;
            ImageView img;

            DrugHistoryHolder(@NonNull View itemView) {
                super(itemView);
                name = itemView.findViewById(R.id.drug_history_item_name);
                img = itemView.findViewById(R.id.drug_history_item_del);
            }
        }
    }

    /**
     * The presenter calls into this bridge for its context, query parameters, current selection
     * and dictionary number, and passes back drug pages and dictionary values through it.
     */
    private class DrugInteractCallBack implements MyInteract {

        @Override
        public Context bindContext() {
            return mContext;
        }

        /**
         * The first result creates the adapter over datas. Later results append, or replace when
         * searchFlg is set, and a fresh search then copies counts from selected drugs onto
         * matching rows.
         */
        @Override
        public void onDrugResult(DrugModel model) {
            DrugActivity.this.drugModel = model;
            if (adapter == null) {
                // No searchFlg check is made on this path, because datas was empty or matched the
                // restored state when the adapter did not exist yet.
                datas.addAll(model.getDrugs());
                adapter = new DrugAdapter(mContext, datas);
                recyclerView.setAdapter(adapter);
            } else {
                if (searchFlg) {
                    datas.clear();
                    adapter.notifyDataSetChanged();
                }
                datas.addAll(model.getDrugs());
                // After a fresh search, rows whose id and name match a selected drug show its
                // count again, so the steppers stay in line with drugList.
                if (searchFlg) {
                    List<DrugModel.DrugsBean> adapterDrugList = adapter.getDrugList();
                    if (adapterDrugList.size() > 0) {
                        for (DrugModel.DrugsBean adapterBean : adapterDrugList) {
                            for (DrugModel.DrugsBean dataBean : datas) {
                                if (adapterBean.getId() == dataBean.getId() && adapterBean.getName().equals(dataBean.getName())) {
                                    dataBean.setNum(adapterBean.getNum());
                                }
                            }
                        }
                    }
                }
                adapter.setData(datas);
            }
            // A non-empty keyword that returned a page is added to the history once, and the whole
            // list is saved again under "drugKeywords".
            String keywords = drugSearch.getText().toString();
            if (!TextUtils.isEmpty(keywords)) {
                boolean exist = false;
                for (String temp : DrugActivity.this.keywords) {
                    if (temp.equals(keywords)) {
                        exist = true;
                        break;
                    }
                }
                if (!exist) {
                    DrugActivity.this.keywords.add(keywords);
                    CacheUtil.putSp(mContext, "drugKeywords", JsonUtil.object2String(DrugActivity.this.keywords));
                }
            }
            recyclerView.setVisibility(View.VISIBLE);
            recyclerViewHistory.setVisibility(View.GONE);
        }

        @Override
        public Map<String, Object> getDrugParams() {
            // Example: after a scan, the map is barcode, page 0 and size 20, and the search box is
            // emptied. Otherwise keywords is put in only when the box has text.
            params.clear();
            if (!StringUtil.isEmpty(barcode)) {
                drugSearch.setText("");
                params.put("barcode", barcode);
            } else {
                String keywords = drugSearch.getText().toString();
                if (!StringUtil.isEmpty(keywords)) {
                    params.put("keywords", keywords);
                }
            }
            // barcode is used for one request only, so the next call falls back to the typed
            // keyword.
            barcode = null;
            params.put("page", page);
            params.put("size", 20);
            return params;
        }

        @Override
        public List<DrugModel.DrugsBean> getDrugFill() {
            // null before any adapter exists; otherwise the live selection list itself, not a
            // copy.
            return adapter == null ? null : adapter.getDrugList();
        }

        @Override
        public void onDictResult(List<Map<String, Object>> result) {
            // Reads the "val" of the first entry and checks that it parses as a number. Any
            // failure, including an empty list, is only printed.
            if (result != null) {
                try {
                    String dict = result.get(0).get("val").toString();

                    NumberFormat.getInstance().parse(dict);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public String getDictNo() {
            return "1014";
        }
    }
}
