/*
 * Shows the drugs already in a shopping selection, passed in as JSON through the launching Intent,
 * and lets the user change each drug's quantity with a stepper. Each step adjusts the shared
 * drugTotal and the adapter's selected-drug list, then refreshes the badge on the box icon, the
 * bottom summary and the confirm button. Closing or confirming writes the selection and total back
 * into the parsed DrugShoppingModel and returns it as JSON with result code 33. The clear button
 * returns the same code with only an action of "clear".
 */
package com.evdevio.prescription.store.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evdevio.prescription.store.R;
import com.evdevio.prescription.store.model.DrugModel;
import com.evdevio.prescription.store.model.DrugShoppingModel;
import com.library.base.BaseActivity;
import com.library.ioc.annot.BindView;
import com.library.utils.JsonUtil;
import com.library.utils.ResourceUtil;
import com.library.utils.ToastUtil;
import com.library.view.AmountView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import q.rorbin.badgeview.QBadgeView;

public class DrugShoppingActivity extends BaseActivity {

    @BindView(R.id.drug_popup_recycler)
    private RecyclerView recyclerView;
    @BindView(R.id.drug_popup_clear)
    private TextView clear;
    @BindView(R.id.drug_popup_close)
    private ImageView close;
    @BindView(R.id.drug_bottom_box)
    private ImageView box;
    @BindView(R.id.symptom_bottom_title)
    private TextView bottomTitle;
    @BindView(R.id.symptom_bottom_detail)
    private TextView bottomDetail;
    @BindView(R.id.symptom_bottom_select)
    private Button bottomSelect;

    private DrugShoppingAdapter adapter;
    private QBadgeView badgeView;
    /**
     * Total units across all selected drugs. It starts from the model's drugTotal, moves by one
     * per stepper tap and is written back in back().
     */
    private int drugTotal;
    /**
     * When true, each stepper's maximum becomes 999999 instead of the drug's own maxAmount.
     */
    private boolean forbiddenIgnore = false;
    /**
     * Rows on screen. This list holds the same bean objects as the model's drug list but is a
     * separate list, so a drug removed from the selection keeps its row.
     */
    private final List<DrugModel.DrugsBean> datas = new ArrayList<>();
    /**
     * Stays null when the extra is missing, empty or fails to parse. back() then returns no
     * shoppingData.
     */
    private DrugShoppingModel shopping;

    @Override
    public void initListener() {
        close.setOnClickListener(this);
        clear.setOnClickListener(this);
        bottomSelect.setOnClickListener(this);
    }

    @Override
    public void onCreateView(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // The screen is populated only when a non-empty extra parses to a model; otherwise
        // badgeView and adapter stay null and the list is empty.
        if (intent != null) {
            this.forbiddenIgnore = intent.getBooleanExtra("forbiddenIgnore", false);
            String drugShoppingStr = intent.getStringExtra("drugShopping");
            if (!TextUtils.isEmpty(drugShoppingStr)) {
                DrugShoppingModel shoppingModel = JsonUtil.string2Obj(drugShoppingStr, DrugShoppingModel.class);
                this.shopping = shoppingModel;
                if (shoppingModel != null) {
                    drugTotal = shoppingModel.getDrugTotal();
                    badgeView = new QBadgeView(this);
                    badgeView.bindTarget(box);
                    badgeView.setBadgeNumber(0);
                    box.setImageResource(R.drawable.box_color);
                    badgeView.setBadgeNumber(drugTotal);
                    // Its size is shown as the number of kinds selected, for example "已选择 3 种药品".
                    // drugTotal is shown as the unit count.
                    List<DrugModel.DrugsBean> drugList = shoppingModel.getDrug().getDrugs();
                    bottomTitle.setText(Html.fromHtml("<font size='2' color='#000000'>已选择</font>" +
                            "<font color='#FF6A36'>" + drugList.size() + "</font>" +
                            "<font size='2' color='#000000'>种药品</font>"));
                    bottomDetail.setVisibility(View.VISIBLE);
                    bottomDetail.setText(Html.fromHtml("<font size='1' color='#CCCCCC'>共" + drugTotal +"件</font>"));
                    bottomSelect.setEnabled(true);
                    bottomSelect.setBackground(ResourceUtil.getDrawable(mContext,R.drawable.blue_btn_rounded_rectangle_shape));
                    recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
                    recyclerView.addItemDecoration(new DividerItemDecoration(this,
                            DividerItemDecoration.VERTICAL));
                    datas.addAll(drugList);
                    adapter = new DrugShoppingAdapter(this, datas);
                    // The adapter's selection is the model's own list object, so additions and
                    // removals change the model's drug list directly.
                    adapter.setDrugList(drugList);
                    recyclerView.setAdapter(adapter);
                }
            }
        }

    }

    @Override
    public int initContentView() {
        return R.layout.drug_shopping_layout;
    }

    @Override
    public void onViewSaveInstanceState(Bundle outState) {

    }

    @Override
    public void onNoDoubleClick(View v) {
        switch (v.getId()){
            case R.id.drug_popup_clear:
                Intent i = new Intent();
                i.putExtra("action","clear");
                // Clear and back share result code 33; the caller tells them apart by the "action"
                // extra.
                setResult(33,i);
                finish();
                break;
            case R.id.drug_popup_close:
                back();
                break;
            case R.id.symptom_bottom_select:
                back();
                break;
            default:break;
        }
    }

    private void back() {
        Intent i = new Intent();
        i.putExtra("action","back");
        if (this.shopping != null) {
            // Copies the adapter's selection and the current total into the model before
            // serializing it, so the caller gets the edited state.
            this.shopping.getDrug().setDrugs(adapter.getDrugList());
            this.shopping.setDrugTotal(drugTotal);
            i.putExtra("shoppingData",JsonUtil.object2String(this.shopping));
        }
        setResult(33,i);
        finish();
    }

    /**
     * Binds one stepper row per drug in data and keeps drugList as the set of selected drugs, at
     * most five kinds.
     */
    private class DrugShoppingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final Context ctx;
        private List<DrugModel.DrugsBean> data;
        private List<DrugModel.DrugsBean> drugList = new ArrayList<>();

        DrugShoppingAdapter(Context ctx, List<DrugModel.DrugsBean> data) {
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

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(ctx).inflate(R.layout.drug_item_layout, parent, false);
            return new DrugHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            bindDrugItem(holder, position);
        }

        @Override
        public int getItemCount() {
            return data.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        private void bindDrugItem(final RecyclerView.ViewHolder holder,
                                   final int position) {
            // 药品item
            DrugHolder drugHolder = (DrugHolder) holder;
            final DrugModel.DrugsBean bean = data.get(position);
            final Long id = bean.getId();
            final String name = bean.getName();
            String spec = bean.getSpec();
            String unit = bean.getUnit();
            String factory = bean.getFactory();
            int num = bean.getNum();
            drugHolder.name.setText(name);
            drugHolder.spec.setText(String.format("%s/%s",spec,unit));
            drugHolder.factory.setText(factory);
            if (bean.getSpecies() == 1) {
                drugHolder.species.setVisibility(View.VISIBLE);
            }else {
                drugHolder.species.setVisibility(View.GONE);
            }
            drugHolder.numView.setMaxCount(forbiddenIgnore? 999999:bean.getMaxAmount());
            drugHolder.numView.setCurCount(num);
            // Each tap first stores the new amount on the bean, which is shared with the selection
            // list, then moves drugTotal by one.
            drugHolder.numView.setOnAmountChangeListener((action, amount) -> {
                // 这里是数量加减监听
                bean.setNum(amount);
                switch (action) {
                    case CUT:
                        drugTotal--;
                        break;
                    case ADD:
                        drugTotal++;
                        break;
                    default:
                        break;
                }
                // While the total stays positive, the selection is updated. A drug leaves it only
                // when a CUT takes it to 0, and joins it only on an ADD when it is not already
                // there.
                if (drugTotal > 0) {
                    // 总数大于0时，更新已选药品集合
                    if (action == AmountView.Action.CUT && isExist(id, drugList) && amount == 0) {
                        // 当减小时，且药品已存在于购物车集合内，且减小值等于至0，则删除
                        removeDrug(id, drugList);
                    } else if (action == AmountView.Action.ADD && !isExist(id, drugList)) {
                        // Caps the selection at five kinds. For example, with five kinds and a
                        // total of 7, tapping + on a sixth drug raises the total to 8, then resets
                        // its stepper to 0 and brings the total back to 7.
                        if (drugList.size() >= 5) {
                            drugHolder.numView.setCurCount(0);
                            drugTotal--;
                            ToastUtil.showToastShort(mContext,"最多选择5种药品");
                        }else {
                            drugList.add(bean);
                        }
                    }

                    // Redraws the box, the badge and the bottom bar from the updated drugTotal and
                    // selection size.
                    box.setImageResource(R.drawable.box_color);
                    badgeView.setBadgeNumber(drugTotal);
                    bottomTitle.setText(Html.fromHtml("<font size='2' color='#000000'>已选择</font>" +
                            "<font color='#FF6A36'>" + drugList.size() + "</font>" +
                            "<font size='2' color='#000000'>种药品</font>"));
                    bottomDetail.setVisibility(View.VISIBLE);
                    bottomDetail.setText(Html.fromHtml("<font size='1' color='#CCCCCC'>共" + drugTotal +"件</font>"));
                    bottomSelect.setEnabled(true);
                    bottomSelect.setBackground(ResourceUtil.getDrawable(mContext,R.drawable.blue_btn_rounded_rectangle_shape));
                } else {
                    // Reached when the total drops to 0 or below. It clamps the total to 0, greys
                    // out the box and confirm button, and empties the selection list, which is
                    // also the model's list.
                    drugTotal = 0;
                    box.setImageResource(R.drawable.box_black);
                    badgeView.setBadgeNumber(0);
                    bottomTitle.setText(Html.fromHtml("<font size='2' color='#BDBDBD'>尚未选择药品</font>"));
                    bottomDetail.setVisibility(View.GONE);
                    bottomSelect.setBackground(ResourceUtil.getDrawable(mContext,R.drawable.btn_rounded_rectangle_gray_shape));
                    bottomSelect.setEnabled(false);
                    drugList.clear();
                }
            });
        }

        // 删除
        private void removeDrug(Long id, List<DrugModel.DrugsBean> drugList) {
            // Removes only the first entry whose id equals the given one.
            Iterator<DrugModel.DrugsBean> iterator = drugList.iterator();
            while (iterator.hasNext()) {
                DrugModel.DrugsBean next = iterator.next();
                if (id.equals(next.getId())) {
                    iterator.remove();
                    break;
                }
            }
        }
        // 已存在则返回true
        private boolean isExist(Long id, List<DrugModel.DrugsBean> drugList) {
            // Matches by id with Long.equals rather than by object identity.
            for (DrugModel.DrugsBean drug : drugList) {
                if (id.equals(drug.getId())) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Holds the name, spec/unit, factory and species-tag views plus the quantity stepper of
         * one row.
         */
        private class DrugHolder extends RecyclerView.ViewHolder {
            private TextView name, spec, factory,species;
            private AmountView numView;

            DrugHolder(@NonNull View itemView) {
                super(itemView);
                name = itemView.findViewById(R.id.drug_item_tv);
                spec = itemView.findViewById(R.id.drug_item_spec);
                factory = itemView.findViewById(R.id.drug_item_factory);
                numView = itemView.findViewById(R.id.drug_item_num);
                species = itemView.findViewById(R.id.drug_item_species);
            }
        }
    }
}
